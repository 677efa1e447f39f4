/* Stand-in for the Millennial Media SDK (no registry serves it): a full-screen ad fetched from the ad server at MMSDK.serverUrl and shown in a dialog. */
package com.millennialmedia.android;

import standin.StandInServer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

public class MMInterstitial implements MMAd {

	private final Activity activity;
	private String apid;
	private RequestListener listener;
	private String url;
	private String html;

	public MMInterstitial(Activity activity) {
		this.activity = activity;
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/**
	 * The request is ignored in this stub, so its options never reach the interstitial URL, unlike
	 * the SDK, which sends them with the ad request.
	 */
	public void setMMRequest(MMRequest request) {
	}

	public void fetch() {
		url = MMSDK.serverUrl + "interstitial?apid=" + Uri.encode(apid);
		StandInServer.fetch(url, new StandInServer.Result() {
			public void onAd(String answer) {
				html = answer;
				if (listener != null) listener.requestCompleted(MMInterstitial.this);
			}

			public void onError(int code) {
				if (listener != null) listener.requestFailed(MMInterstitial.this, new MMException(Math.max(code, 0)));
			}
		});
	}

	public boolean display() {
		if (html == null) return false;
		WebView web = new WebView(activity);
		web.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(web);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (listener != null) listener.MMAdOverlayClosed(MMInterstitial.this);
			}
		});
		dialog.show();
		if (listener != null) listener.MMAdOverlayLaunched(this);
		return true;
	}
}
