/*
 * Android layout that stacks a content player and an ad player over the same area, drives them
 * through one GarvevoVideoController, and relays the controller's ad events to an optional
 * VideoViewListener. The constructors build players and controller at once, with a configuration
 * read from XML attributes when those are given. setVideoConfiguration later pushes one
 * configuration to both players and the controller. Ad clicks pass through LandingPageDetective
 * and end in the dialer, the mail app or a browser intent. When an ad starts, its companions
 * become CompanionView instances sized in pixels by the screen density.
 */
package com.garvevo.mobilesdk.publisher.vast;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.R;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.DeclarativeConfiguration;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.vast.cache.VastCachingService;
import com.garvevo.mobilesdk.publisher.vast.controller.GarvevoVideoController;
import com.garvevo.mobilesdk.publisher.vast.controller.GarvevoVideoControllerCallback;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.parsing.VASTTimeFormat;
import com.garvevo.mobilesdk.publisher.vast.player.AdPlayer;
import com.garvevo.mobilesdk.publisher.vast.player.ContentPlayer;
import com.garvevo.mobilesdk.publisher.vast.player.VideoPlayerProgressView;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;
import com.garvevo.mobilesdk.publisher.view.internal.ExternalApplications;
import com.garvevo.mobilesdk.publisher.view.internal.LandingPageDetective;
import com.garvevo.mobilesdk.publisher.view.internal.SpecialLinkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GarvevoVideoView extends RelativeLayout {

    /**
     * Stays null until setVideoConfiguration gets a non-null value; a view built without
     * attributes starts with no configuration.
     */
    private BaseVideoConfiguration configuration;
    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoVideoView.class);
    /**
     * Screen density multiplier that turns companion sizes into pixels in createCompanionView.
     */
    private float density;
    private AdPlayer adPlayer;
    private ContentPlayer contentPlayer;
    /**
     * Shared by every CompanionView; the ad player is given its own separate DeviceMonitors
     * instance in initController.
     */
    private DeviceMonitors monitors;

    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * initialize hands it to the controller.
     */
    private ControllerCallback controllerCallback = new ControllerCallback();

    private GarvevoVideoController controller;

    private class ControllerCallback implements GarvevoVideoControllerCallback {

        /**
         * The listener may take over the URL; if it returns true nothing is opened here. Otherwise
         * playback pauses before the VIEW intent starts, and any exception is only logged.
         */
        private void launchURLInBrowser(String url) {
            try {
                OpenLandingPageListener.NonModalLandingPageHandlerCallback callback =
                        new OpenLandingPageListener.NonModalLandingPageHandlerCallback() {
                            // No-op callback passed to the listener when it may intercept the landing page opening
                        };

                if (videoViewListener == null || !videoViewListener.shouldInterceptLandingPageOpening(url, callback)) {
                    pause();

                    Intent i = new Intent();
                    i.setAction(android.content.Intent.ACTION_VIEW);
                    Uri address = Uri.parse(url);
                    i.setData(address);
                    // Without FLAG_ACTIVITY_NEW_TASK, startActivity fails when the view's context
                    // is not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                }
            } catch (Exception e) {
                LOGGER.w("Failed to handle url: " + url, e);
            }
        }

        @Override
        public void launchBrowser(final String url) {
            // Resolution runs asynchronously, and the configuration's browser setting decides how
            // landing pages may be opened.
            LandingPageDetective landingPageDetective = new LandingPageDetective(
                    configuration.openLandingPagesThroughBrowserAllowed(), null, null);
            landingPageDetective.detectLandingPageAsync(url,
                    new LandingPageDetective.LandingPageDetectiveCallback() {

                        @Override
                        public void onLandingPage(String landingPageURI) {
                            try {
                                // tel and callto links open the dialer, mailto opens mail, and
                                // anything else goes to the browser. If a handler throws, the
                                // fallback opens the originally clicked url, not the resolved one.
                                if (landingPageURI.startsWith(SpecialLinkType.TEL.getPrefix())
                                        || landingPageURI.startsWith(SpecialLinkType.CALLTO.getPrefix())) {
                                    ExternalApplications.openTelScreen(getContext(), landingPageURI);
                                } else if (landingPageURI.startsWith(SpecialLinkType.MAILTO.getPrefix())) {
                                    ExternalApplications.openMailScreen(getContext(), landingPageURI);
                                } else {
                                    launchURLInBrowser(landingPageURI);
                                }
                            } catch (Exception e) {
                                launchURLInBrowser(url);
                            }
                        }

                        // When detection fails, the unresolved url is opened as is.
                        @Override
                        public void onError(String url) {

                            LOGGER.w("Failed to handle url: " + url);
                            launchURLInBrowser(url);
                        }
                    });
        }
        
        @Override
        public void onPrepared() {
            if (videoViewListener != null) {
                videoViewListener.onAdsPrepared();
            }
        }
        
        @Override
        public void onAdStarted(Ad ad, AdType adType) {
            // Starts as an empty list so the listener never gets null, even for ads without
            // companions.
            List<CompanionView> getCompanionViews = new ArrayList<CompanionView>();
            // This value stays NONE when the ad has no companion ads or they set no required
            // attribute. Otherwise it takes the ad's own required setting, which adInfo also holds
            // under "COMPANIONS_REQUIRED".
            CompanionAds.Required required = CompanionAds.Required.NONE;
            // Optional keys: COMPANIONS and COMPANIONS_REQUIRED only when companion ads exist,
            // SKIP_OFFSET only when a valid skip time is found.
            Map<String, Object> adInfo = new HashMap<String, Object>();
            
            CompanionAds companionAds = ad.getCompanionAds();
            if (companionAds != null) {
                getCompanionViews = createCompanionViews(companionAds, ad);
                if (companionAds.getRequired() != null) {
                    required = companionAds.getRequired();
                }
                adInfo.put("COMPANIONS", getCompanionViews);
                // Holds the raw value, which can be null here while the local required is NONE.
                adInfo.put("COMPANIONS_REQUIRED", companionAds.getRequired());
                
            }
            
            Linear linear = ad.getLinear();
            if (linear != null) {
                VASTTimeFormat skipTime = null;
                // The Linear's own skip offset takes precedence. The GARVEVO extension's linear
                // skip time is used only when that offset is null or invalid.
                if (!VASTTimeFormat.isNullOrInvalid(linear.getSkipOffset())) {
                    skipTime = linear.getSkipOffset();
                } else {
                    GarvevoExtension garvevoLinearExtensions = ad.getInLine().getGarvevoExtension();
                    if (garvevoLinearExtensions != null) {
                        skipTime = VASTTimeFormat.parse(garvevoLinearExtensions.getLinearSkipTime());
                    }
                }

                if (!VASTTimeFormat.isNullOrInvalid(skipTime)) {
                    // Stored in milliseconds, converted with the linear duration passed as the
                    // second argument.
                    adInfo.put("SKIP_OFFSET", VASTTimeFormat.getTimeInMillis(skipTime, linear.getDuration()));
                }
            }

            if (videoViewListener != null) {
                // Both overloads receive the same start event: first with the companion list and
                // required flag, then with the adInfo map.
                videoViewListener.onLinearAdStarted(adType, getCompanionViews, required);
                videoViewListener.onLinearAdStarted(adType, adInfo);
            }
        }
        
        
        
        /**
         * This and the forwarders below drop the event when no listener is set.
         */
        @Override
        public void onAdStopped(AdType adType) {
            if (videoViewListener != null) {
                videoViewListener.onLinearAdStopped(adType); 
            }
        }
        
        
        @Override
        public void onAdProgressChanged(AdType adType, int currentVideoPosition, int duration) {
            if (videoViewListener != null) {
                videoViewListener.onAdProgressChanged(adType, currentVideoPosition, duration);
            }
        }
        
        @Override
        public void onAdPodStopped(AdType adType) {
            if (videoViewListener != null) {
                videoViewListener.onAdPodStopped(adType);
            }
        }

        @Override
        public void onAdPodStarted(AdType adType, int adCount) {
            if (videoViewListener != null) {
                videoViewListener.onAdPodStarted(adType, adCount);
            }
        }
        
        @Override
        public void onAdPodProgress(AdType adType, int currentAdNumber, int adCount) {
            if (videoViewListener != null) {
                videoViewListener.onAdPodProgress(adType, currentAdNumber, adCount);
            }
        }
        
        @Override
        public void onLinearSkipped(AdType adType) {
            if (videoViewListener != null) {
                videoViewListener.onLinearSkipped(adType);
            }
        }

        @Override
        public void onAdError(AdType adType) {
            if (videoViewListener != null) {
                // Ad errors reach the listener as linear ad errors.
                videoViewListener.onLinearAdError(adType);
            }
        }
    }

    public GarvevoVideoView(Context context) {
        super(context);
        // The context-only constructor has no attributes, so the controller starts with no
        // configuration.
        initialize(context, null);
    }

    public GarvevoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public GarvevoVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Order matters: density and monitors must be set before companions are created, and
     * initController must run before any public method touches the players or controller.
     */
    private void initialize(Context context, AttributeSet attrs) {
        density = new DeviceInformationProvider(context).getScreenDensity();
        monitors = new DeviceMonitors(context);
        BaseVideoConfiguration configuration = null;
        if (attrs != null) {
            // Reads the GarvevoVideoView styleable attributes into a new configuration for the
            // players and controller.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GarvevoVideoView, 0, 0);
            configuration = DeclarativeConfiguration.getNewVideoConfiguration(ta);
        }
        initController(configuration);
    }

    /**
     * A null argument is ignored and keeps the previous configuration. Caching is registered only
     * for GarvevoVideoConfiguration instances with caching active.
     */
    public void setVideoConfiguration(BaseVideoConfiguration video) {
        if (video != null) {
            this.configuration = video;
            adPlayer.setVideoConfiguration(video);
            contentPlayer.setVideoConfiguration(video);
            controller.setVideoConfiguration(video);
            if (video instanceof GarvevoVideoConfiguration && ((GarvevoVideoConfiguration) video).isCachingActive()) {
                VastCachingService.registerForCaching(getContext(), (GarvevoVideoConfiguration) video);
            }
        }
    }

    public BaseVideoConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * May be null; every callback method checks it before forwarding.
     */
    private VideoViewListener videoViewListener;

    public void setVideoViewListener(VideoViewListener listener) {
        this.videoViewListener = listener;
    }

    /**
     * Post-loading view events registration

     * @param listener
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        controller.setOnPreparedListener(listener);
    }

    /**
     * Post-playing view events registration
     * 
     * @param listener
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        controller.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        controller.setOnErrorListener(listener);
    }

    /**
     * The content player is added first and the ad player second, so RelativeLayout draws the ad
     * player on top.
     */
    private void initController(BaseVideoConfiguration baseVideoConfiguration) {

        contentPlayer = new ContentPlayer(getContext(), baseVideoConfiguration);
        addPlayerToViewContainer(contentPlayer);
        contentPlayer.setLoadingView(VideoPlayerProgressView.getDefaultLoadingView(getContext()));

        // Gets a new DeviceMonitors rather than the shared monitors field.
        adPlayer = new AdPlayer(getContext(), baseVideoConfiguration, new DeviceMonitors(getContext()));
        addPlayerToViewContainer(adPlayer);
        adPlayer.setLoadingView(VideoPlayerProgressView.getDefaultLoadingView(getContext()));

        // Created only after both players exist, because it receives them directly.
        controller = new GarvevoVideoController(getContext(), controllerCallback, adPlayer, contentPlayer);

        // With a null configuration from a view without attributes, this call does nothing.
        setVideoConfiguration(baseVideoConfiguration);
    }

    private void addPlayerToViewContainer(View player) {
        // Both players fill the parent and are centered, so they cover the same area.
        LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(player, lParams);
    }

    public void setVideoURI(String uriString) {
        controller.setVideoURI(uriString);
    }

    /**
     * Pauses playback
     */
    public void pause() {
        controller.pause();
    }

    public int getBufferPercentage() {
        // Clamps negative values from the player to zero; for example -1 becomes 0.
        return Math.max(0, contentPlayer.getBufferPercentage());
    }

    public int getCurrentPosition() {
        return Math.max(0, contentPlayer.getCurrentPosition());
    }

    public int getDuration() {
        return Math.max(0, contentPlayer.getDuration());
    }

    public void setMediaController(MediaController controller) {
        // this.controller is the video controller, distinct from the MediaController parameter of
        // the same name.
        contentPlayer.setMediaController(controller, this.controller);
    }

    public void setLoadingView(View loadingView) {
        // A null view is ignored; otherwise both players share the same wrapped loading view.
        if (loadingView != null) {
            View loadingViewElement = VideoPlayerProgressView.getCustomLoadingView(loadingView);
            contentPlayer.setLoadingView(loadingViewElement);
            adPlayer.setLoadingView(loadingViewElement);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Width and height pass through unchanged, so MATCH_PARENT or WRAP_CONTENT arrive as their
        // negative constants, with the origin fixed at 0,0.
        Controller.Dimensions size = new Controller.Dimensions(0, 0, params.width, params.height);
        resetLayout(size);
    }

    private void resetLayout(Controller.Dimensions size) {
        controller.resetOverlays(size);
    }

    protected CompanionView createCompanionView(Companion companion, Ad ad) {

        // Converts companion sizes to pixels; a 300x250 companion at density 2.0 becomes 600x500,
        // and the int cast truncates, so 101 at 1.5 gives 151.
        int width = (int) (companion.getWidth() * density);
        int height = (int) (companion.getHeight() * density);

        CompanionView companionView = new CompanionView(getContext(), monitors, width, height);
        companionView.setResources(companion.getResources());
        companionView.setTrackingEvents(companion.getTrackingEvents());
        companionView.setAdType(companion.getAdType());
        companionView.setCompanionAd(companion);
        companionView.setAd(ad);

        return companionView;
    }

    protected List<CompanionView> createCompanionViews(CompanionAds companionAds, Ad ad) {
        List<CompanionView> companionViews = new ArrayList<CompanionView>();
        // One view per companion, in the order the companions list returns them.
        for (Companion companion : companionAds.getCompanions()) {
            companionViews.add(createCompanionView(companion, ad));
        }
        return companionViews;
    }
}
