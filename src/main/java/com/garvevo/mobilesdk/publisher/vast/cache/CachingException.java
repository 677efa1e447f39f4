/*
 * Exception type declared by the caching methods that always carries an ErrorCause. Its four
 * constructors optionally add a detail message, an underlying throwable or both, and pass every
 * argument unchanged to the matching BaseException constructor.
 */
package com.garvevo.mobilesdk.publisher.vast.cache;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

@SuppressWarnings("UnusedDeclaration")
public class CachingException extends BaseException {

    public CachingException(ErrorCause cause) {
        super(cause);
    }

    public CachingException(ErrorCause cause, String detailMessage) {
        super(cause, detailMessage);
    }

    public CachingException(ErrorCause cause, Throwable throwable) {
        super(cause, throwable);
    }

    public CachingException(ErrorCause cause, String detailMessage, Throwable throwable) {
        super(cause, detailMessage, throwable);
    }
}
