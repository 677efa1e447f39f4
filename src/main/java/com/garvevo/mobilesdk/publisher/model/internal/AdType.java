package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * Defines the possible ad content types (that are treated differently by the SDK)
 * 
 *
 */
public enum AdType {

	/**
	 * Simple ads from Garvevo ad server. The ads are treated as plain html content.
	 */
	GARVEVO_SIMPLE("simple"),

	/**
	 * Rich external ads from Garvevo ad server.
	 */
	GARVEVO_RICH("rich"),

	/**
	 * Ad from external mediation source.
	 */
	MEDIATION("mediation"),

	/**
	 * Ad is ORMMA and should be treated as rich media
	 */
	ORMMA("ormma"),
	/**
	 * Ad is MRAID
	 */
	MRAID("mraid");

	/**
	 * The value as it appears in the ad response.
	 */
	private String responseString = null;

	private AdType(final String responseString) {
		this.responseString = responseString;
	}

	/**
	 * Obtains the ad type value that corresponds to the provided response string.
	 * 
	 * @param responseString
	 *            the provided response
	 * @return the corresponding ad type
	 */
	public static AdType getTypeForResponseString(String responseString) {
		// Matching is case-sensitive, so "Simple" gives null. Null input and unknown types also
		// give null, which callers must handle.
		if (null != responseString) {
			for (final AdType possibleType : AdType.values()) {
				if (responseString.equals(possibleType.responseString)) { // response string matches
					return possibleType;
				}
			}
		}

		return null; // no match
	}
}
