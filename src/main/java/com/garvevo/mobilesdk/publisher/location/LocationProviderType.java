package com.garvevo.mobilesdk.publisher.location;

/**
 * The type of the location provider that should be used for retrieval of the
 * user's location.
 */
public enum LocationProviderType {
	/**
	 * Exactly one source is chosen; there is no combined option.
	 */
	GPS, NETWORK
}
