/*
 * Picks one of three ad network wrappers from the ad's "ad_type" value and forwards display,
 * pause, resume and destroy to it, casting adView according to the flag the constructor set.
 * Before building a wrapper, the constructor loads one class from that network's SDK, so a missing
 * SDK surfaces as ClassNotFoundException and no wrapper is created. A missing or unknown type
 * throws as well, so a constructed proxy always has exactly one flag set. For AdMob, pause
 * schedules a destroy of the current wrapper 500 ms later, and resume then builds a fresh wrapper.
 * getNetwork maps the same type strings to readable names without building anything.
 */
package com.lorsalor.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

public class LorsalorAdProxy {

	private static final String TAG = "LorsalorAdProxy";

	private boolean admob = false;
	private boolean mmedia = false;
	private boolean inmobi = false;
	
	private FrameLayout container;
	private Activity activity;
	private LorsalorAd ad;
	private LorsalorAdProxyListener listener;

	public LorsalorAdProxyWrapper adView = null;
	
	public LorsalorAdProxy(LorsalorAd ad, Activity activity, FrameLayout container, LorsalorAdProxyListener listener) throws Exception {
		this.ad = ad;
		this.activity = activity;
		this.container = container;
		this.listener = listener;

		
		// The comparisons are exact and case-sensitive, so "AdMob_direct" falls into the invalid
		// branch and throws.
		String adType = ad.get("ad_type");
		if (adType == null) {

			// Successfully received a response, but no type defined
			throw new Exception("No adType defined");

		} else if (adType.equals("admob_direct")) {

			admob = true;
		
		} else if (adType.equals("inmobi_direct")) {

			inmobi = true;
			
		} else if (adType.equals("mmedia_direct")) {

			mmedia = true;

		} else {

			throw new Exception("Invalid ad_type : " + adType);

		}

		// Now we have to load ad proxy object
		ClassLoader cl = LorsalorAdProxy.class.getClassLoader();
		// loadClass only checks that the SDK class is present; the wrapper that refers to it is
		// constructed only after the check passes.
		try {
			if (admob) {

				cl.loadClass("com.google.android.gms.ads.AdRequest");
				adView = new LorsalorGooglePlayServiceWrapper(activity, ad, container, listener);
				
			} else if (mmedia) {
	
				cl.loadClass("com.millennialmedia.android.MMAdView");
				adView = new LorsalorMMediaWrapper(activity, ad, container, listener);
	
			} else if (inmobi) {
	
				cl.loadClass("com.inmobi.monetization.IMBanner");
				adView = new LorsalorInmobiWrapper(activity, ad, container, listener);
	
			} else {

				Log.e(TAG, "No ad proxy found");
				
			}
	
		} catch (ClassNotFoundException e) {

			throw e;
			
		} catch (Exception e) {

			throw e;
		}
	}

	/**
	 * The literal goes on the left of equals so that a missing type does not throw; it ends in the
	 * last branch as "Not supported (null)".
	 */
	public static String getNetwork (LorsalorAd ad) {

		String adType = null;
		String network = null;

		if (ad == null) {
			network = "NullAd";
		} else {
			adType = ad.get("ad_type");
			if ("admob_direct".equals(adType)) {
				network = "AdMob";
			} else if ("inmobi_direct".equals(adType)) {
				network = "Inmobi";
			} else if ("mmedia_direct".equals(adType)) {
				network = "Millenial Media";
			} else {
				network = "Not supported (" + adType + ")";
			}
		}

		return network;
		
	}

    public void pause () {
    	
        if (admob) {
            // new Handler() binds to the calling thread's Looper, so pause must be called from a
            // thread that has one, normally the UI thread.
            final Handler handler = new Handler();
            // The wrapper is captured now, so a resume within 500 ms that replaces adView does not
            // cause the new wrapper to be destroyed.
            final LorsalorAdProxyWrapper pausedView = adView;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pausedView != null) {
    					((LorsalorGooglePlayServiceWrapper)pausedView).destroy();
                    }
                }
            }, 500);
        } else if (mmedia) {
        	((LorsalorMMediaWrapper)adView).pause();
        }
    	
    }

	public void display() {
		
		if (adView == null) {
			
            Log.e(TAG, "LorsalorAdProxy.display() called, but adView is null");
			
		} else {
		
	        if (admob) {
	
	        	((LorsalorGooglePlayServiceWrapper)adView).display();
	            
	        } else if (inmobi) {
	
	        	((LorsalorInmobiWrapper)adView).display();
				
	        } else if (mmedia) {
	        	
	        	((LorsalorMMediaWrapper)adView).display();
				
	        }
	        
		}

	}
	
	public void resume () {

	    // AdMob gets a new wrapper here because pause destroyed the old one; InMobi has no pause
	    // or resume handling.
	    if (admob) {
	    	
	        adView = new LorsalorGooglePlayServiceWrapper(activity, ad, container, listener);
	        
	    } else if (mmedia) {

        	((LorsalorMMediaWrapper)adView).resume();
	    	
	    }
	
	}

	public void destroy () {
		
		// A null adView is skipped, so calling destroy again does nothing extra.
		if (adView != null) {
	        
	        if (admob) {
	        	
	        	((LorsalorGooglePlayServiceWrapper)adView).destroy();
	        	
	        } else if (inmobi) {
	        	
	        	((LorsalorInmobiWrapper)adView).destroy();
	        	
	        } else if (mmedia) {
	        	
	        	((LorsalorMMediaWrapper)adView).destroy();
	        	
	        }
	        
		}
        
	}


}
