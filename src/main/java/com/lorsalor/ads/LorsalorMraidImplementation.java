package com.lorsalor.ads;

import android.webkit.JavascriptInterface;

/**
 * The "mraidbridge" object of the web view. A page that loads mraid.js calls
 * executeNativeCall("forceinit"), which marks the web view as speaking MRAID.
 */
public class LorsalorMraidImplementation {

	private final LorsalorWebView webView;

	public LorsalorMraidImplementation(LorsalorWebView webView) {
		this.webView = webView;
	}

	@JavascriptInterface
	public void executeNativeCall(String call) {
		if ("forceinit".equals(call)) {
			webView.hasMraidProtocol = true;
		}
	}
}
