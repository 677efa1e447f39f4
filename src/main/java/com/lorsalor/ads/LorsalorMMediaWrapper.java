/*
 * Adapts the Millennial Media SDK to LorsalorAdProxyWrapper, creating a 320 by 50 banner for fixed
 * ads and an interstitial otherwise, and forwarding SDK events to a LorsalorAdProxyListener. The
 * constructor starts the request at once: the banner is added to the container and refreshed every
 * 30 seconds by RefreshHandler from its first completed request, while the interstitial is fetched
 * and shown only when display is called. pause and resume stop and restart the banner refresh, and
 * destroy unregisters the interstitial's broadcast receiver and removes the banner.
 */
package com.lorsalor.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMBroadcastReceiver;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import java.lang.ref.WeakReference;

public class LorsalorMMediaWrapper implements RequestListener, LorsalorAdProxyWrapper {
	
	private static final String TAG = "LorsalorMMediaWrapper";
	MMAdView adView;
	FrameLayout container;
	RefreshHandler refreshHandler;
	
	Activity activity = null;
	
	MMInterstitial adViewSplash = null;
	
	LorsalorAdProxyListener listener;
	private MillennialBroadcastReceiver mBroadcastReceiver;
	boolean firstLoad = true;
	
	public LorsalorMMediaWrapper(Activity activity, LorsalorAd ad, FrameLayout layout, LorsalorAdProxyListener listener) {
		
		// The ad's external_app_id is passed to setApid for both the banner and the interstitial.
		String id = ad.get("external_app_id");
		
		this.activity = activity;
		container = layout;
		this.listener = listener;
		
		if(ad.fixed) {
			float density = Utils.density(activity);
			
			// The layout size is 320 by 50 converted with the screen density by Utils.dp2px, while
			// the SDK's own width and height get the plain 320 and 50.
			int width = Utils.dp2px(320, density);
			int height = Utils.dp2px(50, density);

			adView = new MMAdView(activity);
			adView.setApid(id);
			adView.setWidth(320);
			adView.setHeight(50);
			adView.setId(MMSDK.getDefaultAdId());
			adView.setListener(this);

			MMRequest req = new MMRequest();
			adView.setMMRequest(req);
			adView.getAd();
			
			refreshHandler = new RefreshHandler(adView);
			
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(width, height);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(adParams);
			
			container.addView(adView);
			
		} else {
			// Splash screen
			
			// Initialize the SDK
	        MMSDK.initialize(activity);
	        
	        // Enable broadcast events for Millennial callbacks
	        MMSDK.setBroadcastEvents(true);
	         
	        // Create and register a broadcast receiver for MMSDK callbacks
	        mBroadcastReceiver = new MillennialBroadcastReceiver();
	        // Broadcast events feed MillennialBroadcastReceiver, which reports started intents as
	        // onPresentScreen until destroy unregisters it.
	        mBroadcastReceiver.register(activity);

			adViewSplash = new MMInterstitial(activity);
			adViewSplash.setApid(id);
			adViewSplash.setListener(this);
			
			MMRequest req = new MMRequest();
			adViewSplash.setMMRequest(req);
			
			adViewSplash.fetch();
		}
		
	}
	
	/**
	 * Each refresh message requests a new banner and queues the next one 30 seconds later, forming
	 * a loop; the view is held weakly, so once it is collected the loop ends without requeuing.
	 */
	public class RefreshHandler extends Handler {
        private static final long TIME_TO_REFRESH_IN_MILLIS = 30000;
        private static final int MSG_REFRESH_BANNER = 4;

        private WeakReference<MMAdView> mmAdViewRef;

        public RefreshHandler(MMAdView adView) {
            mmAdViewRef = new WeakReference<MMAdView>(adView);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_BANNER: {
                    if (mmAdViewRef != null) {
                        MMAdView adView = mmAdViewRef.get();

                        if (adView != null) {
                            adView.getAd();
                            // Queue up another refresh for later.
                            sendEmptyMessageDelayed(MSG_REFRESH_BANNER, TIME_TO_REFRESH_IN_MILLIS);
                        }
                    }
                    break;
                }
            }
        }

        public void onPause() {
            // Pause refreshing.
            removeMessages(MSG_REFRESH_BANNER);
        }

        /**
         * Refreshes at once, and that message keeps the 30-second loop going.
         */
        public void onResume() {
            // Immediately refresh and schedule refresh in the future.
            sendEmptyMessage(MSG_REFRESH_BANNER);
        }
    }
	
	/**
	 * Only banners have a view; an interstitial wrapper returns null.
	 */
	@Override
	public View getView() {
		
		if(adView != null) {
			return adView;
		}
		return null;
	}

	@Override
	public void destroy() {
		if(mBroadcastReceiver != null)
			mBroadcastReceiver.unregister();
		
		if(adView != null) {	
			container.removeView(adView);
		}
	}

	/**
	 * Only meaningful for the interstitial; a banner wrapper just logs an error.
	 */
	@Override
	public void display() {
		if(adViewSplash != null) {
			adViewSplash.display();
		} else {
			Log.e(TAG, "LorsalorMMediaWrapper.display() called but adViewSplash is null");
		}
	}
	

	@Override
	public void pause() {
		Log.v(TAG, "pause");
		if(refreshHandler != null) refreshHandler.onPause();
	}

	@Override
	public void resume() {
		Log.v(TAG, "resume");
		if(refreshHandler != null) refreshHandler.onResume();
	}

	@Override
	public void MMAdOverlayClosed(MMAd mmAd) {
		if(listener != null) listener.onDismissAdScreen();
	}

	@Override
	public void MMAdOverlayLaunched(MMAd mmAd) {}

	@Override
	public void MMAdRequestIsCaching(MMAd mmAd) {}

	@Override
	public void requestCompleted(MMAd mmAd) {
		if(listener != null) listener.onReceiveAd();
		
		// Only the first completion starts the refresh loop, since later ones come from that loop;
		// removing pending messages first keeps a single chain.
		if(firstLoad) {
			// Only banners have a refresh handler
			if(refreshHandler != null) {
				refreshHandler.removeMessages(RefreshHandler.MSG_REFRESH_BANNER);
				refreshHandler.sendEmptyMessageDelayed(RefreshHandler.MSG_REFRESH_BANNER, RefreshHandler.TIME_TO_REFRESH_IN_MILLIS);
			}
			firstLoad = false;
		}
	}

	@Override
	public void requestFailed(MMAd mmAd, MMException e) {
		int errorCode = e.getCode();
		
		switch(errorCode) {
			// Error code 17 is passed on as a received ad rather than a failure, posted 50 ms
			// later through a Handler on the calling thread's Looper.
			case 17:
				if(listener != null) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listener.onReceiveAd();
						}
					}, 50);
				}
				break;
			default:
				if(listener != null) listener.onFailedToReceiveAd();
				break;
		}
	}
	

	@Override
	public void onSingleTap(MMAd mmAd) {
		if(listener != null) listener.onPresentScreen();
	}
	
	class MillennialBroadcastReceiver extends MMBroadcastReceiver {

        private Context mContext;

        @Override
        public void intentStarted(MMAd ad, String intentId) {

            super.intentStarted(ad, intentId);
            if(listener != null) listener.onPresentScreen();
        }

        /**
         * The context is kept so unregister can detach from the same one.
         */
        void register(Context context) {
             mContext = context;
             context.registerReceiver(this, MMBroadcastReceiver.createIntentFilter());
        }

        void unregister() {
            // A failed unregister is logged rather than thrown and the context is cleared either
            // way, so a second call just logs the resulting exception.
            try {
                mContext.unregisterReceiver(this);
            } catch (Exception e) {
                Log.e(TAG, "Unable to unregister MMBroadcastReceiver");
                e.printStackTrace();
            } finally {
            	mContext = null;
            }
        }
    }

}
