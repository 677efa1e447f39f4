/*
 * Wraps a Google Mobile Ads banner behind LorsalorAdProxyWrapper. When Play services are
 * available, it builds an AdView with the ad's external_app_id as its ad unit, adds it to the
 * container and requests an ad. Load, failure, leave-application and close events are passed on to
 * the listener. Without Play services no view exists, so getView returns null, destroy does
 * nothing and the listener is never called. display, pause and resume do nothing.
 */
package com.lorsalor.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LorsalorGooglePlayServiceWrapper implements LorsalorAdProxyWrapper{

	private static final String TAG = "LorsalorGooglePlayServiceWrapper";
	
	AdView adView;
	LorsalorAdProxyListener listener;
	Activity activity;
	FrameLayout container;
	
	public LorsalorGooglePlayServiceWrapper(Activity activity, LorsalorAd ad, FrameLayout container, LorsalorAdProxyListener listener){
		
		String slot = ad.get("external_app_id");
				
		this.activity = activity;
		this.listener = listener;
		this.container = container;
		
		// When this is false, adView stays null.
		if(isSupported()){
			init(slot);
		}
	}

	private void init(String slot) {
		
		adView = new AdView(activity);
		adView.setAdUnitId(slot);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if(listener != null) listener.onReceiveAd();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				
				String errorReason = "";
				
				// Any error code not listed leaves the reason as an empty string in the log.
				switch (errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					errorReason = "Internal error";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					errorReason = "Invalid request";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					errorReason = "Network Error";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					errorReason = "No fill";
					break;
				}
				
				Log.v(TAG, "GooglePlayServices failed to load ad " + errorReason);
				if(listener != null) listener.onFailedToReceiveAd();
				
			}
			
			@Override
			public void onAdOpened() {
			}
			
			@Override
			public void onAdLeftApplication() {
				// Leaving the application is reported as onPresentScreen, while onAdOpened passes
				// nothing on.
				if(listener != null) listener.onPresentScreen();
			}
			
			@Override
			public void onAdClosed() {
				if(listener != null) listener.onDismissAdScreen();
			}
		});
		// The view is in the container before the ad request is sent.
		container.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	
	private boolean isSupported() {
		
		int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// Any result other than SUCCESS, such as missing or outdated services, counts as
		// unsupported.
		if(ret != ConnectionResult.SUCCESS){
			GooglePlayServicesUtil.getErrorDialog(ret, activity, 0);
			Log.e(TAG, "GooglePlayService is not supported on this device. Error code : " + ret + ", Error message : " + GooglePlayServicesUtil.getErrorString(ret) + "\nRead more about that at https://developer.android.com/google/play-services/setup.html");
			return false;
		}
		return true;
		
	}




	@Override
	public View getView() {
		return (adView != null)?adView:null;
	}

	@Override
	public void destroy() {
		if(adView != null){
			// The view is taken out of the container before the AdView is destroyed.
			container.removeView(adView);
			adView.destroy();
		}
	}

	@Override
	public void display() {
		
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}
}
