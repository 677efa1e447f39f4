/* Stand-in for the InMobi SDK (no registry serves it): SDK set-up and the ad server address. */
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi {

	/** Base address of the ad server the banners and interstitials load from. */
	public static String serverUrl = "http://localhost/";

	private static String appId;

	public static void initialize(Activity activity, String id) {
		appId = id;
	}

	/** The id given to initialize, sent with every request. */
	public static String getAppId() {
		return appId;
	}
}
