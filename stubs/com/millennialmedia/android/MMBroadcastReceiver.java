/* Stand-in for the Millennial Media SDK (no registry serves it): ad events as broadcasts, sent while MMSDK.setBroadcastEvents(true). */
package com.millennialmedia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MMBroadcastReceiver extends BroadcastReceiver {

	static final String ACTION_INTENT_STARTED = "com.millennialmedia.android.INTENT_STARTED";

	public static IntentFilter createIntentFilter() {
		return new IntentFilter(ACTION_INTENT_STARTED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_INTENT_STARTED.equals(intent.getAction())) {
			intentStarted(null, intent.getStringExtra("intentId"));
		}
	}

	/** An ad opened something outside the app. */
	public void intentStarted(MMAd ad, String intentId) {
	}
}
