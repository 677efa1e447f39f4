/* Stand-in for the InMobi SDK (no registry serves it): a full-screen ad loaded from the ad server at InMobi.serverUrl and shown in a dialog. */
package com.inmobi.monetization;

import standin.StandInServer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

import com.inmobi.commons.InMobi;

public class IMInterstitial {

	public enum State { INIT, LOADING, READY, ACTIVE }

	private final Activity activity;
	private final String slot;
	private IMInterstitialListener listener;
	private State state = State.INIT;
	private String url;
	private String html;

	public IMInterstitial(Activity activity, String slot) {
		this.activity = activity;
		this.slot = slot;
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public State getState() {
		return state;
	}

	public void loadInterstitial() {
		state = State.LOADING;
		url = InMobi.serverUrl + "interstitial?app=" + Uri.encode(InMobi.getAppId()) + "&slot=" + Uri.encode(slot);
		StandInServer.fetch(url, new StandInServer.Result() {
			public void onAd(String answer) {
				html = answer;
				state = State.READY;
				if (listener != null) listener.onInterstitialLoaded(IMInterstitial.this);
			}

			public void onError(int code) {
				state = State.INIT;
				if (listener != null) listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.fromHttp(code));
			}
		});
	}

	public void show() {
		if (state != State.READY) return;
		state = State.ACTIVE;
		WebView web = new WebView(activity);
		web.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(web);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				state = State.INIT;
				if (listener != null) listener.onDismissInterstitialScreen(IMInterstitial.this);
			}
		});
		dialog.show();
		if (listener != null) listener.onShowInterstitialScreen(this);
	}
}
