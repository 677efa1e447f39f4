/*
 * Events an ad network wrapper reports: ad received, screen shown or dismissed, failures.
 */
package com.lorsalor.ads;

public interface LorsalorAdProxyListener {

	void onReceiveAd();
	void onPresentScreen();
	void onDismissAdScreen();
	void onFailedToReceiveAd();
	void onInternalError();

}
