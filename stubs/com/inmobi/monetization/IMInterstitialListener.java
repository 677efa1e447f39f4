/* Stand-in for the InMobi SDK (no registry serves it): interstitial events. */
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
	void onInterstitialLoaded(IMInterstitial interstitial);
	void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode);
	void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params);
	void onShowInterstitialScreen(IMInterstitial interstitial);
	void onLeaveApplication(IMInterstitial interstitial);
	void onDismissInterstitialScreen(IMInterstitial interstitial);
}
