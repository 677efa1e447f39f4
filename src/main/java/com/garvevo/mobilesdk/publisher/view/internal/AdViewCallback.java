/*
 * Listener an ad view reports to, extending the landing-page listener with resize, load, failure,
 * video start and end, close, expand, show, hide, interstitial-dismiss and leave events.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.View;

import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;

public abstract class AdViewCallback extends OpenLandingPageListener{

	/**
	 * Called before a resize with the proposed properties; the returned BannerResizeBehavior is
	 * the listener's answer to it.
	 */
	public abstract BannerResizeBehavior adViewWillResize(AdView sourceView, BannerResizeProperties newProperties);
	
	public abstract void adViewDidResize(AdView sourceView, BannerResizeProperties newProperties);

	public abstract void adViewDidLoad(AdView sourceView);

	public abstract void adViewFinishedVideoPlayback(View sourceView);

	public abstract void adViewStartedVideoPlayback(View sourceView);

	public abstract void adViewDidFailLoading(View sourceView, Exception exception);

	public abstract void adViewDidClose(View sourceView);

	/**
	 * Called when close button on the interstitial is pressed
	 * @param sourceView AdView source
	 */
	public abstract void onInterstitialDismiss(View sourceView);
	
	public abstract void adViewDidExpand(View sourceView);
	
	public abstract void adViewDidShow(View sourceView);
	
	public abstract void adViewDidHide(View sourceView);
	
	public abstract void onLeave();
}
