package com.garvevo.mobilesdk.publisher;

/**
 * Base class for all exceptions in the Mobile SDK.
 */
public abstract class BaseException extends Exception {
    private static final long serialVersionUID = -2322326312259076965L;

    /**
     * This is separate from Throwable's cause. getCause() returns the throwable passed in, and
     * getErrorCause() returns this ErrorCause.
     */
    private final ErrorCause cause;

    /**
     * Constructor.
     *
     * @param cause cause of this exception.
     */
    public BaseException(final ErrorCause cause) {
        // With no throwable given, getCause() returns null. The ErrorCause is still set and may
        // itself be null if null is passed.
        super();
        this.cause = cause;
    }

    /**
     * Constructor.
     *
     * @param cause   cause of this exception.
     * @param message exception message String.
     */
    public BaseException(final ErrorCause cause, final String message) {
        super(message);
        this.cause = cause;
    }

    /**
     * Constructor.
     *
     * @param cause     cause of this exception.
     * @param throwable parent Throwable.
     */
    public BaseException(final ErrorCause cause, final Throwable throwable) {
        super(throwable);
        this.cause = cause;
    }

    /**
     * Constructor.
     *
     * @param cause     cause of this exception.
     * @param message   exception message String.
     * @param throwable parent Throwable.
     */
    public BaseException(final ErrorCause cause, final String message, final Throwable throwable) {
        super(message, throwable);
        this.cause = cause;
    }

    /**
     * Returns the cause for this exception.
     *
     * @return cause for this exception.
     */
    public ErrorCause getErrorCause() {
        return cause;
    }
}
