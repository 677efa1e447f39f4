/*
 * Signals that a VAST request URL cannot be built, as AdapTvUrlBuilder does for a null or empty
 * campaign URL. Each constructor forwards an ErrorCause and an optional message and cause to
 * BaseException.
 */
package com.garvevo.mobilesdk.publisher.vast.request;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

public class InvalidVastURLException extends BaseException {

    private static final long serialVersionUID = 5261656192623640742L;

    public InvalidVastURLException(ErrorCause cause) {
        super(cause);
    }

    public InvalidVastURLException(ErrorCause cause, String detailMessage, Throwable throwable) {
        super(cause, detailMessage, throwable);
    }

    public InvalidVastURLException(ErrorCause cause, String detailMessage) {
        super(cause, detailMessage);
    }

    public InvalidVastURLException(ErrorCause cause, Throwable throwable) {
        super(cause, throwable);
    }

}
