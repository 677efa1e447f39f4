package com.lorsalor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Fetches the ad JSON for a slot, then loads its assets. Fixed and external ads are shown inside
 * this layout; others open LorsalorAdActivity. Errors may schedule another request.
 */
public class LorsalorAdView extends RelativeLayout implements LorsalorAdLoaderCallback, LorsalorLocationManager.LocationListener, LorsalorMediaCallback {

	private static final String TAG = "LorsalorAdView";
	
	// Auto Refresh rate in second if server does not specify ad refresh rate
	private static final int AUTO_REFRESH_RATE = 30;
	
	public static final String VERSION = "android-2.1.7";

	// Error codes
	public static final int ERR_CANT_CONNECT = 1; // Can't connect to the server
	public static final int ERR_BAD_DATA = 2; // Bad data from server
	public static final int ERR_NO_AD_FOUND = 3; // No ad found for this slot
	public static final int ERR_LOADING_ASSETS = 4; // Failed to load some assets (like images)
	public static final int ERR_MEDIAPLAYER = 5; // Failed to load video
	public static final int ERR_MEDIASERVER = 6; // Media server error
	public static final int ERR_PROXY_AD = 7; // Failed to load ad from a proxy network (Google, Millenial Media, Inmobi ...)
	public static final int ERR_LOADING_HTML = 8; // Failed to load HTML ad
	public static final int ERR_GENERAL = 9; // General error
	public static final int ERR_OFFLINE = 16; // The phone is not connected to the internet

	public static final int ERR_UNKNOWN = 66; // Unknown error
	
	// Debug flags
	public final static int DEBUG_VERBOSE = 1 << 0; // 1
	public final static int DEBUG_CUSTOM_AD = 1 << 1; // 2
	/**
	 * Tested with Utils.haveFlag in display(). When set, the full-screen intent gets no history or
	 * reorder flags.
	 */
	public final static int DEBUG_MRAID = 153;

	// Public stuff
	public int DEBUG_FLAGS = 0;

	// Callbacks
	LorsalorAdListener listener;

	// Context & View stuff
	LorsalorMediaView mViewOld, mView;
	LorsalorAd ad;
	Context context;
	Activity activity;
	String slot;
	Location location;

	// Loaders
	LorsalorJSONLoader jsonLoader;
	LorsalorAssetsLoader assetsLoader;

	// Flags
	boolean canCloseAfterDisplay = false;
	boolean autoClose = true;
	boolean autoRefresh = false;
	boolean ready = false;
	/**
	 * Set when a new request is made while the current ad is external, and sent with the request.
	 * While set, generic errors do not retry. A loaded proxy ad clears it.
	 */
	boolean adReserve = false;

	// Location
	LorsalorLocationManager locationManager = null;

	// Timer's stuff
	Runnable refresh = null;
	int refreshCount = 0;
	/**
	 * Failures since the last successful load. adLoaded() resets it, and generic retries stop once
	 * it reaches 3.
	 */
	private int failedLoad = 0;

	private HashMap<String, String> additionalArguments = new HashMap<String, String>();
	
	private boolean haveLocationManager = false;
	private boolean haveRefresh = false;

	// Constructors
	public LorsalorAdView(Activity activity, String slot) {
		super(activity);
		init(activity, slot, false, null);
	}

	public LorsalorAdView(Activity activity, String slot, int flags) {
		super(activity);
		this.DEBUG_FLAGS = flags;
		init(activity, slot, false, null);
	}

	public LorsalorAdView(Activity activity, String slot, Location loc) {
		super(activity);
		init(activity, slot, false, loc);
	}

	public LorsalorAdView(Activity activity, String slot, boolean useLocation) {
		super(activity);
		init(activity, slot, useLocation, null);
	}
	
	// Init
	private void init(Activity activity, String slot, boolean useLocation, Location loc) {

		this.slot = slot;
		this.location = loc;

		this.activity = activity;
		this.context = activity;

		// We check if we're connected to the network
		if (Utils.isOnline(context)) {
			
			if (useLocation) {

				// We try to init the location manager and load the JSON right after
				// If something fails (because of the user or a missing permission), we just load the JSON
				try {
					// If location setup throws, the request still goes out with the caller's
					// location.
					locationManager = new LorsalorLocationManager(context);
					locationManager.setListener(this);
					location = locationManager.listen();
					loadJSON(slot, location);
				} catch (Exception e) {
					e.printStackTrace();
					loadJSON(slot, loc);
				}

			} else {
				
				loadJSON(slot, loc);
				
			}
			
		} else {
			
			adError(ERR_OFFLINE);
			
		}
		
	}

	// Configuration methods
	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void userCanCloseAfterDisplay(boolean canClose) {
		canCloseAfterDisplay = canClose;
	}

	public void setAdListener(LorsalorAdListener listener) {
		this.listener = listener;
	}

	// JSON Loader
	private void loadJSON (String slot) {
		
		loadJSON(slot, null);
		
	}

	private void loadJSON (String slot, Location loc) {

		// Not ready until a new ad has loaded.
		ready = false;
		if (ad != null && ad.external) {
			adReserve = true;
		}

		jsonLoader = new LorsalorJSONLoader(this, context);
		jsonLoader.load(
				slot,
				Utils.getUDID(context),
				Utils.getAndroidID(context),
				Utils.screenSize(context),
				loc,
				additionalArguments,
				adReserve
		);
		
	}

	@Override
	public void onJSONLoaded(Hashtable<String, String> response){
		
		// The loader is single-use. Clearing it keeps destroy() from cancelling a finished
		// request.
		jsonLoader = null;	
		
		if (response != null) {

			// Well, JSON was loaded with success, let's continue to make our internal object
			// And start to load the differents assets like images or videos
			try {
				
				ad = new LorsalorAd(response);
				
			} catch (LorsalorAd.ValidateException e) {
				
				adError(ERR_BAD_DATA);
				return;
				
			}
			
			// Stamps the ad with the number of responses before it, so the first ad gets 0.
			ad.refreshCount = refreshCount;
			refreshCount++;

			// Server sizes are converted with the screen density before layout uses them.
			float density = Utils.density(context);
			ad.width = Utils.dp2px(ad.width, density);
			ad.height = Utils.dp2px(ad.height, density);
			ad.adWidth = Utils.dp2px(ad.adWidth, density);
			ad.adHeight = Utils.dp2px(ad.adHeight, density);
			
			// Assets loading process begin
			assetsLoader = new LorsalorAssetsLoader(context, this, ad);
			
		}
		
	}

	@Override
	public void onMediaError (int error) {
	
		// Callback given by the media player
		switch (error) {
			// Only codes 0 and 1 are reported; any other code is dropped silently.
			case 0:
				adError(ERR_MEDIASERVER);
				break;
			case 1:
				adError(ERR_MEDIAPLAYER);
				break;
		}
		
	}

	@Override
	public void onJSONError(int error) {
	
		// We received an JSON error
		switch (error) {
			// Only codes 0, 1 and 2 are mapped; any other code is dropped silently.
			case 0:
				adError(ERR_CANT_CONNECT);
				break;
			case 1:
				adError(ERR_BAD_DATA);
				break;
			case 2:
				adError(ERR_NO_AD_FOUND);
				break;
		}
		
	}

	@Override
	public void onAssetsPrepared(final LorsalorAd ad) {
		
		// Reported from the download thread; the views are built on the UI thread.
		activity.runOnUiThread(new Runnable() { public void run() { onAssetsLoaded(ad); } });

	}

	@Override
	public void onAssetsLoaded (LorsalorAd ad) {
	
		// If assetLoader is null or dirty, we don't do anything
		if (assetsLoader == null || (assetsLoader != null && assetsLoader.dirty)) {

			Log.e(TAG, "Loading of assets failed.");
			if (assetsLoader != null) {
				Log.e(TAG, "Dirty value is " + assetsLoader.dirty);
			}
			
			return;
			
		}

		// Non-external ads are ready now, except fixed HTML ads which must load their content first
		if (!ad.external && (!ad.fixed || (!ad.external && ad.fixed && ad.html.data == null))) {

			ready = true;
			if (!adLoaded()) {
				return;
			}

		}

		// External non-fixed ads need to be initialized first (as Video Ad)
		if (!ad.fixed && ad.external) {
			
			mView = new LorsalorMediaView(context, ad, 0, 0, 0, 0);
			mView.setCallback(this);
			
		} else {

			display();

		}
		
	}

	@Override
	public void onAssetsError() {
		adError(ERR_LOADING_ASSETS);
	}

	// Ad refresh
	private void setRefresh(int sec) {
		
		// A refresh still waiting is dropped first, so at most one is ever scheduled.
		if (refresh != null) {
			removeCallbacks(refresh);
		}
		// Zero or negative schedules nothing. The delay is in milliseconds, so 30 becomes 30000.
		if (sec > 0) {
			
			refresh = new Runnable() {
				
				@Override
				public void run() {
					// Update location
					if (locationManager != null) {
						location = locationManager.listen(300000); // 300000 -> 5 min
					}
					
					// JSON loader restart
					loadJSON(slot, location);
				}
			};
			postDelayed(refresh, sec * 1000);
			
		}
		
	}

	// Ad display
	public void display() {
		
		if (ad == null) {

			Log.e(TAG, "LorsalorAdView.display() called while ad is not load. Not displaying anything");
			return;

		}

		if (ad.external && mView != null && mView.displayed) {
			
			// Video ad currently displayed, we do not display it again
			Log.w(TAG, "LorsalorAdView.display() called but external ad is already dislayed. Ignoring.");
			
		} else {
		
			// Full screen ads needs to be open into an activity
			// Fixed banners needs to be displayed into your view
			if (ad.fixed || ad.external) {

				// Fixed banner
				int[] size = Utils.screenSize(context);
				// A new view is built only when none exists or the current one is already
				// displayed. The displayed one moves to mViewOld for the transition.
				if (mView == null || (mView != null && mView.displayed)) {
	
					mViewOld = mView;
					mView = new LorsalorMediaView(context, ad, size[0], size[1], 0, 0);
					mView.setCallback(this);
	
	
					// We must also apply fixed layout params, also good for external video ads
					ViewGroup.LayoutParams lp = getLayoutParams();
					if (lp != null) {
						lp.width = ad.width;
						lp.height = ad.height;
						setLayoutParams(lp);
					} else {
						setLayoutParams(new ViewGroup.LayoutParams(ad.width, ad.height));
					}
					addView(mView);
				}
				
				// Ensure asset have been loaded before start all animations
				if (ready) {
					fixedRefreshAnimation();
					adShow();
				}
				
			} else if (!ad.external && !ad.fixed) {
	
				// Fullscreen banner or just advertising message
				// We display this new media player into a new Activity
				Intent i = new Intent(context, LorsalorAdActivity.class);
	
				if (!Utils.haveFlag(DEBUG_FLAGS, DEBUG_MRAID)) {
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				
				// A weak reference keeps the activity from holding this view alive. It must be set
				// before the activity starts.
				LorsalorAdActivity.bridgeAdView = new WeakReference<LorsalorAdView>(this);
	
				context.startActivity(i);
			}
			
		}

	}

	public void fixedRefreshAnimation() {

		int tmp = ad.refresh;
		// -1 means the server gave no rate. With autoRefresh it becomes 30 s; otherwise -1 reaches
		// setRefresh and nothing is scheduled.
		if (ad.refresh == -1 && autoRefresh) {
			tmp = AUTO_REFRESH_RATE;
		}
		final int refreshRate = tmp;
		
		// With a previous view, the new one is shown at once and cube-animated in. The old view is
		// destroyed and the refresh scheduled only when the animation ends.
		if (mViewOld != null) {

			mView.display(0);

			FixedRefreshAnimation anim = new FixedRefreshAnimation(mViewOld, mView);
			anim.setListener(new FixedRefreshAnimation.Listener() {
				@Override
				public void onAnimationEnd() {
					// destroy() may have run during the animation; then no refresh is scheduled.
					if (ad != null) {
						setRefresh(refreshRate);
					}

					if (mViewOld != null) {
						mViewOld.setVisibility(GONE);
						removeView(mViewOld);
						mViewOld.destroy();
						mViewOld = null;
					}
				}
			});
			anim.cube();
			
		} else if (mView != null) {

			mView.display(500);
			setRefresh(refreshRate);

		}
		
	}
	
	protected void adShow() {

		if (listener != null) {

			listener.onAdShow(this);

		}

	}

	protected void adClose() {

		if (listener != null) {

			listener.onAdClose(this);

		}

	}

	protected void adClick() {

		if (listener != null) {

			listener.onAdClick(this);

		}

	}

	/**
	 * A null answer from the listener counts as "display".
	 */
	protected boolean adLoaded() {

		failedLoad = 0;

		if (listener != null) {

			Boolean display = listener.onAdLoaded(this);
			return (display == null || display) ? true : false;

		}

		// We display the ad by default
		return true;

	}

	/**
	 * ERR_GENERAL tears everything down. Media errors tear down and, for fixed ads, request again
	 * after 1 s. Codes above 4 other than 7 and 8 are only reported. Codes 1–4, 7 and 8 may retry.
	 */
	protected void adError(int error) {
		
		ready = false;
		if (error == ERR_GENERAL) {
			destroy();
		} else if (error == ERR_MEDIAPLAYER || error == ERR_MEDIASERVER) {
			boolean doRefresh = false;
			// Play another ad now
			if (ad != null && ad.fixed) {
				doRefresh = true;
			}
			destroy();
			if (doRefresh) {
				setRefresh(1);
			}
		} else if (error > ERR_LOADING_ASSETS && error != ERR_PROXY_AD && error != ERR_LOADING_HTML) {
			// Other errors don't trigger a refresh
		} else {
			if (error == ERR_PROXY_AD || error == ERR_LOADING_HTML) {
				// Failed to load proxy or HTML ad, we keep last ad
				if (mView != null) {
					mView.destroy();
				}
				// Puts the previous view back so the last shown ad stays in place.
				mView = mViewOld;
			}
			if (error == ERR_PROXY_AD && ad != null) {
				// Ignore the adstream that is not working
				String additionalStream = additionalArguments.get("ignore_adstreams");
				if (additionalStream == null) {
					additionalStream = "";
				} else {
					additionalStream += ",";
				}
				String adstream = ad.get("adstream_uid");
				if (additionalStream.indexOf(adstream) == -1) {
					additionalArguments.put("ignore_adstreams", additionalStream + adstream);
				}
				// Set duid to have a correct tracking
				additionalArguments.put("duid", ad.get("display_uid"));
				// Request next ad now
				setRefresh(1);

			} else if (failedLoad < 3 && error != ERR_NO_AD_FOUND && !adReserve) {
				setRefresh(1);
			}
			failedLoad++;
		}

		if (listener != null) {
			listener.onAdError(this, error);
		}

	}


	/**
	 * Cancels pending work and releases views and location. The listener and additional arguments
	 * are kept, and display() is a no-op afterwards since ad is null.
	 */
	public void destroy () {

		if (refresh != null) {
			removeCallbacks(refresh);
		}

		if (jsonLoader != null) {
			jsonLoader.cancel();
		}

		if (assetsLoader != null) {
			assetsLoader.cancel();
		}

		if (mViewOld != null) {
			mViewOld.destroy();
		}
		
		if (mView != null){
			mView.destroy();
		}
		
		if (locationManager != null) {
			locationManager.stop();
		}

		ad = null;
		locationManager = null;
		jsonLoader = null;
		assetsLoader = null;
		mView = null;
		mViewOld = null;
		
	}

	// Activity's events
	public void resume () {

		if (mView != null) {
			mView.resume();
		}
		if (locationManager != null) {
			location = locationManager.listen();
		}
		// Restarts after 1 s, whatever time was left, and only if a refresh was ever scheduled.
		if (refresh != null) {
			setRefresh(1);
		}
		
	}

	public void pause () {

		if (mView != null) {
			mView.pause();
		}
		if (locationManager != null) {
			locationManager.stop();
		}
		// Leaves the refresh field set so resume() knows to restart it.
		if (refresh != null) {
			removeCallbacks(refresh);
		}
	
	}

	public void configurationChanged () {

		if (mView != null) {
			int[] size = Utils.screenSize(context);
			mView.configurationChanged(size[0], size[1], 0, 0);
		}
		
	}

	@Override
	public void onLocationChanged(Location loc) {
		location = loc;
	}

	@Override
	public void onLocationError() {

		// Don't do anything
		
	}

    @Override
    public void onAdClicked(LorsalorMediaView mediaView) {
        adClick();
    }

    @Override
    public void onAdClose(LorsalorMediaView mediaView, boolean isFullScreen) {}

    @Override
    public void onGeneralError(LorsalorMediaView mediaView) {
        adError(ERR_GENERAL);
    }

    @Override
    public void onMediaError(LorsalorMediaView mediaView, int error) {
        onMediaError(error);
    }

    @Override
    public void onProxyAdError(LorsalorMediaView mediaView) {
        adError(ERR_PROXY_AD);
    }

    @Override
    public void onProxyAdLoaded(LorsalorMediaView mediaView) {

        // Clearing adReserve lets later failures use the normal retry path again.
        ready = true;
        adReserve = false;

        if (!adLoaded()) {
            return;
        }

        mediaView.display(500);

        adShow();
    }

    @Override
    public void onProxyAdClosed(LorsalorMediaView mediaView) {

        adClose();
    }

    @Override
    public Boolean onEnd(LorsalorMediaView mediaView) {
        // Answers with autoClose, which is true unless changed.
        return autoClose;
    }

    @Override
    public void onHtmlAdLoaded(LorsalorMediaView mediaView) {
        ready = true;
        if (!adLoaded()) {
            return;
        }
        fixedRefreshAnimation();
        adShow();
    }

    @Override
    public void onHtmlAdError(LorsalorMediaView mediaView) {
        adError(ERR_LOADING_HTML);
    }

    @Override
    public void onVisible(LorsalorMediaView mediaView) {}

    @Override
    public void onVisible(LorsalorMediaView mediaView, boolean status) {}
}
