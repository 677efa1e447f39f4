/* Stand-in for the Millennial Media SDK (no registry serves it): a failed request. */
package com.millennialmedia.android;

public class MMException extends Exception {

	private final int code;

	/** code: the HTTP status the ad server answered, 0 when it could not be reached. */
	public MMException(int code) {
		super("Ad request failed: " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
