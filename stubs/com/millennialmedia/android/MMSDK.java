/* Stand-in for the Millennial Media SDK (no registry serves it): SDK set-up and the ad server address. */
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {

	/** Base address of the ad server the banners and interstitials load from. */
	public static String serverUrl = "http://localhost/";

	static boolean broadcastEvents = false;

	public static void initialize(Context context) {
	}

	public static void setBroadcastEvents(boolean enable) {
		broadcastEvents = enable;
	}

	/** The view id banners take. */
	public static int getDefaultAdId() {
		return 0x4d4d4144;
	}
}
