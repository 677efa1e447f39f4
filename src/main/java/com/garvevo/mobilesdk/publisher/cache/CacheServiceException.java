/*
 * Unchecked exception that CacheService uses to wrap any failure from its database and storage
 * work, so callers need not declare it.
 */
package com.garvevo.mobilesdk.publisher.cache;

/**
 * An exception returned due to a cache error.
 */
public class CacheServiceException extends RuntimeException {

	private static final long serialVersionUID = -3076760512823522674L;

	public CacheServiceException() {
	}

	public CacheServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CacheServiceException(String detailMessage) {
		super(detailMessage);
	}

	public CacheServiceException(Throwable throwable) {
		super(throwable);
	}
}
