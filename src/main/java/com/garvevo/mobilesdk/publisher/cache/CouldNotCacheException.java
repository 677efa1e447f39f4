package com.garvevo.mobilesdk.publisher.cache;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * A throw of this exception indicates that the ad or its cache contents could
 * not be stored safely, therefore the ad could not be cached.
 */
public class CouldNotCacheException extends BaseException {

    private static final long serialVersionUID = -2769941074286797223L;

    /**
     * Every constructor requires an ErrorCause; the cache code here always passes
     * ErrorCause.UNDEFINED.
     */
    public CouldNotCacheException(ErrorCause errorCause) {
        super(errorCause);
    }

    public CouldNotCacheException(ErrorCause errorCause, String detailMessage, Throwable throwable) {
        super(errorCause, detailMessage, throwable);
    }

    public CouldNotCacheException(ErrorCause errorCause, String detailMessage) {
        super(errorCause, detailMessage);
    }

    public CouldNotCacheException(ErrorCause errorCause, Throwable throwable) {
        super(errorCause, throwable);
    }
}
