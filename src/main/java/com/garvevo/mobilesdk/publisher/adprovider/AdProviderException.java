package com.garvevo.mobilesdk.publisher.adprovider;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * Exception thrown when the adprovider has trouble providing an ad.
 */
public class AdProviderException extends BaseException {
    private static final long serialVersionUID = 6857033584033210350L;

    /**
     * Constructor.
     *
     * @param errorCause cause of this exception.
     */
    public AdProviderException(final ErrorCause errorCause) {
        // Every constructor forwards unchanged to BaseException. The ErrorCause is read back with
        // getErrorCause, and the wrapped throwable with getCause.
        super(errorCause);
    }

    /**
     * Constructor.
     *
     * @param errorCause cause of this exception.
     * @param message    exception message String.
     */
    public AdProviderException(final ErrorCause errorCause, final String message) {
        super(errorCause, message);
    }

    /**
     * Constructor.
     *
     * @param errorCause cause of this exception.
     * @param throwable  parent Throwable.
     */
    public AdProviderException(final ErrorCause errorCause, final Throwable throwable) {
        super(errorCause, throwable);
    }

    /**
     * Constructor.
     *
     * @param errorCause cause of this exception.
     * @param message    exception message String.
     * @param throwable  parent Throwable.
     */
    public AdProviderException(final ErrorCause errorCause, final String message, final Throwable throwable) {
        // The message and throwable go to Exception, so getMessage returns this message rather
        // than one derived from the throwable.
        super(errorCause, message, throwable);
    }

}
