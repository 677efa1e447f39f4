/* Stand-in for the Millennial Media SDK (no registry serves it): ad events. */
package com.millennialmedia.android;

public interface RequestListener {
	void MMAdOverlayClosed(MMAd ad);
	void MMAdOverlayLaunched(MMAd ad);
	void MMAdRequestIsCaching(MMAd ad);
	void requestCompleted(MMAd ad);
	void requestFailed(MMAd ad, MMException e);
	void onSingleTap(MMAd ad);
}
