package com.garvevo.mobilesdk.publisher.controller;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.AdProvider;
import com.garvevo.mobilesdk.publisher.adprovider.AdProvider.OnAdCallback;
import com.garvevo.mobilesdk.publisher.adprovider.AdProviderException;
import com.garvevo.mobilesdk.publisher.adprovider.QueuedGarvevoProvider;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.controller.AdFSM.AdEvent;
import com.garvevo.mobilesdk.publisher.controller.AdFSM.AdState;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.DefaultResizeAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.publisher.monitors.ScreenEventsMonitor;
import com.garvevo.mobilesdk.publisher.threading.SafeAsyncTask;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;
import com.garvevo.mobilesdk.publisher.view.GarvevoViewCallback;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeType;
import com.garvevo.mobilesdk.publisher.view.BaseGarvevoContainer;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Abstract class used to define common properties for the ad controllers.
 * 
 */
public abstract class AdController extends AdViewCallback {
	
    /** Logger class used to log output. */
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdController.class);
	
	/** The ad FSM */
	protected AdFSM adFSM = new AdFSM();

    /** The ad queue. */
    private Queue<AdView> adsQueue = new LinkedList<AdView>();
    
    /** The current ad. */
    protected AdView currentAd;
    
    /** The ad switcher. */
    private AdSwitcher adSwitcher = null;
	
    /** The previous ad fetch status. */
    private PreviousAdDisplayStatus previousAdStatus = PreviousAdDisplayStatus.DISPLAY_FIRST_AD;
    
    /** Set to true if the controller has been destroyed by call to destroy method. */
    private boolean isDestroyed = false;

    /** The managed view. */
    protected BaseGarvevoContainer container;
    
    /** Keeps track of the number of consecutive default ads received. */
    private int consecutiveDefaultAds = 0;

    /** The configuration used to load the ads. */
    protected BaseAdConfiguration adConfiguration;
    
    /**
     * The android application context.
     */
	private Context context;

	/** The current container size, updated whenever the container is resized. */
	private Controller.Dimensions currentSize;

    /** A timer used for retrying the ad loading after an error. */
    private AdTimer retryTimer;

    /** Holds the value used to refresh the ad if a default ad was received. */
    private Long lastDefaultAdRefreshInterval;
    
    /** Holds the aggregated device monitors */
	private DeviceMonitors monitors;

	/** Holds the ad duration used for animated banners. */
	private long animationDuration = 0;
	
	/** Specifies if the view they control is visible on the screen.*/
	private boolean viewable = true;
	
	/** AdProvider implementation used to retrieve ads.*/
	private AdProvider adProvider;
	
	/**
	 * Public constructor for this controller.
	 * 
	 * @param context
	 *            The Context used to create this ads controller.
	 * @param configuration
	 *            The {@link BaseAdConfiguration} as building parameters for this
	 *            controller.
	 */
	public AdController(Context context, BaseAdConfiguration configuration, DeviceMonitors monitors) {
		this.context = context;
		this.adConfiguration = configuration;
		this.monitors = monitors;
		adSwitcher = new AdSwitcher();
		//By default we use queued provider for ad fetching
		adProvider = new QueuedGarvevoProvider(monitors);
		initFSM();
		initNetworkMonitor();
		
		//When the controller is created we assume the view is visible
		viewable = true;
	}
	
	/**
	 * Returns the current ad being displayed.
	 * @return  Current ad
	 */
	public AdView getCurrentAd(){
		return this.currentAd;
	}
	
	/**
	 * Check if the controller has been destroyed
	 * @return true if the controller has been destroyed via call to {@link #destroy()} .
	 */
	public boolean isDestroyed(){
		return this.isDestroyed;
	}
	/**
	 * Inits the network monitor
	 */
	private void initNetworkMonitor()
	{
		monitors.getNetworkMonitor().registerNetworkMonitorListener(new NetworkMonitor.NetworkMonitorListener() {
			
			@Override
			public void onNetworkStateChanged(boolean deviceConnected) {
				//If the device is now connected
				if (deviceConnected)
				{
					//Report the connection to the FSM
					adFSM.processEvent(AdEvent.NETWORK_CONNECTED);
				}
			}
		});
	}
	
	/** Init the ad FSM. */
	private void initFSM() {

		// This replaces the FSM created by the field initializer. All rules below are added to
		// this instance.
		adFSM = new AdFSM();
		
		// Create runnable objects to be added to each FSM rule. 
		Runnable fetchAdRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				fetchAd();
			}
		};
		
		Runnable displayNextRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				
                // When not viewable, the ad stays queued and the FSM parks in
                // NOT_VIEWABLE_DOWNLOADED. VIEWABLE_ON then reruns this display step.
                if (viewable)
                {
                    if (currentAd != null)
                    {
                        // Clicks on the outgoing ad are disabled during the switch. Both
                        // showNextAd callbacks re-enable clicking on currentAd.
                        currentAd.setClickingEnabled(false);
                    }

                    // Check the type of the ad from the queue
                    final AdView nextAd = adsQueue.peek();

                    if (nextAd != null && AdStatus.DEFAULT.equals(nextAd.getAdStatus())) {
                        //If we have a default ad, we'll issue a failure
                    	adsQueue.poll();

                        // The refresh interval is in seconds and the retry timer uses
                        // milliseconds, so 15 becomes 15000. The default ad was already removed
                        // from the queue by poll and is never shown.
                        lastDefaultAdRefreshInterval = getRefreshInterval(nextAd);
                        // lastDefaultAdRefreshInterval must be set before this event. From LOADED
                        // it moves the FSM to ERROR and runs onErrorRunnable, which reads and
                        // clears that value.
                        adFSM.processEvent(AdEvent.NEW_AD_TYPE_ERROR);
                        notifyFailure(ErrorCause.DEFAULT_AD_RECEIVED, nextAd != null ? nextAd.getAd() : null);
                    } else if (nextAd != null) {
                        //We have non default ad, we'll display it
                        currentAd = nextAd;

                        // disable events for the old currentAd  
                        if (container.getChild() instanceof AdView) {
                            final AdView adView = (AdView) container.getChild();
                            if (adView != null) {
                                adView.setClickingEnabled(false);
                                adView.setExpandingEnabled(false);
                            }
                        }
                            
                        //Check if the newAd implies that we should give back control to the container size
                        //In case the current size is different from the default (specified by the user) size of the container
                        //we should provide an implicit resize command with the default dimensions
                        //There is the case when we resize the container from the ad and at a later stage we load a non-resized 
						//ad which specifies InAppBridge. In this case, we have to provide an implicit resize command, resizing
						//back the container to the default dimensions. 
						if (containerNeedsResize())
						{
                			resizeContainer(container.getDefaultLayoutParams(), null);
                        }
                            
                            
                        // The first callback runs once the ad is shown. The second runs when
                        // showNextAd reports that the display needs to wait.
                        adSwitcher.showNextAd(nextAd, container, adConfiguration, new SafeRunnable() {
							@Override
							public void safeRun() {
									
								// The ad leaves the queue only after a successful display. On the
								// wait path it stays queued so a later CLOSE can show it.
								adsQueue.remove(nextAd);
									
								adFSM.processEvent(AdEvent.NEW_AD_DISPLAY_OK);
                                notifySuccess(nextAd.getAd());

                                currentAd.setClickingEnabled(true);

                            }
						}, new SafeRunnable() {
							@Override
							public void safeRun() {
								// From LOADED this goes to EXPANDED_TIMED_OUT. CLOSE then returns
								// to LOADED and reruns displayNextRunnable with the same queued
								// ad.
								adFSM.processEvent(AdEvent.NEW_AD_DISPLAY_NEEDS_TO_WAIT);

                                currentAd.setClickingEnabled(true);
							}
						});
					} else {
						LOGGER.w("Could not display a new ad since the ad queue was empty.");
						adFSM.processEvent(AdEvent.NEW_AD_DISPLAY_ERROR);
					}
                } else {
                	adFSM.processEvent(AdEvent.VIEWABLE_OFF);
				}
			}
		};
		
		Runnable onAdDisplayedRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				onAdSuccessfullyDisplayed();
			}
		};
		
		Runnable onAdCouldNotBeDisplayedRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				fetchAd();
			}
		};
		
		Runnable viewableOffRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				adProvider.pause();
				pause();
			}
		};
		
		Runnable viewableOnRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				adProvider.resume();
				resume();
			}
		};
		
		Runnable autoHideRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
                // Events can be processed off the main thread (loadAds sends LOAD from a
                // background task), so the visibility change is posted to the main looper.
                Handler mainHandler = new Handler(container.getContext().getMainLooper());
				
                Runnable myRunnable = new SafeRunnable() {
					
					@Override
					public void safeRun() {
						container.setVisibility(View.INVISIBLE);
					}
				}; 
                
                mainHandler.post(myRunnable);
                pause();
				
			}
		};
		
		Runnable customEventRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				pause();
			}
		};
		
		Runnable pauseRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				pause();
			}
		};
		
		Runnable resumeRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				resume();
			}
		};
		
		Runnable keepRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				keep();
			}
		};
		
		Runnable onErrorRunnable = new SafeRunnable() {

			@Override
			public void safeRun() {
				LOGGER.d("TST - onErrorRunnable");
				previousAdStatus = PreviousAdDisplayStatus.DOWNLOAD_ERROR;
				
				long refInterval = 0;

				// Interstitials go straight back to INIT with refInterval left at 0, so no retry
				// timer starts and only a new LOAD fetches again. Banners retry after the default
				// ad's interval, or after 30 s.
				if (container instanceof GarvevoInterstitialView) {
                    adFSM.setCurrentState(AdState.INIT);
				} else {
					if (lastDefaultAdRefreshInterval != null) {
						refInterval = lastDefaultAdRefreshInterval;
						lastDefaultAdRefreshInterval = null;
					} else {
						// This 30 s default matches the default used by getRefreshInterval.
						refInterval = 30 * 1000;
					}
				}

				// Any earlier retry timer is cancelled, so at most one retry is pending at a time.
				if (retryTimer != null) {
					retryTimer.cancel();
				}

				if (refInterval != 0) {
					// When the timer fires, it sends LOAD. From ERROR that moves the FSM to
					// LOADING and fetches again.
					retryTimer = new AdTimer(refInterval, new RefreshExecutor(adFSM));
					retryTimer.run();
				}
			}
		};
		
		//Add the runnables to the rules.
		adFSM.addRule(AdState.INIT, AdEvent.LOAD, AdState.LOADING, fetchAdRunnable	    );
		// Each rule reads: current state, event, next state, action run on the transition (null
		// for none).
		adFSM.addRule(AdState.LOADING, AdEvent.NEW_AD_DOWNLOAD_OK, AdState.DOWNLOADED	, null					);
		adFSM.addRule(AdState.LOADING, AdEvent.NEW_AD_DOWNLOAD_ERROR, AdState.ERROR		, onErrorRunnable		);
		adFSM.addRule(AdState.LOADING, AdEvent.KEEP, AdState.DOWNLOADED					, null					);
		adFSM.addRule(AdState.LOADING, AdEvent.EXPAND, AdState.EXPANDED					, null					);
		adFSM.addRule(AdState.LOADING, AdEvent.CUSTOM_EVENT, AdState.NORMAL				, customEventRunnable	);
		
		adFSM.addRule(AdState.DOWNLOADED, AdEvent.NEW_AD_LOADED_OK, AdState.LOADED		, displayNextRunnable	);
		// The content failed to load in the view, so the FSM returns to LOADING and fetches
		// another ad.
		adFSM.addRule(AdState.DOWNLOADED, AdEvent.NEW_AD_LOADED_ERROR, AdState.LOADING	, onAdCouldNotBeDisplayedRunnable);
		adFSM.addRule(AdState.DOWNLOADED, AdEvent.KEEP, AdState.NORMAL					, keepRunnable);
		
		adFSM.addRule(AdState.LOADED, AdEvent.NEW_AD_DISPLAY_OK, AdState.NORMAL			, onAdDisplayedRunnable);
		adFSM.addRule(AdState.LOADED, AdEvent.NEW_AD_DISPLAY_NEEDS_TO_WAIT, AdState.EXPANDED_TIMED_OUT, null	);
		adFSM.addRule(AdState.LOADED, AdEvent.NEW_AD_DISPLAY_ERROR, AdState.LOADING		, onAdCouldNotBeDisplayedRunnable);
		adFSM.addRule(AdState.LOADED, AdEvent.VIEWABLE_OFF, AdState.NOT_VIEWABLE_DOWNLOADED, null	);
		adFSM.addRule(AdState.LOADED, AdEvent.NEW_AD_TYPE_ERROR, AdState.ERROR			, onErrorRunnable		);
		
		adFSM.addRule(AdState.NORMAL, AdEvent.LOAD, AdState.LOADING			 			, fetchAdRunnable);
		adFSM.addRule(AdState.NORMAL, AdEvent.EXPAND, AdState.EXPANDED	  				, pauseRunnable);
		adFSM.addRule(AdState.NORMAL, AdEvent.VIDEO_START, AdState.EXPANDED_VIDEO		, pauseRunnable);
		adFSM.addRule(AdState.NORMAL, AdEvent.SCREEN_ON, AdState.NORMAL					, resumeRunnable);
		adFSM.addRule(AdState.NORMAL, AdEvent.SCREEN_OFF, AdState.NORMAL				, pauseRunnable);
		adFSM.addRule(AdState.NORMAL, AdEvent.SHOW, AdState.NORMAL		    			, resumeRunnable);
		adFSM.addRule(AdState.NORMAL, AdEvent.VIEWABLE_OFF, AdState.NOT_VIEWABLE		, viewableOffRunnable);
		adFSM.addRule(AdState.NORMAL, AdEvent.AUTO_HIDE, AdState.NORMAL		   			, autoHideRunnable		);	
		adFSM.addRule(AdState.NORMAL, AdEvent.CUSTOM_EVENT, AdState.NORMAL		   		, customEventRunnable	);
		
		
        adFSM.addRule(AdState.NOT_VIEWABLE, AdEvent.VIEWABLE_ON, AdState.NORMAL	           	, viewableOnRunnable	);
        // An ad that arrived while hidden is displayed once the view becomes visible again.
        adFSM.addRule(AdState.NOT_VIEWABLE_DOWNLOADED, AdEvent.VIEWABLE_ON, AdState.LOADED		, displayNextRunnable);
		
		adFSM.addRule(AdState.EXPANDED, AdEvent.CLOSE, AdState.NORMAL					, resumeRunnable);
		// LOAD while expanded does not fetch, so the expanded ad is not replaced.
		adFSM.addRule(AdState.EXPANDED, AdEvent.LOAD, AdState.EXPANDED					, null);
		adFSM.addRule(AdState.EXPANDED, AdEvent.NEW_AD_DOWNLOAD_OK, AdState.EXPANDED    , null					);
		adFSM.addRule(AdState.EXPANDED, AdEvent.NEW_AD_DOWNLOAD_ERROR, AdState.EXPANDED , onAdCouldNotBeDisplayedRunnable);
		// An ad loaded while expanded is held back. CLOSE from EXPANDED_TIMED_OUT displays it.
		adFSM.addRule(AdState.EXPANDED, AdEvent.NEW_AD_LOADED_OK, AdState.EXPANDED_TIMED_OUT, null					);
		adFSM.addRule(AdState.EXPANDED, AdEvent.NEW_AD_DOWNLOAD_ERROR, AdState.EXPANDED	, onAdCouldNotBeDisplayedRunnable);
		adFSM.addRule(AdState.EXPANDED, AdEvent.KEEP, AdState.EXPANDED					, keepRunnable);
		
		adFSM.addRule(AdState.EXPANDED_TIMED_OUT, AdEvent.CLOSE, AdState.LOADED 		, displayNextRunnable);
		
		adFSM.addRule(AdState.EXPANDED_VIDEO, AdEvent.VIDEO_END, AdState.NORMAL		    , resumeRunnable);
		adFSM.addRule(AdState.EXPANDED_VIDEO, AdEvent.CLOSE, AdState.NORMAL             , resumeRunnable);
		// Unlike EXPANDED, a video expansion still fetches on LOAD. The loaded ad waits in
		// EXPANDED_VIDEO_TIMED_OUT until CLOSE or VIDEO_END.
		adFSM.addRule(AdState.EXPANDED_VIDEO, AdEvent.LOAD, AdState.EXPANDED_VIDEO 		, fetchAdRunnable		);
		adFSM.addRule(AdState.EXPANDED_VIDEO, AdEvent.NEW_AD_DOWNLOAD_OK, AdState.EXPANDED_VIDEO	, null);
		adFSM.addRule(AdState.EXPANDED_VIDEO, AdEvent.NEW_AD_DOWNLOAD_ERROR, AdState.EXPANDED_VIDEO	,onAdCouldNotBeDisplayedRunnable);
		adFSM.addRule(AdState.EXPANDED_VIDEO, AdEvent.NEW_AD_LOADED_OK, AdState.EXPANDED_VIDEO_TIMED_OUT	, null);
		adFSM.addRule(AdState.EXPANDED_VIDEO, AdEvent.NEW_AD_DOWNLOAD_ERROR, AdState.EXPANDED_VIDEO	, onAdCouldNotBeDisplayedRunnable);
		adFSM.addRule(AdState.EXPANDED_VIDEO, AdEvent.KEEP, AdState.EXPANDED_VIDEO      , keepRunnable);
		
		adFSM.addRule(AdState.EXPANDED_VIDEO_TIMED_OUT, AdEvent.CLOSE , AdState.LOADED 		, displayNextRunnable);
		adFSM.addRule(AdState.EXPANDED_VIDEO_TIMED_OUT, AdEvent.VIDEO_END , AdState.LOADED	, displayNextRunnable);
    	
		adFSM.addRule(AdState.ERROR, AdEvent.LOAD, AdState.LOADING	, fetchAdRunnable);
		// A reconnect while in ERROR retries immediately instead of waiting for the retry timer.
		adFSM.addRule(AdState.ERROR, AdEvent.NETWORK_CONNECTED, AdState.LOADING	, fetchAdRunnable);
	}
	
    @Override
    public void adViewDidClose(View adView) {
        adFSM.processEvent(AdEvent.CLOSE);
    }

    @Override
    public void adViewDidExpand(View adView) {
        adFSM.processEvent(AdEvent.EXPAND);
    }

    @Override
    public void adViewDidFailLoading(View adView, Exception e) {
    	LOGGER.e("An error occurred while loading the webview.", e);
        previousAdStatus = PreviousAdDisplayStatus.DISPLAY_ERROR;
        adFSM.processEvent(AdEvent.NEW_AD_LOADED_ERROR);
    }

    @Override
    public void adViewDidHide(View adView) {
        adFSM.processEvent(AdEvent.HIDE);
    }

	@Override
	public void adViewDidLoad(final AdView adView)
	{
		// The queue add and NEW_AD_LOADED_OK are posted to the main looper, because the display
		// path they trigger changes the view hierarchy.
		Handler mainHandler = new Handler(container.getContext().getMainLooper());
        
		Runnable notifyRunnable = new SafeRunnable() {
			
			@Override
			public void safeRun() {
	            previousAdStatus = PreviousAdDisplayStatus.DISPLAY_SUCCESS;

	            if (adView != null) 
				{
					// The ad must be queued before NEW_AD_LOADED_OK, because displayNextRunnable
					// peeks at the queue. With a null adView the queue may be empty, which leads
					// to NEW_AD_DISPLAY_ERROR and a new fetch.
					adsQueue.add(adView);
				}

				adFSM.processEvent(AdEvent.NEW_AD_LOADED_OK);
			}
		}; 
        
        mainHandler.post(notifyRunnable);

	}
    
    @Override
    public void adViewDidShow(View adView) {
        adFSM.processEvent(AdEvent.SHOW);
    }

    @Override
    public void adViewFinishedVideoPlayback(View adView) {
        adFSM.processEvent(AdEvent.VIDEO_END);
    }

    @Override
    public void adViewStartedVideoPlayback(View adView) {
        adFSM.processEvent(AdEvent.VIDEO_START);
    }

    @Override
    public BannerResizeBehavior adViewWillResize(AdView adView,
            BannerResizeProperties resizeProperties) {
		BannerResizeBehavior bannerResizeBehavior = null;
		if (currentAd == adView) {
			// Only the current ad may resize the container. A zero width or height means "reset to
			// the default size", which is asked for only when the container differs from the
			// default.
			if (resizeProperties.getWidth() != 0 && resizeProperties.getHeight() != 0) {
				// If the resize properties are not zero, we'll ask the custom
				// implementation
				bannerResizeBehavior = notifyAdWillResize(resizeProperties);
				// The duration is kept in a field and used by every later resizeContainer call,
				// including the implicit reset in the display path.
				animationDuration = bannerResizeBehavior != null ? bannerResizeBehavior.getAnimationDuration(): 0;
			} else {
				// Only resize if we have to
				if (containerNeedsResize()) {
					// In the case when we just want to reset the container
					// dimensions, use the default dimensions of the container.
					BannerResizeProperties implicitProps = new BannerResizeProperties(resizeProperties.getResizeType(),
						container.getDefaultLayoutParams().width,
						container.getDefaultLayoutParams().height,
						resizeProperties.getTopPosition(),
						resizeProperties.getLeftPosition());

					bannerResizeBehavior = notifyAdWillResize(implicitProps);
					animationDuration = bannerResizeBehavior != null ? bannerResizeBehavior.getAnimationDuration() : 0;
				}
			}
		}
        return bannerResizeBehavior;
	}
    
	@Override
	public void adViewDidResize(AdView adView, final BannerResizeProperties resizeProperties) {
		// If the resize callback is triggered from a non-current ad,
		// notify the implementation only
		if (currentAd != adView) {
			notifyAdDidResize(resizeProperties);
		} else {

			// For overlay, we've just to notify the delegate
			if (resizeProperties.getResizeType().equals(BannerResizeType.OVERLAY)) {
				notifyAdDidResize(resizeProperties);
			} else {
				final Controller.Dimensions containerSize;

				// The size last applied by resizeContainer takes precedence over the container's
				// current layout params.
				if (currentSize != null) {
					containerSize = currentSize;
				} else {
					containerSize = new Controller.Dimensions();
					containerSize.width = container.getCurrentLayoutParams().width;
					containerSize.height = container.getCurrentLayoutParams().height;
				}

				if (resizeProperties.getWidth() != 0 && resizeProperties.getHeight() != 0) {
					// If the container already has the same dimensions, no resize will be
					// performed
					if (containerSize.width != resizeProperties.getWidth()
							|| containerSize.height != resizeProperties.getHeight()) {
						// The current layout params are updated before resizing, so a later
						// containerNeedsResize compares the default against the new size.
						container.setCurrentLayoutParams(new LayoutParams(resizeProperties
								.getWidth(), resizeProperties.getHeight()));

						resizeContainer(container.getCurrentLayoutParams(), new Runnable() {
							public void run() {
								BannerResizeProperties containerResizeProperties = new BannerResizeProperties(
										resizeProperties.getResizeType(),
										container.getCurrentLayoutParams().width, container
												.getCurrentLayoutParams().height, 0, 0);
								notifyAdDidResize(containerResizeProperties);
							}
						});
					}
				} else {
					// Only resize if we have to.
					if (containerNeedsResize()) {
						container.setCurrentLayoutParams(new LayoutParams(container
								.getDefaultLayoutParams().width, container
								.getDefaultLayoutParams().height));

						resizeContainer(container.getDefaultLayoutParams(), new Runnable() {
							public void run() {
								BannerResizeProperties containerResizeProperties = new BannerResizeProperties(
										resizeProperties.getResizeType(), container
												.getDefaultLayoutParams().width, container
												.getDefaultLayoutParams().height, 0, 0);
								notifyAdDidResize(containerResizeProperties);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Stops any retrieving or displaying of data, releases resources and switches to an unusable state.<br>
	 */
	public void destroy() {
    	LOGGER.d("destroying controller");
    	// The flag is set first so canLoadAds returns false during the rest of teardown.
    	isDestroyed = true;
    	//Destroy the monitors as well
    	monitors.getScreenEventsMonitor().removeListener(screenEventListener);
    	//Call implementation specific method
    	destroyController();
    	//Destroy FSM
    	adFSM.killFSM();
    	//Destroy ad provider as well
    	adProvider.destroy();
    	if (retryTimer != null) {
			retryTimer.cancel();
		}
	}

    /**
     * Specifies if the view managed by this controller is visible on the screen.
     * 
     * @param viewable
     *            true if the view is visible on the screen.
     */
    public void setViewable(boolean viewable)
    {
    	// Only real changes are dispatched, so repeated calls with the same value send no FSM
    	// event. The current ad is told before the FSM reacts.
    	if (this.viewable != viewable)
    	{
    		if (currentAd != null)
    		{
    			currentAd.setViewable(viewable);
    		}
			
    		this.viewable = viewable;
			if (viewable)
			{
				adFSM.processEvent(AdEvent.VIEWABLE_ON);
			}
			else
			{
				adFSM.processEvent(AdEvent.VIEWABLE_OFF);
			}
    	}
    }

    /**
     * Sets the view. The view is always an ad container.
     *
     * @param managedView
     *            The view to be managed.
     */
    public void setManagedView(final com.garvevo.mobilesdk.publisher.view.BaseGarvevoContainer managedView) {

        this.container = managedView;

        ViewGroup.LayoutParams managedViewLP = managedView.getDefaultLayoutParams();

        Controller.Dimensions dimensions = new Controller.Dimensions();
        dimensions.width = managedViewLP.width;
        dimensions.height = managedViewLP.height;
        dimensions.x = managedView.getLeft();
        dimensions.y = managedView.getTop();

        // The requested ad size uses the default layout size and the container's position at the
        // time of the call.
        adProvider.setAdSize(dimensions);

		// Each time the managed view changes. we need to update the monitor
		monitors.getScreenEventsMonitor().registerListener(screenEventListener);
    }

    /**
     * Checks if the controller can load ads.<br>
     * For internal use only.
     * @return Returns true if controller is in a valid state for initiating ad loading.
     */
    public boolean canLoadAds() {
        // Returns false while a fetch or display is in progress (LOADING, DOWNLOADED, LOADED) and
        // after destroy, so repeated loadAds calls do not start overlapping fetches.
        return ( !isDestroyed() &&
                (adFSM.getCurrentState() != AdFSM.AdState.LOADING) &&
                (adFSM.getCurrentState() != AdFSM.AdState.DOWNLOADED) &&
                (adFSM.getCurrentState() != AdFSM.AdState.LOADED));
    }

    /**
     * Calls to this method are deferred to {@link AdFSM.AdEvent#LOAD} in FSM asynchronously.
     * This will create an async task to process the load ad event in fsm. 
     */
    public void loadAds() {

		if (canLoadAds()) {
            SafeAsyncTask<Void, Void> loadTask = new SafeAsyncTask<Void, Void>() {
                @Override protected Void doInBackground(final Void... params) {
                    adFSM.processEvent(AdFSM.AdEvent.LOAD);
                    return null;
                }
            };
            
            loadTask.execute();
        }
    }
    
    /**
     * Method used for initiating an ad fetch request.
     **/
    private void fetchAd()
    {
    	// A missing or invalid configuration fails without a network request. From LOADING,
    	// NEW_AD_DOWNLOAD_ERROR leads to ERROR and a timed retry.
    	if (adConfiguration == null || !adConfiguration.isValid())
    	{
    		LOGGER.w("No valid configuration was set.");
    		notifyFailure(ErrorCause.INCOMPLETE_CONFIGURATION, null);
    		//Update FSM state
            adFSM.processEvent(AdEvent.NEW_AD_DOWNLOAD_ERROR);
    	}
    	else
    	{
    		//Create callback
    		OnAdCallback callback = new OnAdCallback()
    		{
    			@Override
				public void onAd(AdView result) 
    			{
					// NEW_AD_DOWNLOAD_OK is raised before loadContent, so the FSM is already in
					// DOWNLOADED (or stays expanded) when the load callback sends
					// NEW_AD_LOADED_OK.
					LOGGER.d("Got a new ad.");
    				//Update FSM state
					adFSM.processEvent(AdEvent.NEW_AD_DOWNLOAD_OK);
					result.setAdViewCallback(AdController.this);
					loadContent(result);
				}
    			
				@Override
				public void onError(AdProviderException exception) 
				{
					LOGGER.w("Could not get a new ad.");
					LOGGER.w("An exception has occurred while getting the new ad.", exception);
					notifyFailure(exception.getErrorCause(), null);
					//Update FSM state
		            adFSM.processEvent(AdEvent.NEW_AD_DOWNLOAD_ERROR);
				}
    			
				// A custom event moves LOADING to NORMAL and pauses. The next fetch reports the
				// previous ad as displayed.
				public void onCustomUserEvent(String name)
				{
		            adFSM.processEvent(AdEvent.CUSTOM_EVENT);
		            previousAdStatus = PreviousAdDisplayStatus.DISPLAY_SUCCESS;
					notifyCustomUserEvent(name);
				}
    		};
    		
    		//Try to get the next ad
    		adProvider.getNextAd(adConfiguration, context, 
    				callback, previousAdStatus);
    		
    	}
    }

    /**
     * Loads the ad content.
     * 
     * @param result
     *            - The ad content to be loaded.
     */
	private void loadContent(final AdView result) {

		LOGGER.d("loadContent - on thread: " + Thread.currentThread().getName());

        SafeAsyncTask<Void, Void> loadTask = new SafeAsyncTask<Void, Void>() {
			@Override protected Void doInBackground(final Void... params) {
                SafeRunnable safe = new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        result.loadContent(container.hashCode());
                        // currentAd is assigned only if loadContent returns normally. A failure is
                        // reported as a load error instead.
                        currentAd = result;
                    }

                    @Override
                    public void onException(Exception e) {
                        super.onException(e);

						LOGGER.e("Failed to load ad content in webview.", e);

						// A failure is reported the same way as a view load error, which moves the
						// FSM from DOWNLOADED back to LOADING for a new fetch.
						if (result instanceof View) {
							adViewDidFailLoading((View) result, e);
						} else {
							adViewDidFailLoading(null, e);
						}
                    }
                };

                safe.run();

                return null;
            }
            
        };
        
        loadTask.execute();
	}

    /**
     * Gets the refresh interval. Takes in consideration the ad passed as parameter.
     * If the adview is not set or the refresh interval is invalid, the default value
     * is then used.
     *
	 * @param adview
	 *            The ad used for determining the refresh interval.
	 * 
	 * @return The refresh interval for the passed ad.
	 */
    protected Long getRefreshInterval(final AdView adview) {
        // Get the refresh interval of the next ad (default if not valid)
        Integer interval;
        if (adview != null && adview.getRefreshInterval() != null) {
            interval = adview.getRefreshInterval();
        } else {
        	interval = 30;
        	LOGGER.d("Using the default refresh interval. User value was null.");
        }
        // Multiplying by a long avoids int overflow for large intervals. A null interval gives 30
        // * 1000 = 30000 ms.
        return (interval * 1000L);
    }
    
    /**
     * Issues a load event on the FSM when the retry timer is up.
     * 
	 */
    private static class RefreshExecutor implements AdTimer.OnTimeUpListener {
        /**
         * The FSM is held weakly so a pending retry timer does not keep it reachable. If the FSM
         * has already been collected, onTimeUp does nothing.
         */
        WeakReference<AdFSM> weakAdFSM;

        public RefreshExecutor(AdFSM fsm) {
            weakAdFSM = new WeakReference<AdFSM>(fsm);
        }

        @Override
        public void onTimeUp() {
            AdFSM adFSM = weakAdFSM.get();
            if ( adFSM != null ) {
                adFSM.processEvent(AdFSM.AdEvent.LOAD);
            }
        }
    };
	
	/**
	 * Forwards the screen on / off events to the FSM.<br>
	 **/
	private final ScreenEventsMonitor.ScreenEventListener screenEventListener = new ScreenEventsMonitor.ScreenEventListener() {

		@Override
		public void onScreenOn()
		{
			adFSM.processEvent(AdFSM.AdEvent.SCREEN_ON);
		}

		@Override
		public void onScreenOff()
		{
			adFSM.processEvent(AdFSM.AdEvent.SCREEN_OFF);
		}
	};

	abstract protected void notifyCustomUserEvent(String customData);

	abstract protected void notifyAdDidResize(BannerResizeProperties resizeProperties);

	abstract protected void pause();

	abstract protected void resume();

	abstract protected void onAdSuccessfullyDisplayed();

	abstract protected void keep();

	abstract protected void notifyAdResume();

	abstract protected void notifyAdSuspend();

	abstract protected void destroyController();

    abstract protected void notifyFailure(ErrorCause errorCause, Ad ad);

    abstract protected void notifySuccess(Ad ad);

    abstract protected BannerResizeBehavior notifyAdWillResize(BannerResizeProperties resizeProperties);

    private boolean containerNeedsResize() {

		boolean needsResize = false;

		ViewGroup.LayoutParams defaultSize =  container.getDefaultLayoutParams();
		ViewGroup.LayoutParams currentSize =  container.getCurrentLayoutParams();

		if (defaultSize != null && currentSize != null) {
			// If either layout is unset, no resize is requested.
			needsResize = defaultSize.width != currentSize.width || defaultSize.height != currentSize.height;
		}
		
		return needsResize;
	}


	private void resizeContainer(ViewGroup.LayoutParams size, final Runnable endBlock) {

		final ViewGroup.LayoutParams lp = container.getLayoutParams();
		// This changes the container's own LayoutParams object in place. currentSize is recorded
		// even when the change is animated.
		lp.height = size.height;
		lp.width = size.width;
        
        currentSize = new Controller.Dimensions();
        currentSize.width = size.width;
        currentSize.height = size.height;
		
		// With a positive duration, the animation applies the size and endBlock runs when it ends.
		// Otherwise the params are set and endBlock runs synchronously.
		if (animationDuration > 0) {
			LOGGER.i("Inline animation started with duration: " + animationDuration);
			Animation resizeAnimation = new DefaultResizeAnimation(container, lp);
			resizeAnimation.setDuration(animationDuration);

			resizeAnimation.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) { }
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) {
					// Upon animation completion, notify the container resizing, if needed.
					if (endBlock != null) {
						endBlock.run();
					}
				}
			});
			container.startAnimation(resizeAnimation);
			
		} else {
			container.setLayoutParams(lp);

			// Upon resizing, notify the container resizing, if needed.
			if (endBlock != null) {
				endBlock.run();
			}
		}

		container.requestLayout();
		container.invalidate();
	}

	/**
	 * Executes failure callbacks and checks if the actual implementation implements the methods containing signals support
	 * @param errorCause the failure cause
	 * @param ad the ad the signals are taken from, may be null
	 * @param garvevoViewCallback the implementation for the interface
	 */
	protected void notifyFailureAndCheckForSignals(ErrorCause errorCause,
				Ad ad, GarvevoViewCallback garvevoViewCallback)
	{
		boolean useSignals = doesCallbackExtendMethodWithSignalSupport("onAdFailureWithSignal", garvevoViewCallback, ErrorCause.class, int[].class);
		LOGGER.d("onAdFailureWithSignal is extended: " + useSignals);
		if (useSignals)
		{
			int[] signals = null;
			// On failure the ad may be null. Signals stay null when there is no metadata.
			if (ad != null && ad.getAdMetadata() != null)
			{
				signals = ad.getAdMetadata().getSignals();
			}
			garvevoViewCallback.onAdFailureWithSignal(errorCause, signals);
		} else {
			garvevoViewCallback.onAdFailure(errorCause);
		}
	}
	
	/**
	 * Executes success callbacks and checks if the actual implementation implements
	 * the methods containing signals support
	 * @param ad the ad the signals are taken from
	 * @param garvevoViewCallback the implementation for the interface
	 */
	protected void notifySuccessAndCheckForSignals(Ad ad, GarvevoViewCallback garvevoViewCallback)
	{
		boolean useSignals = doesCallbackExtendMethodWithSignalSupport("onAdSuccessWithSignal", garvevoViewCallback, int[].class);
		LOGGER.d("onAdSuccessWithSignal is extended: " + useSignals);
		if (useSignals)
		{
			int[] signals = null;
			if (ad.getAdMetadata() != null)
			{
				signals = ad.getAdMetadata().getSignals();
			}
			garvevoViewCallback.onAdSuccessWithSignal(signals);
		} else {
			garvevoViewCallback.onAdSuccess();
		}
	}
	
	/**
	 * Checks if the callback's class extends the method passed as parameter. This is accomplished by
	 * inspecting the method's declaring class, as when a virtual method of a superclass is invoked,
	 * the best-suited method is found by a lookup through the derived type.
	 * @param methodName The name of the signal-supporting callback
	 * @param callback The callback that's checked
	 * @param parameterTypes the signal method's parameter types
	 * @return true if the callback's class overrides the method
	 */
	private boolean doesCallbackExtendMethodWithSignalSupport(String methodName, GarvevoViewCallback callback, Class<?>... parameterTypes)
	{
		boolean extendsMethod = false;
		try
		{
			// getMethod returns the most-derived public declaration, so a declaring class of
			// GarvevoViewCallback means the callback class does not override the signal method. Any
			// lookup failure leaves this false, and the caller then uses the plain onAdFailure or
			// onAdSuccess.
			extendsMethod =
					!callback.getClass().getMethod(methodName, parameterTypes).getDeclaringClass().equals(GarvevoViewCallback.class);
		} catch (Exception e)
		{
			LOGGER.d("Failed to check for onAdSuccessWithSignal method's existence.", e);
		}
		return extendsMethod;
	}
	
    /**
     * Enables / disables hardware acceleration for current ad. Implementation specific.
     *
     * @param enabled - if hardware acceleration should be enabled or not
     */
    public void setHardwareAccelerationEnabledForCurrentAd(boolean enabled) {
        if ( currentAd != null ) {
            currentAd.setHardwareAccelerationEnabled(enabled);
        }
    }
}
