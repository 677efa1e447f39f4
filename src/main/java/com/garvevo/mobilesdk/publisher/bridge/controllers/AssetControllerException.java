/*
 * Exception type that carries an ErrorCause; each of the four constructors passes its arguments
 * unchanged to the matching BaseException constructor, which handles the cause, detail message and
 * wrapped throwable.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

public class AssetControllerException extends BaseException {
    /**
     * Fixed serialization id, so instances serialized earlier can still be read after the class
     * changes.
     */
    private static final long serialVersionUID = -7560139099326060859L;

    public AssetControllerException(ErrorCause cause) {
        super(cause);
    }

    public AssetControllerException(ErrorCause cause, String detailMessage, Throwable throwable) {
        super(cause, detailMessage, throwable);
    }

    public AssetControllerException(ErrorCause cause, String detailMessage) {
        super(cause, detailMessage);
    }

    public AssetControllerException(ErrorCause cause, Throwable throwable) {
        super(cause, throwable);
    }

}
