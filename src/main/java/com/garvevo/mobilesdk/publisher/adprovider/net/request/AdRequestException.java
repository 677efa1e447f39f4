package com.garvevo.mobilesdk.publisher.adprovider.net.request;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * Class to represent an exception generated when an ad cannot be fetched from the server.
 */
public class AdRequestException extends BaseException {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -7300775841570354030L;

    /**
     * @param errorCause The {@link ErrorCause}
     */
    public AdRequestException(ErrorCause errorCause) {
        // Every constructor requires an ErrorCause. The detail message and the wrapped cause are
        // optional through the overloads.
        super(errorCause);
    }

    /**
     * @param errorCause The {@link ErrorCause}
     * @param detailMessage Message describing the detail of the error.
     * @param throwable The actual exception that was caught.
     */
    public AdRequestException(ErrorCause errorCause, String detailMessage, Throwable throwable) {
        super(errorCause, detailMessage, throwable);
    }

    /**
     * @param errorCause The {@link ErrorCause}
     * @param detailMessage Message describing the detail of the error.
     */
    public AdRequestException(ErrorCause errorCause, String detailMessage) {
        super(errorCause, detailMessage);
    }

    /**
     * @param errorCause The {@link ErrorCause}
     * @param throwable The actual exception that was caught.
     */
    public AdRequestException(ErrorCause errorCause, Throwable throwable) {
        super(errorCause, throwable);
    }
}
