package com.garvevo.mobilesdk.publisher.adprovider.factory;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * Exception thrown when an error occurs inside {@link AdViewFactory}.
 */
public class AdViewFactoryException extends BaseException {

    /**
     * Fixed so serialized instances stay readable after the class changes.
     */
    private static final long serialVersionUID = 1722160529707754244L;

    /**
     * Basic constructor.
     *
     * @param cause {@link ErrorCause} object describing the reason of failure.
     */
    public AdViewFactoryException(ErrorCause cause) {
        // Message, reason and cause handling are left to BaseException; these constructors only
        // forward their arguments.
        super(cause);
    }

    /**
     * Advanced constructor allows to set the reason of failure.
     *
     * @param cause   {@link ErrorCause} object describing the error.
     * @param reason  String object describing the cause of the failure.
     * @param another another throwable, possible cause of this exception.
     */
    public AdViewFactoryException(ErrorCause cause, String reason, Throwable another) {
        super(cause, reason, another);
    }

    /**
     * Advanced constructor allows to set the reason of failure.
     *
     * @param cause  {@link ErrorCause} object describing the error.
     * @param reason String object describing the cause of the failure.
     */
    public AdViewFactoryException(ErrorCause cause, String reason) {
        super(cause, reason);
    }

    /**
     * Advanced constructor allows to set the reason of failure.
     *
     * @param cause   {@link ErrorCause} object describing the error.
     * @param another another throwable, possible cause of this exception.
     */
    public AdViewFactoryException(ErrorCause cause, Throwable another) {
        super(cause, another);
    }
}
