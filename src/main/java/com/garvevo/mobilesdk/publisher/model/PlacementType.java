package com.garvevo.mobilesdk.publisher.model;

/**
 * Ad placement type.
 */
public enum PlacementType {
	/**
	 * The ad unit is expected to be placed on the edge of the screen and shown
	 * only temporary.
	 */
	INTERSTITIAL("interstitial"),

	/**
	 * The ad unit will be placed "inline" with content that gets loaded on the
	 * device.
	 */
	INLINE("inline");

	/**
	 * Lower-case text handed to ad scripts through getJsValue; it differs from name().
	 */
	private String jsValue;

	private PlacementType(String jsValue) {
		this.jsValue = jsValue;
	}

	public String getJsValue() {
		return jsValue;
	}
}
