/*
 * A web-backed view that shows one VAST icon over a linear video during its scheduled window.
 * Playback progress arrives through update(). Once progress reaches the icon's offset,
 * loadResource() picks a resource, loads it on the main thread and reports view tracking. Once
 * offset plus duration has passed, or progress equals the linear duration, dismiss() removes the
 * view. The icon appears only after addToParent(), which sizes and places it from the icon's dp
 * size and position. The resourceLoaded and isFinished flags stop repeated loads and removals, and
 * isFinished also blocks any later attach.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.controller.UniqueVideoURLEventReporter;
import com.garvevo.mobilesdk.publisher.vast.internal.CompanionHtmlFactory;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Icon;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.HTMLResource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.IFrameResource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.Resource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastReporters;
import com.garvevo.mobilesdk.publisher.view.internal.SimpleAdView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class IconView extends SimpleAdView implements LinearOverlay {

    /**
     * Shared by all instances; getAndIncrement gives each view its own number, which is used only
     * to tag log lines.
     */
    private static AtomicInteger ID_PROVIDER = new AtomicInteger(0);

    private static final SDKLogger LOGGER = SDKLogger.getInstance(IconView.class);

    private Icon icon;

    private int id;

    /**
     * Set after a resource has been picked and loaded; it keeps update() from loading again and is
     * required before clearIfTemporary() will act.
     */
    private AtomicBoolean resourceLoaded = new AtomicBoolean(false);

    /**
     * Set by dismiss(); once it is true, addToParent() and removeFromParent() do nothing and
     * dismiss() does not run again.
     */
    private AtomicBoolean isFinished = new AtomicBoolean(false);

    private OnIconClickedListener onIconClickedListener;

    private UniqueVideoURLEventReporter urlEventReporter;

    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    public IconView(Context context, Icon newIcon, DeviceMonitors monitors) {
        super(context, monitors);

        // Click and view tracking URLs go through this reporter, which is built over an offline
        // tracking service fed by the device's network monitor.
        OfflineTrackingService offlineTrackingService = new OfflineTrackingService(monitors.getNetworkMonitor());
        urlEventReporter = VastReporters.getUrlEventReporter(offlineTrackingService);

        initialize();
        id = ID_PROVIDER.getAndIncrement();
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWebViewClient(new WebViewClient());
        setBackgroundResource(android.R.color.transparent);

        icon = newIcon;

        LOGGER.d(id + " - IconView created with icon triggered to start at: " + newIcon.getOffset());

        // A tap's ACTION_DOWN passes the click-through to the listener, dismisses the icon if it has
        // no end time, and reports every click tracking URL. Every event is consumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LOGGER.d(id + " - onTouch");
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    // Non-down events are still consumed, so one tap runs the click handling only
                    // once.
                    return true;
                }
                if (onIconClickedListener != null) {
                    onIconClickedListener.onIconClicked(icon.getIconClickThrough());
                }
                clearIfTemporary();

                for (String iconCLickTracking : icon.getIconClickTrackings()) {
                    urlEventReporter.reportEventAsynchronously(iconCLickTracking, "IconClickTracking");
                }
                return true;
            }
        });
        setVisibility(INVISIBLE); // hidden until the resource is loaded
    }

    private void loadResource() {
        // Selection and loading are posted to the main looper so the view work runs on the UI
        // thread, whatever thread update() is called on.
        Handler uiHandler = new Handler(getContext().getMainLooper());
        uiHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                setVisibility(VISIBLE);
                // Keeps the resource with the smallest weight, and the first one seen wins a tie,
                // because it is replaced only when its weight is strictly greater. Example:
                // weights 3, 1, 1 select the second. With no resources, chosenResource stays null
                // and nothing is loaded, but the view is still made visible and tracked.
                Resource chosenResource = null;
                for (Resource resource : icon.getResources()) {
                    if (chosenResource == null) {
                        chosenResource = resource;
                        continue;
                    }

                    if (chosenResource.getWeight() > resource.getWeight()) {
                        chosenResource = resource;
                    }
                }

                // HTML cdata is wrapped into a full page and loaded as data, while static and
                // iframe resources are loaded from their URI; any other resource type loads
                // nothing.
                if (chosenResource instanceof HTMLResource) {
                    // HTML resource
                    String data = CompanionHtmlFactory.buildCompanionHtml(((HTMLResource) chosenResource).getCdata());
                    threadSafeLoadData(data);
                    LOGGER.d(id + " - Loading HTMLResource.");
                } else if (chosenResource instanceof StaticResource) {
                    // STATIC resource
                    threadSafeLoadUrl(((StaticResource) chosenResource).getUri());
                    LOGGER.d(id + " - Loading StaticResource.");
                } else if (chosenResource instanceof IFrameResource) {
                    // IFRAME resource
                    threadSafeLoadUrl(((IFrameResource) chosenResource).getUri());
                    LOGGER.d(id + " - Loading IFrameResource.");
                }
                // Marked as loaded even when no branch matched, so update() never retries the
                // load.
                resourceLoaded.set(true);
                bringToFront(); // otherwise the video will be the one on top...
                // View tracking is reported here, once per load, after the content has been
                // requested.
                reportIconTrackingEvents();
            }
        });

    }

    @Override
    protected void onDestroying() {
        // nothing to be done
    }

    private void reportIconTrackingEvents() {
        for (String iconViewTracking : icon.getIconViewTrackings()) {
            urlEventReporter.reportEventAsynchronously(iconViewTracking, "IconViewTracking");
        }
    }

    @Override
    public void dismiss() {
        // Only the first call removes the view. removeFromParent() must run before isFinished is
        // set, because it checks that flag and would otherwise skip the removal.
        if (!isFinished.get()) {
            LOGGER.d(id + " - dismiss()");
            removeFromParent();
            isFinished.set(true);
        }
    }

    public void addToParent(final RelativeLayout relativeLayout) {

        // A dismissed icon is never attached again.
        if (!isFinished.get()) {
            LOGGER.d(id + " - addToRelativeLayout()");
            Handler uiHandler = new Handler(getContext().getMainLooper());
            uiHandler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // Detaches the view from any earlier parent first, so calling addToParent()
                    // again moves it rather than adding a child that already has a parent, which
                    // Android rejects.
                    removeFromParentOnCurrentThread();

                    // Icon sizes are in dp; multiplying by density and truncating gives pixels.
                    // Example: 20 dp at density 2.75 gives 55 px.
                    int width = (int) (icon.getWidth() * getScreenDensity());
                    int height = (int) (icon.getHeight() * getScreenDensity());

                    RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(
                            width,
                            height);

                    // See where we should position the icon on x axis
                    Icon.IconPosition iconPosition = icon.getIconPosition(icon.getxPosition());
                    // LEFT and RIGHT pin the view to that edge of the parent, plus the icon's
                    // extra horizontal margin. NUMBER reads xPosition as a dp offset from the
                    // left. Any other value logs and returns without adding the view.
                    switch (iconPosition) {
                        case LEFT:
                            iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            iconViewLayoutParams.leftMargin = (int) (icon.getExtraHorizontalMargin() * getScreenDensity());
                            break;
                        case RIGHT:
                            iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            iconViewLayoutParams.rightMargin = (int) (icon.getExtraHorizontalMargin() * getScreenDensity());
                            break;
                        case NUMBER:
                            iconViewLayoutParams.leftMargin = (int) (Integer.parseInt(icon.getxPosition()) * getScreenDensity());
                            break;
                        default:
                            // Invalid
                            LOGGER.d(id + " - Icon's X position has invalid value: " + icon.getxPosition());
                            return;
                    }

                    // See where we should position the icon on y axis
                    iconPosition = icon.getIconPosition(icon.getyPosition());
                    // NUMBER reads yPosition as a dp offset from the top, and BOTTOM and TOP pin
                    // the view to that edge with no margin. Any other value leaves the view
                    // unattached, even when the x position was valid.
                    switch (iconPosition) {
                        case NUMBER:
                            iconViewLayoutParams.topMargin = (int) (Integer.parseInt(icon.getyPosition()) *
                                    getScreenDensity());
                            break;
                        case BOTTOM:
                            iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            break;
                        case TOP:
                            iconViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            break;
                        default:
                            // Invalid
                            LOGGER.d(id + " - Icon's Y position has invalid value: " + icon.getyPosition());
                            return;
                    }

                    // Added with the computed layout params; the view stays INVISIBLE until
                    // loadResource() runs.
                    relativeLayout.addView(IconView.this, iconViewLayoutParams);
                }
            });
        }
    }

    /**
     * Does nothing once the icon is finished; the removal itself is posted to the main looper.
     */
    private void removeFromParent() {
        if (!isFinished.get()) {
            LOGGER.d(id + " - removeFromParent()");
            Handler uiHandler = new Handler(getContext().getMainLooper());
            uiHandler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    removeFromParentOnCurrentThread();
                }
            });
        }
    }

    /**
     * Must run on the UI thread; a view that has no parent is left as it is.
     */
    private void removeFromParentOnCurrentThread() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(IconView.this);
        }
    }

    public void setOnIconClickedListener(OnIconClickedListener listener) {
        onIconClickedListener = listener;
    }

    @Override
    public void update(Bundle updateParams) {
        // Progress is compared directly with the icon's offset and duration, so all of them must
        // use one time unit. A missing key reads as 0.
        long linearProgress = updateParams.getLong("LINEAR_PROGRESS");

        // Example: with offset 5000, the first update at progress 5000 or later requests the load.
        if (!resourceLoaded.get() && linearProgress >= icon.getOffset()) {
            LOGGER.d(id + " - Loading resource for Icon view at time: " + linearProgress);
            loadResource();
        }

        // A duration of Integer.MAX_VALUE means the icon has no end time, so such an icon leaves
        // only at the end of the ad or through clearIfTemporary(). Example: offset 5000 with
        // duration 3000 dismisses the icon at progress 8000 or later.
        if (!isFinished.get() && icon.getDuration() != Integer.MAX_VALUE &&
                linearProgress >= icon.getOffset() + icon.getDuration()) {
            LOGGER.d(id + " - Icon view stopping at time: " + linearProgress);
            dismiss();
        }

        // Requires exact equality; a final update whose progress stops short of LINEAR_DURATION
        // does not trigger this.
        if (linearProgress == updateParams.getLong("LINEAR_DURATION")) {
            // the end of the ad always closes the icon
            LOGGER.d(id + " - Icon view stopping at time: " + linearProgress);
            dismiss();

        }
    }

    /**
     * Called on a tap and by IconPlayer.clearTemporaryOverlays(); an icon that has not loaded yet
     * is left in place.
     */
    public void clearIfTemporary() {
        if (resourceLoaded.get() && icon.getDuration() == Integer.MAX_VALUE) {
            dismiss();
        }
    }
}
