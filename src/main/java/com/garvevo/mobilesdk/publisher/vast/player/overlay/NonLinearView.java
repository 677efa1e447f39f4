/*
 * Shows a non-linear ad as an overlay inside the player. The constructor takes the first NonLinear
 * of the Ad's first creative and builds a WebView for its resource, a transparent click layer and
 * a close button, then sizes and places itself for the player. Attaching it to a window reports
 * creativeView, starts the duration clock and loads the resource. pause and resume drive the
 * clock. The closed flag, set by stop, turns later clicks, close taps, clock calls and attaches
 * into no-ops, while the callback hears of clicks, closing and failures.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.R;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.NonLinearConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastReporters;

/**
 * Overlay shown above the content for a non-linear ad. It shows the static resource of the first
 * NonLinear, placed by the NonLinearAds' configuration, and closes itself once the configured
 * duration has passed or its close button is tapped after the dismissible time.
 */
public class NonLinearView extends RelativeLayout {

    /**
     * Used for the load failure, the missing static resource and the end of the duration.
     */
    private static final SDKLogger LOGGER = SDKLogger.getInstance(NonLinearView.class);

    private Ad ad;
    private NonLinearAds nonLinearAds;
    private NonLinear nonLinear;
    private NonLinearConfiguration nonLinearConfig;
    private BaseVideoConfiguration videoConfiguration;
    private NonLinearOverlayCallback callback;
    private OfflineTrackingService offlineTrackingService;
    private WebView resourceView;
    private NonLinearCloseButton closeButton;
    /**
     * Created on the first attach only. Until then pause and resume find it null and do nothing.
     */
    private NonLinearOverlayClock durationClock;
    /**
     * Bound to the main looper, so pause and resume can be called from any thread and still touch
     * the clock on the main thread.
     */
    private Handler uiHandler;
    /**
     * Set only by stop and never reset, so a closed overlay cannot be started again by attaching
     * it a second time.
     */
    private boolean closed = false;

    public NonLinearView(Context context, Ad ad, Controller.Dimensions dimensions, BaseVideoConfiguration videoConfiguration) {
        super(context);
        this.ad = ad;
        this.videoConfiguration = videoConfiguration;
        this.uiHandler = new Handler(context.getMainLooper());
        // The first creative is the NonLinearAds and its first NonLinear is shown, as the
        // provider validated them.
        nonLinearAds = (NonLinearAds) ad.getInLine().getCreatives().get(0);
        nonLinear = nonLinearAds.getNonLinears().get(0);
        // A NonLinearAds without its own configuration gets a default one, so the later reads of
        // placement, margin and duration have an object to read.
        nonLinearConfig = nonLinearAds.getNonLinearConfig() != null ? nonLinearAds.getNonLinearConfig() : new NonLinearConfiguration();
        // This one service carries every click and tracking report that this view sends.
        offlineTrackingService = new OfflineTrackingService(new DeviceMonitors(context).getNetworkMonitor());

        resourceView = new WebView(context);
        resourceView.setBackgroundColor(Color.TRANSPARENT);
        // With this older onReceivedError overload, newer Android versions call it only for errors
        // of the main page, so a failing sub-resource does not end the overlay.
        resourceView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LOGGER.e("Non-linear resource failed to load: " + description);
                fail();
            }
        });
        // Added first, so the click layer and the close button, added later, draw above it and
        // receive touches before it.
        addView(resourceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A transparent layer above the resource takes every tap as a click on the overlay.
        View clickLayer = new View(context);
        clickLayer.setBackgroundColor(Color.TRANSPARENT);
        clickLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onOverlayClicked();
            }
        });
        // The close button is added after this layer, so taps on the button reach the button and
        // not the click handler.
        addView(clickLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeButton = new NonLinearCloseButton(context, nonLinearConfig);
        closeButton.setBackgroundResource(R.drawable.publisher_sdk_close_button_drawable);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setGravity(android.view.Gravity.CENTER);
        // Disabled until its countdown has run out; the button enables itself then.
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Converts 30 dp to pixels and truncates the result: at density 2.0 this gives 60 px, and
        // at 1.5 it gives 45 px.
        int buttonSize = (int) (30 * getResources().getDisplayMetrics().density);
        LayoutParams buttonParams = new LayoutParams(buttonSize, buttonSize);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(closeButton, buttonParams);

        // Sizes the overlay once here. resetLayoutParams can be called again when the player's
        // size changes.
        resetLayoutParams(dimensions);
    }

    public void setNonLinearOverlayCallback(NonLinearOverlayCallback callback) {
        this.callback = callback;
    }

    public Ad getAd() {
        return ad;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onAttachedToWindow runs on every attach. The null check makes creativeView and the clock
        // start happen once, and the closed check keeps a stopped overlay from starting.
        if (durationClock == null && !closed) {
            VastReporters.getTrackingEventReporterForAd(ad, offlineTrackingService)
                    .reportTrackingEvent(nonLinearAds, TrackingEventType.creativeView, null);
            // The duration is read as seconds, so 15 gives a 15000 ms clock. The long literal
            // keeps the product from overflowing an int.
            durationClock = new NonLinearOverlayClock(nonLinearConfig.getDuration() * 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // nothing to show while the overlay is up
                }

                @Override
                public void onFinish() {
                    LOGGER.d("Non-linear duration elapsed.");
                    finish();
                }
            };
            // Started before the resource loads, so load time counts toward the duration.
            durationClock.start();
            try {
                // Any exception here, such as a NullPointerException when there is no static
                // resource, ends the overlay through fail.
                resourceView.loadUrl(nonLinear.getStaticResource().getUri());
            } catch (Exception e) {
                LOGGER.e("Non-linear has no static resource.", e);
                fail();
            }
        }
    }

    /**
     * Pauses the duration clock, for example while the content is paused.
     */
    public void pause() {
        // Posted to the main thread, so the pause takes effect only when the main looper runs it,
        // not at the moment of the call.
        uiHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                if (durationClock != null && !closed) {
                    durationClock.pause();
                }
            }
        });
    }

    /**
     * Resumes the duration clock from where it was paused.
     */
    public void resume() {
        uiHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                if (durationClock != null && !closed) {
                    durationClock.start();
                }
            }
        });
    }

    /**
     * Stops the overlay without reporting anything, for example when the content stops.
     */
    public void stop() {
        // Runs on the caller's thread and tells the callback nothing; finish and fail call it
        // first and then notify.
        closed = true;
        if (durationClock != null) {
            durationClock.stop();
        }
    }

    /**
     * Places the overlay inside a container of the given size. Sizes that are not positive (such
     * as MATCH_PARENT) leave the overlay at its own size without margins.
     */
    public void resetLayoutParams(Controller.Dimensions dimensions) {
        float density = getResources().getDisplayMetrics().density;
        // A NonLinear width of 300 at density 2.0 gives 600 px, and a container 500 px wide then
        // clamps it to 500. A non-positive width becomes MATCH_PARENT, which is -1 and so never
        // exceeds the clamp.
        int width = nonLinear.getWidth() > 0 ? (int) (nonLinear.getWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = nonLinear.getHeight() > 0 ? (int) (nonLinear.getHeight() * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Null dimensions count as a size of 0, which skips both the clamping and the margins.
        int containerWidth = dimensions != null ? dimensions.width : 0;
        int containerHeight = dimensions != null ? dimensions.height : 0;
        // An overlay never grows beyond the player.
        if (containerWidth > 0 && width > containerWidth) {
            width = containerWidth;
        }
        if (containerHeight > 0 && height > containerHeight) {
            height = containerHeight;
        }

        LayoutParams params = new LayoutParams(width, height);
        int percent = nonLinearConfig.getPercentOfMargin();
        // Multiplying before dividing keeps integer precision: a container 1080 px wide with 5
        // percent gives a 54 px margin.
        int horizontalMargin = containerWidth > 0 ? containerWidth * percent / 100 : 0;
        int verticalMargin = containerHeight > 0 ? containerHeight * percent / 100 : 0;
        // BOTTOM and any placement not listed put the overlay at the bottom centre.
        switch (nonLinearConfig.getPlacement()) {
            case TOP:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Each placement sets a margin only on the side it is anchored to.
                params.topMargin = verticalMargin;
                break;
            case LEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = horizontalMargin;
                break;
            case RIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.rightMargin = horizontalMargin;
                break;
            case BOTTOM:
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.bottomMargin = verticalMargin;
                break;
        }
        // These are RelativeLayout.LayoutParams, so the placement rules take effect only when the
        // parent is a RelativeLayout.
        setLayoutParams(params);
    }

    /**
     * Opens nothing itself: it reports the click to the NonLinear's click trackers and then tells
     * the callback.
     */
    private void onOverlayClicked() {
        if (closed) {
            return;
        }
        VastReporters.getNonLinearClickEventReporter(nonLinear, offlineTrackingService).reportClickEvent();
        if (callback != null) {
            callback.onExternalBrowserLaunched(this);
        }
    }

    /**
     * Closed by the user through the close button.
     */
    private void close() {
        if (closed) {
            return;
        }
        // The close event is reported only for the button. When the duration runs out, finish is
        // called directly and no close event is reported.
        VastReporters.getTrackingEventReporterForAd(ad, offlineTrackingService)
                .reportTrackingEvent(nonLinearAds, TrackingEventType.close, null);
        finish();
    }

    private void finish() {
        // Stops first, so the clock is halted and later clicks are ignored by the time onClose
        // runs.
        stop();
        if (callback != null) {
            callback.onClose(this);
        }
    }

    /**
     * Reports no tracking event. It only stops the overlay and tells the callback through
     * onFailed, not onClose.
     */
    private void fail() {
        stop();
        if (callback != null) {
            callback.onFailed(this);
        }
    }
}
