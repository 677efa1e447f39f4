/*
 * The only constructor requires both an ErrorCause and a detail message and passes them unchanged
 * to BaseException, so every instance carries a cause and a message.
 */
package com.garvevo.mobilesdk.publisher.vast.cache;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * Indicates a missing or misconfigured property.
 */
@SuppressWarnings("UnusedDeclaration")
public class IncompleteConfigurationException extends BaseException {

    public IncompleteConfigurationException(ErrorCause cause, String detailMessage) {
        super(cause, detailMessage);
    }
}
