/*
 * Wraps InMobi behind LorsalorAdProxyWrapper and picks the format from the ad's flags. A fixed ad
 * gets a 320x50 banner that is placed in the container and loaded at once. A splashscreen ad gets
 * an interstitial that loads in the background and is shown only when display() finds it READY.
 * Any other ad makes the constructor throw. fixed is checked first, so an ad with both flags
 * becomes a banner. This class listens to both formats itself and turns their events into
 * LorsalorAdProxyListener calls.
 */
package com.lorsalor.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class LorsalorInmobiWrapper implements IMBannerListener, IMInterstitialListener, LorsalorAdProxyWrapper {

	private static final String TAG = "LorsalorInmobiWrapper";

	IMBanner adView;
	IMInterstitial adViewSplash;
	
	LorsalorAdProxyListener listener;
	Activity activity;
	FrameLayout container;
	
	public LorsalorInmobiWrapper(Activity activity, LorsalorAd ad, FrameLayout container, LorsalorAdProxyListener listener) throws Exception{
		
		String slot = ad.get("external_app_id");
		
		this.activity = activity;
		this.container = container;
		this.listener = listener;
		
		// The SDK is initialized with the same slot before any ad unit is created.
		InMobi.initialize(activity, slot);
		
		if(ad.fixed){
			adView = new IMBanner(this.activity, slot, IMBanner.INMOBI_AD_UNIT_320X50);
			float scale = activity.getResources().getDisplayMetrics().density;
			// Converts dp to pixels, adding 0.5 to round. At density 1.5 this gives 320·1.5+0.5 =
			// 480.5 → 480 and 50·1.5+0.5 = 75.5 → 75.
			int px320 = (int) (320 * scale + 0.5f);
			int px50 = (int) (50 * scale + 0.5f);
			adView.setLayoutParams(new LinearLayout.LayoutParams(px320, px50));
			container.addView(adView);
			// The listener is registered before loadBanner(), so it receives the result of that
			// load.
			adView.setIMBannerListener(this);
			adView.loadBanner();
		}else if(ad.splashscreen){
			adViewSplash = new IMInterstitial(activity, slot);
			adViewSplash.setIMInterstitialListener(this);
			adViewSplash.loadInterstitial();
			
		}else{
			throw new Exception("Unsuported ad type");
		}
	}


	@Override
	public View getView() {
		// In interstitial mode there is no view here, so this returns null.
		return (adView != null)?adView:null;
	}

	@Override
	public void destroy() {
		// Only the banner is removed and destroyed here.
		if(adView != null){
			container.removeView(adView);
			adView.destroy();
		}
	}

	@Override
	public void display() {
		// Only interstitials need display(), because a banner shows as soon as it is in the
		// container.
		if(adViewSplash != null){
			if(adViewSplash.getState() == IMInterstitial.State.READY){
				adViewSplash.show();
			}else{
				Log.e(TAG, "LorsalorInmobiWrapper.display() called but not adViewSplash not ready.");
			}
		}else{
			Log.e(TAG, "LorsalorInmobiWrapper.display() called but not adViewSplash.");
		}
		
	}


	@Override
	public void pause() {
		
	}


	@Override
	public void resume() {
		
	}
	
	
	/**********/
	/* BANNER */
	/**********/

	@Override
	public void onBannerRequestSucceeded(IMBanner adView) {
		// Banner events map to listener calls: success becomes onReceiveAd, failure becomes
		// onFailedToReceiveAd, and leaving the app becomes onPresentScreen.
		if(listener != null) listener.onReceiveAd();
	}

	@Override
	public void onBannerRequestFailed(IMBanner adView, IMErrorCode errorCode) {
		// The error code is not passed on, so every failure looks the same to the listener.
		if(listener != null) listener.onFailedToReceiveAd();
	}

	@Override
	public void onShowBannerScreen(IMBanner adView) {
		//Screen shown
	}

	@Override
	public void onDismissBannerScreen(IMBanner adView) {
		//Screen dismissed
	}

	@Override
	public void onLeaveApplication(IMBanner adView) {
		if(listener != null) listener.onPresentScreen();
	}

	@Override
	public void onBannerInteraction(IMBanner banner, Map<String, String> params) {
		
	}


	/******************/
	/* INTERSTITIALS */
	/******************/
	
	@Override
	public void onInterstitialLoaded(IMInterstitial adInterstitial) {
		// This checks the adViewSplash field rather than the parameter, and reports the ad only
		// when its state is READY.
		if(adViewSplash.getState() == IMInterstitial.State.READY && listener != null) listener.onReceiveAd();
	}
	
	@Override
	public void onInterstitialFailed(IMInterstitial adInterstitial,
			IMErrorCode errorCode) {
		if(listener != null) listener.onFailedToReceiveAd();
	}

	@Override
	public void onInterstitialInteraction(IMInterstitial inter, Map<String, String> params) {
		
	}


	@Override
	public void onShowInterstitialScreen(IMInterstitial adInterstitial) {
		//Screen shown
	}
	
	@Override
	public void onLeaveApplication(IMInterstitial adInterstitial) {
		// Leaving the app from an interstitial is reported as onPresentScreen, the same as for a
		// banner.
		if(listener != null) listener.onPresentScreen();
	}

	@Override
	public void onDismissInterstitialScreen(IMInterstitial adInterstitial) {
		// Only an interstitial's dismissal is passed on, because banner screen dismissals are
		// ignored above.
		if(listener != null) listener.onDismissAdScreen();
	}

}
