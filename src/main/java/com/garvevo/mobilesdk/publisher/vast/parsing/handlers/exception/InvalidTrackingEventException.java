package com.garvevo.mobilesdk.publisher.vast.parsing.handlers.exception;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * Thrown by TrackingEventHandler when a tracking event lacks the data its type needs, such as a
 * progress event without a usable offset. The event is then dropped.
 */
public class InvalidTrackingEventException extends BaseException {

    private static final long serialVersionUID = 1L;

    public InvalidTrackingEventException() {
        super(ErrorCause.UNDEFINED);
    }
}
