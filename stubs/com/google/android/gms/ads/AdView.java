/* Stand-in for the Google Mobile Ads SDK (no registry serves it): a banner that loads its ad from the ad server at serverUrl. */
package com.google.android.gms.ads;

import standin.StandInServer;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	/** Base address of the ad server; banners come from serverUrl + "banner?unit=...". */
	public static String serverUrl = "http://localhost/";

	private String adUnitId;
	private AdSize adSize;
	private AdListener listener;
	private boolean destroyed = false;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final String url = serverUrl + "banner?unit=" + Uri.encode(adUnitId) + "&size=" + adSize.width + "x" + adSize.height;
		StandInServer.fetch(url, new StandInServer.Result() {
			public void onAd(String html) {
				if (destroyed) return;
				WebView web = new WebView(getContext());
				web.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
				removeAllViews();
				addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				if (listener != null) listener.onAdLoaded();
			}

			public void onError(int code) {
				if (destroyed || listener == null) return;
				listener.onAdFailedToLoad(code == -1 ? AdRequest.ERROR_CODE_NETWORK_ERROR
						: code == 204 ? AdRequest.ERROR_CODE_NO_FILL
						: code < 500 ? AdRequest.ERROR_CODE_INVALID_REQUEST : AdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
		});
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
