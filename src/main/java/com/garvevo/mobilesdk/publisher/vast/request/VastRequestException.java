/*
 * Signals a failure while requesting a VAST document. Each constructor passes an ErrorCause and an
 * optional detail message and cause straight to BaseException.
 */
package com.garvevo.mobilesdk.publisher.vast.request;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

public class VastRequestException extends BaseException {

    private static final long serialVersionUID = 2790995737962456071L;

    public VastRequestException(ErrorCause cause) {
        super(cause);
    }

    public VastRequestException(ErrorCause cause, String detailMessage, Throwable throwable) {
        super(cause, detailMessage, throwable);
    }

    public VastRequestException(ErrorCause cause, String detailMessage) {
        super(cause, detailMessage);
    }

    public VastRequestException(ErrorCause cause, Throwable throwable) {
        super(cause, throwable);
    }

}
