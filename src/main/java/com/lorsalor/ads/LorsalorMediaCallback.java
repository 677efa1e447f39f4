/*
 * Events a LorsalorMediaView reports to its owner, each passing the view itself: load and error
 * results for HTML and proxy ads, proxy closing, media errors with a code, onEnd returning a
 * Boolean, clicks, closing with whether the countdown completed, and visibility.
 */
package com.lorsalor.ads;

public interface LorsalorMediaCallback {
	
	void onGeneralError(LorsalorMediaView lorsalorMediaView);
	
	void onHtmlAdLoaded(LorsalorMediaView lorsalorMediaView);
	void onHtmlAdError(LorsalorMediaView lorsalorMediaView);
	void onProxyAdLoaded(LorsalorMediaView lorsalorMediaView);
	void onProxyAdError(LorsalorMediaView lorsalorMediaView);
	void onProxyAdClosed(LorsalorMediaView lorsalorMediaView);
	
	void onMediaError(LorsalorMediaView lorsalorMediaView, int errorCode);
	
	Boolean onEnd(LorsalorMediaView lorsalorMediaView);

	void onAdClicked(LorsalorMediaView lorsalorMediaView);
	
	void onAdClose(LorsalorMediaView lorsalorMediaView, boolean countdownCompleted);
	void onVisible(LorsalorMediaView lorsalorMediaView, boolean visible);
	void onVisible(LorsalorMediaView lorsalorMediaView);
}
