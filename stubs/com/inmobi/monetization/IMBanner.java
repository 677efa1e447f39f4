/* Stand-in for the InMobi SDK (no registry serves it): a banner that loads its ad from the ad server at InMobi.serverUrl. */
package com.inmobi.monetization;

import standin.StandInServer;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.inmobi.commons.InMobi;

public class IMBanner extends FrameLayout {

	public static final int INMOBI_AD_UNIT_320X50 = 15;

	private final String slot;
	private IMBannerListener listener;
	private boolean destroyed = false;

	/**
	 * The adUnit size argument is ignored in this stub, unlike the InMobi SDK, which sizes the
	 * banner by it.
	 */
	public IMBanner(Activity activity, String slot, int adUnit) {
		super(activity);
		this.slot = slot;
	}

	public void setIMBannerListener(IMBannerListener listener) {
		this.listener = listener;
	}

	public void loadBanner() {
		final String url = InMobi.serverUrl + "banner?app=" + Uri.encode(InMobi.getAppId()) + "&slot=" + Uri.encode(slot);
		StandInServer.fetch(url, new StandInServer.Result() {
			public void onAd(String html) {
				if (destroyed) return;
				WebView web = new WebView(getContext());
				web.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
				removeAllViews();
				addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				if (listener != null) listener.onBannerRequestSucceeded(IMBanner.this);
			}

			public void onError(int code) {
				if (!destroyed && listener != null) listener.onBannerRequestFailed(IMBanner.this, IMErrorCode.fromHttp(code));
			}
		});
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
