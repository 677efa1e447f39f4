package com.garvevo.mobilesdk.publisher.adprovider.net;

import com.garvevo.mobilesdk.publisher.BaseException;
import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * Exception type for exceptions thrown while building ad request URLs, e.g. by {@link GenericURLBuilder} or {@link GarvevoURLBuilder}.
 */
public class AdRequestURLException extends BaseException {

	private static final long serialVersionUID = -3937770688929279391L;

	/**
	 * All constructors pass the ErrorCause through to BaseException; AdRequestURLFactory maps
	 * builder failures to the builder's own cause or to UNDEFINED.
	 */
	public AdRequestURLException(ErrorCause error) {
		super(error);
	}

	public AdRequestURLException(ErrorCause error, String detailedMessage, Throwable throwable) {
		super(error, detailedMessage, throwable);
	}

	public AdRequestURLException(ErrorCause error, String detailedMessage) {
		super(error, detailedMessage);
	}

	public AdRequestURLException(ErrorCause error, Throwable throwable) {
		super(error, throwable);
	}
}
