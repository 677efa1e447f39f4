/*
 * Receives display commands from ad JavaScript (custom close, resize, open links and maps, play
 * audio and video, expand, close, hide, show) and forwards them to a RichMediaViewCallback after
 * logging. Tel, callto and sms links go to the phone or SMS apps, and other links are checked
 * first. For expand it parses the properties JSON and scales the size to pixels with the density
 * read at construction. It reports the display rotation in degrees. When registered through
 * startConfigurationListener, it pushes orientation and sizes back into the page as injected
 * JavaScript until stopConfigurationListener removes the listener.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.bridge.json.ObjectMapper;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.monitors.OrientationChangeMonitor;
import com.garvevo.mobilesdk.publisher.view.internal.ExternalApplications;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaView;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;
import com.garvevo.mobilesdk.publisher.view.internal.SpecialLinkType;
import com.garvevo.mobilesdk.publisher.view.video.MRAIDVideoPlayer;

public class DisplayController extends Controller {

	/**
	 * Kept so getOrientation reads the current rotation on each call instead of a value fixed at
	 * construction.
	 */
	private WindowManager mWindowManager;
	private float mDensity;
	private static final SDKLogger log = SDKLogger.getInstance(DisplayController.class);
    private DeviceMonitors monitors;
    private RichMediaViewCallback richMediaViewCallback;

	/**
	 * Density is read once here, so every later scaling in getDeviceDimensions uses this value,
	 * for example 2.0 on a display at twice the baseline density.
	 */
	public DisplayController(RichMediaViewCallback richMediaViewCallback, Context c, DeviceMonitors monitors) {
		super(c);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        this.monitors = monitors;
        this.richMediaViewCallback = richMediaViewCallback;
	}

	public void useCustomClose(boolean useCustomClose) {
		log.d("USE_CUSTOM_CLOSE: " + useCustomClose);
        richMediaViewCallback.onUseCustomCloseFired(useCustomClose);
	}
	
	public void resize(int width, int height)
	{
        log.d("resize: width: " + width + " height: " + height);
        richMediaViewCallback.resizeORMMA(width, height);
	}
	
	/**
	 * url must not be null, since startsWith is called on it. Special link prefixes are tested
	 * before the general URL check because tel:, callto: and sms: links do not pass
	 * URLUtil.isValidUrl.
	 */
	public void open(String url, boolean back, boolean forward, boolean refresh) {
		log.d("open: url: " + url + " back: " + back + " forward: " + forward + " refresh: " + refresh);
		if (url.startsWith(SpecialLinkType.TEL.getPrefix()) || url.startsWith(SpecialLinkType.CALLTO.getPrefix())) {
			ExternalApplications.openTelScreen(mContext, url);
		} else if (url.startsWith(SpecialLinkType.SMS.getPrefix())) {
			ExternalApplications.openSmsScreen(mContext, url);
		} else {
            // Invalid URLs are not opened; they go to onError as a message that repeats all four
            // arguments.
            if (URLUtil.isValidUrl(url)) {
                richMediaViewCallback.open(url);
            } else {
                richMediaViewCallback.onError("Invalid url: open: url: " + url + " back: " + back + " forward: " + forward + " refresh: " + refresh);
            }
        }
    }
	
	/**
	 * Unlike open, passes the url straight to the callback, with no special-link routing and no
	 * validity check.
	 */
	public void openMap(String url, boolean fullscreen)
	{
        log.d("openMap: url: " + url);
        richMediaViewCallback.open(url);
	}

    /**
     * This initializer runs after super(c) returns and before the constructor body, so it receives
     * whatever mContext the Controller constructor set.
     */
    private AudioPlayer mraidAudioPlayer = new AudioPlayer(mContext);

	/**
	 * Only AudioPlaybackException is caught; the ad then receives a JavaScript error event tagged
	 * with the action "playAudio", and any other exception reaches the caller.
	 */
	public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean inline, String startStyle, String stopStyle) {
        try {
            mraidAudioPlayer.playAudio(url, autoPlay, controls, loop, inline, startStyle, stopStyle);
        } catch (AudioPlayer.AudioPlaybackException e) {
            log.e("Cannot play audio.");
            richMediaViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Cannot play audio.", "playAudio"));
        }
	}
	
	/**
	 * position must hold at least four values (x, y, width, height), because the log line reads
	 * indexes 0 to 3 before anything else runs.
	 */
	public void playVideo(String url, boolean audioMuted, boolean autoPlay, boolean controls, boolean loop, int[] position, String startStyle, String stopStyle) {
        log.d("playVideo: url: " + url + " audioMuted: " + audioMuted + " autoPlay: " + autoPlay + " controls: " + controls +
                " loop: " + loop + " x: " + position[0] + " y: " + position[1] + " width: " + position[2] + " height: " + position[3] +
                " startStyle: " + startStyle + " stopStyle: " + stopStyle);

        MRAIDVideoPlayer.VideoPlaybackProperties videoPlaybackProperties = new MRAIDVideoPlayer.VideoPlaybackProperties();
        videoPlaybackProperties.setAudioMuted(audioMuted);
        videoPlaybackProperties.setAutoPlay(autoPlay);
        videoPlaybackProperties.setControls(controls);
        videoPlaybackProperties.setLoop(loop);
        // Only the exact string "exit" sets exit-on-finish; null or any other style leaves it
        // false.
        videoPlaybackProperties.setExitOnFinish("exit".equals(stopStyle));

        richMediaViewCallback.playVideo(url, videoPlaybackProperties);
	}

    /**
     * x and y start at 0 and so are never replaced. A negative width or height (never set) means
     * the whole screen. Any exception, including a parse failure, goes to onError instead of
     * the caller.
     */
    public void expand(String URL, String properties, AdType adType) {
        try {
            ExpandProperties expandProperties = ObjectMapper.mapExpandProperties(properties);
            // For example, width 300 and height 250 from the properties become 600 by 500 pixels
            // at density 2.0, and x and y stay 0.
            Dimensions d = new Dimensions();
            d.x = 0;
            d.y = 0;
            d.width = expandProperties.getWidth();
            d.height = expandProperties.getHeight();
            richMediaViewCallback.expand(getDeviceDimensions(d), URL, expandProperties, adType);
        } catch (Exception e) {
            richMediaViewCallback.onError("Error in expand: " + e.getMessage());
        }
    }

    /**
     * Scales to pixels first, then replaces a negative position with the view's window position.
     * Scaling keeps the sign (-1 * 2.0 = -2), so a negative size still means the whole screen.
     */
    private Dimensions getDeviceDimensions(Dimensions d) {
        d.width *= mDensity;
        d.height *= mDensity;
        d.x *= mDensity;
        d.y *= mDensity;

        int[] loc = new int[2];
        // Fills loc with the view's top-left corner in its window coordinates, {x, y}, used only
        // when the scaled x or y is negative.
        richMediaViewCallback.getView().getLocationInWindow(loc);


        if (d.x < 0) {
            d.x = loc[0];
        }
        if (d.y < 0) {
            d.y = loc[1];
        }
        return d;
    }

	public void close()
	{
		log.d("close");
        richMediaViewCallback.close();
	}

    public void hide() {
        log.d("hide");
        richMediaViewCallback.hide();
    }

    public void show() {
        log.d("show");
        richMediaViewCallback.show();
    }

	/**
	 * Maps the display rotation to degrees with 90 and 270 swapped: ROTATION_90 gives 270 and
	 * ROTATION_270 gives 90. Any other value leaves -1.
	 */
	public int getOrientation() {
		int orientation = mWindowManager.getDefaultDisplay().getRotation();
		int ret = -1;
		
		switch (orientation) {
        	case Surface.ROTATION_0:
        		ret = 0;
                break;
        	case Surface.ROTATION_90:
        		ret = 270;
        		break;
        	case Surface.ROTATION_180:
        		ret = 180;
        		break;
	        case Surface.ROTATION_270:
	        	ret = 90;
	        	break;
		}
		log.d("getOrientation: " + ret);
		return ret;
	}

    /**
     * Currently stops only the orientation listener.
     */
    public void stopAllListeners() {
        stopConfigurationListener();
    }

    public void stopConfigurationListener() {
        // Any exception, including a NullPointerException when monitors is null, is swallowed, so
        // calling this without an active registration has no visible effect.
        try {
            monitors.getOrientationChangeMonitor().removeListener(orientationChangedListener);
        } catch (Exception e) {
        }
    }

    /**
     * Held in a field so removeListener receives the very instance that registerListener was
     * given.
     */
    private OrientationChangeMonitor.OrientationChangedListener orientationChangedListener = new OrientationChangeMonitor.OrientationChangedListener() {
        @Override
        public void onOrientationChanged(int orientation) {
            DisplayController.this.onOrientationChanged(orientation);
        }
    };

    /**
     * Builds one script that reports the new orientation together with the view's screen size,
     * maximum size and ad size, all as pixel units, and injects it so the page sees them together.
     */
    public void onOrientationChanged(int orientation) {
        // Assumes the callback's view is a RichMediaView; any other view type throws
        // ClassCastException here.
        RichMediaView view = (RichMediaView) richMediaViewCallback.getView();
        JSBridgeInjectionBuilder builder = jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
        SizeUnitFactory factory = SizeUnitFactory.getInstance();
        Dimensions screenSize = view.getScreenSize();
        Dimensions maxSize = view.getMaxSize();
        Dimensions adSize = view.getAdSize();
        String script = builder.appendOrientation(orientation)
                .appendScreenSize(factory.getNewSizeUnit(screenSize.width, SizeUnitType.PIXEL),
                        factory.getNewSizeUnit(screenSize.height, SizeUnitType.PIXEL))
                .appendMaxSize(factory.getNewSizeUnit(maxSize.width, SizeUnitType.PIXEL),
                        factory.getNewSizeUnit(maxSize.height, SizeUnitType.PIXEL))
                .appendSize(factory.getNewSizeUnit(adSize.width, SizeUnitType.PIXEL),
                        factory.getNewSizeUnit(adSize.height, SizeUnitType.PIXEL))
                .buildInjectionString();

        richMediaViewCallback.injectJavaScript(script);
    }

    /**
     * Pairs with stopConfigurationListener; exceptions during registration are swallowed in the
     * same way.
     */
    public void startConfigurationListener() {
        try {
            monitors.getOrientationChangeMonitor().registerListener(orientationChangedListener);
        } catch (Exception e) {
        }
    }
}
