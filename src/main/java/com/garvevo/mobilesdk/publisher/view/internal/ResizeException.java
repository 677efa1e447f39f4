package com.garvevo.mobilesdk.publisher.view.internal;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * This exception is thrown when there was an error cofiguring resize.
 */
public class ResizeException extends BaseException {

	/**
	 * Explicit, so the serialized form does not depend on a computed id. Changing it makes
	 * previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 376920800023694522L;

	/**
	 * Constructor from cause.
	 * 
	 * @param cause
	 *            Predefined {@code ErrorCause} value.
	 */
	public ResizeException(ErrorCause cause) {
		// Every constructor only delegates to BaseException.
		super(cause);
	}

	/**
	 * Constructor from cause with detailed message and throwable.
	 * 
	 * @param cause
	 *            Predefined {@code ErrorCause} value.
	 * @param detailMessage
	 *            Detailed message which characterize cause.
	 * @param throwable
	 *            Throwable which is linked with cause.
	 */
	public ResizeException(ErrorCause cause, String detailMessage, Throwable throwable) {
		super(cause, detailMessage, throwable);
	}

	/**
	 * Constructor from cause with detailed message.
	 * 
	 * @param cause
	 *            Predefined {@code ErrorCause} value.
	 * @param detailMessage
	 *            Detailed message which characterize cause.
	 */
	public ResizeException(ErrorCause cause, String detailMessage) {
		super(cause, detailMessage);
	}

	/**
	 * Constructor from cause and throwable.
	 * 
	 * @param cause
	 *            Predefined {@code ErrorCause} value.
	 * @param throwable
	 *            Throwable which is linked with cause.
	 */
	public ResizeException(ErrorCause cause, Throwable throwable) {
		super(cause, throwable);
	}
}
