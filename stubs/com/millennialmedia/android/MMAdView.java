/* Stand-in for the Millennial Media SDK (no registry serves it): a banner that loads its ad from the ad server at MMSDK.serverUrl. */
package com.millennialmedia.android;

import standin.StandInServer;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {

	private String apid;
	private int width;
	private int height;
	private RequestListener listener;

	public MMAdView(Activity activity) {
		super(activity);
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/**
	 * The request is ignored in this stub, so its options never reach the banner URL, unlike the
	 * SDK, which sends them with the ad request.
	 */
	public void setMMRequest(MMRequest request) {
	}

	public void getAd() {
		final String url = MMSDK.serverUrl + "banner?apid=" + Uri.encode(apid) + "&size=" + width + "x" + height;
		StandInServer.fetch(url, new StandInServer.Result() {
			public void onAd(String html) {
				WebView web = new WebView(getContext());
				web.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
				removeAllViews();
				addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				if (listener != null) listener.requestCompleted(MMAdView.this);
			}

			public void onError(int code) {
				if (listener != null) listener.requestFailed(MMAdView.this, new MMException(Math.max(code, 0)));
			}
		});
	}
}
