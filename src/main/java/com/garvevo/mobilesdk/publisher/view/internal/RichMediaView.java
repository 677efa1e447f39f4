/*
 * Wraps one ad in a web view and drives its life from the first page load to dismissal.
 * loadContent picks the page, AdWebViewClient marks the bridge ready and reports the first load
 * outcome, and the bridge callbacks move viewState between LOADING, DEFAULT, RESIZED, EXPANDED and
 * HIDDEN. Expanding takes the view out of its parent into a frame over the activity's content, and
 * closeExpand puts it back at its old index with its old params. Resizing is handed to
 * ResizeStrategy, which reads this view's container size, offsets, density and resize params. The
 * bridgeReady flag is cleared whenever another page loads and set again by onPageFinished, which
 * then initializes the UtilityController.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.R;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.publisher.cache.CachedResourceResolver;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.bridge.controllers.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.publisher.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.io.IOUtils;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;
import com.garvevo.mobilesdk.publisher.view.closebutton.CloseButtonFactory;
import com.garvevo.mobilesdk.publisher.view.video.MRAIDVideoPlayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * The view of a Garvevo ad: a WebView showing the ad's markup. It tells its {@link AdViewCallback}
 * when the page has loaded or failed, opens the landing page of a click, and on an interstitial
 * places the close button over the ad.
 * <p>
 * Rich ads (MRAID, ORMMA and Garvevo rich) are shown in a page built from the bridge scripts
 * ({@link GarvevoHtmlBuilder}); every ad gets the bridge object window.GarvevoBridge through its
 * {@link UtilityController}. The view answers the bridge's requests: expand into a full-screen
 * {@link ExpandedFrameLayout}, resize through {@link ResizeStrategy}, close, open, video. Requests
 * from the page's JavaScript thread are handed to the main thread before they touch views.
 */
public class RichMediaView extends SimpleAdView implements AdView, RichMediaViewCallback, Expandable {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(RichMediaView.class);

    /**
     * Only used at construction, to seed the initial container size until the first layout reports
     * one.
     */
    private final Controller.Dimensions defaultDimensions;
    private final BaseAdConfiguration adConfiguration;
    private final Ad ad;
    /**
     * Bound to the main looper; bridge requests and landing-page opening are moved onto it before
     * they touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdViewCallback adViewCallback;
    private boolean clickingEnabled = true;
    private boolean expandingEnabled = true;
    private boolean viewable = true;
    /**
     * Keeps adViewDidLoad and adViewDidFailLoading to at most one call in total, even though later
     * pages (a two-part expand, or the ad's page coming back) also finish loading.
     */
    private boolean loadReported = false;
    /**
     * Stays LOADING until onAddedToParent sets DEFAULT.
     */
    private ViewState viewState = ViewState.LOADING;
    private Button closeButton;

    /**
     * Container left/top and width/height in pixels, taken from the container's last layout that
     * changed. Before that, the size comes from defaultDimensions or stays 0.
     */
    private int initialContainerOffsetX;
    private int initialContainerOffsetY;
    private int initialContainerWidth;
    private int initialContainerHeight;

    private final float screenDensity;
    private final UtilityController utilityController;
    private final ResizeStrategy resizeStrategy;
    /**
     * False until the current page finishes loading. While it is false, setViewable and
     * onSizeChanged send nothing to the page.
     */
    private boolean bridgeReady = false;
    /**
     * Chooses between the transparent close area and the drawn close button in the expanded frame.
     * It is set from the expand properties on each expand, and by the bridge.
     */
    private boolean useCustomClose = false;
    /**
     * Set by the resizer. While viewState is RESIZED, getAdSize reports this size instead of the
     * laid-out one.
     */
    private Controller.Dimensions afterResizeParams;
    /**
     * Set by the resizer and cleared together with afterResizeParams in resetLayout.
     */
    private RelativeLayout.LayoutParams afterAnimationParams;

    /** Set while expanded: the full-screen frame, and where the view came from. */
    private ExpandedFrameLayout expandedFrame;
    /**
     * Lives inside expandedFrame and is forgotten together with it.
     */
    private Button expandedCloseButton;
    /**
     * Parent, index and params are captured by doExpand, so that closeExpand can put the view back
     * where it was.
     */
    private ViewGroup parentBeforeExpand;
    private int indexBeforeExpand;
    private ViewGroup.LayoutParams paramsBeforeExpand;
    /**
     * The ad's own page: the cached URI or the built rich page. closeExpand compares it with the
     * current URL to tell that a two-part expand changed the page. It stays null for plain markup
     * loaded as data.
     */
    private String pageUrl;

    public RichMediaView(Context context, Controller.Dimensions defaultDimensions, BaseAdConfiguration adConfiguration,
                         DeviceMonitors monitors, Ad ad) {
        super(context, monitors);
        this.defaultDimensions = defaultDimensions;
        this.adConfiguration = adConfiguration;
        this.ad = ad;
        // With null dimensions the initial container size stays 0 until onContainerPositionChanged
        // reports one.
        if (defaultDimensions != null) {
            initialContainerWidth = defaultDimensions.width;
            initialContainerHeight = defaultDimensions.height;
        }
        initialize();
        setWebViewClient(new AdWebViewClient());
        screenDensity = getResources().getDisplayMetrics().density;
        // SizeUnitFactory is initialized statically, so each new view sets it again with its own
        // screen density.
        SizeUnitFactory.init(screenDensity);
        // The bridge controller gets the ad type, this view as its callback, the context and the
        // monitors; getJsBridgeInjectionBuilderFactory reads through it.
        utilityController = new UtilityController(ad.getAdType(), this, context, monitors);
        // The resizer keeps this view and reads its sizes, offsets, density and state when it
        // resizes.
        resizeStrategy = new ResizeStrategy(this);
    }

    // ---- AdView

    @Override
    public Ad getAd() {
        return ad;
    }

    @Override
    public AdStatus getAdStatus() {
        return ad.getAdStatus();
    }

    @Override
    public AdAnimation getAdAnimation() {
        return ad.getAnimation();
    }

    @Override
    public Integer getRefreshInterval() {
        return ad.getRefreshInterval();
    }

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public void setClickingEnabled(boolean clickingEnabled) {
        this.clickingEnabled = clickingEnabled;
    }

    @Override
    public void setExpandingEnabled(boolean isEnabled) {
        this.expandingEnabled = isEnabled;
    }

    @Override
    public void setViewable(boolean isViewable) {
        // Only a real change is sent, and only once the bridge is ready. For example, going from
        // true to false injects a change event carrying {viewable:false}.
        boolean changed = this.viewable != isViewable;
        this.viewable = isViewable;
        if (changed && bridgeReady) {
            injectJavaScriptIntoWebView(JavaScriptLibrary.getFireChangeEventJS("{viewable:" + isViewable + "}"));
        }
    }

    /**
     * Loads the ad's page: the cached page when the ad has one, its markup otherwise. May be
     * called from any thread.
     */
    @Override
    public void loadContent(int contentDepth) {
        // Choices in order: a cached page URI first, then the built bridge page for rich types,
        // then plain markup. Only the first two set pageUrl.
        String htmlURI = ad.getHtmlURI();
        if (htmlURI != null) {
            pageUrl = htmlURI;
            threadSafeLoadUrl(htmlURI);
        } else if (isRichAd()) {
            // The page with the bridge scripts, written to a file named after the container.
            try {
                // buildMraidHtml returns the URL of the built page, which becomes pageUrl. Any
                // failure reaches the caller as an IllegalStateException.
                pageUrl = new GarvevoHtmlBuilder(adConfiguration, utilityController).buildMraidHtml(getContext(), ad,
                        contentDepth);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot build the rich media page.", e);
            }
            threadSafeLoadUrl(pageUrl);
        } else {
            // A default answer may come without markup; its empty page still loads, so the
            // controller sees the ad and reports the default.
            String snippet = ad.getHtml5Content() != null ? ad.getHtml5Content() : "";
            // Plain markup is wrapped with a device-width viewport and a zero body margin and
            // padding, so it starts at the view's top-left corner.
            threadSafeLoadData("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head>"
                    + "<body style=\"margin:0;padding:0\">" + snippet + "</body></html>");
        }
    }

    @Override
    public void onAddedToParent(ViewGroup newParent) {
        // This is the only place LOADING turns into DEFAULT.
        viewState = ViewState.DEFAULT;
        // Only interstitials get this button. The null check stops a second call from adding
        // another one.
        if (PlacementType.INTERSTITIAL.equals(adConfiguration.getPlacementType()) && closeButton == null) {
            closeButton = new CloseButtonFactory(adConfiguration.getCloseButtonConfiguration()).getTopRightCloseButton(getContext());
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adViewCallback != null) {
                        adViewCallback.onInterstitialDismiss(RichMediaView.this);
                    }
                }
            });
            // The button goes into the parent, beside the web view rather than inside it;
            // onDestroying removes it from whichever parent holds it.
            newParent.addView(closeButton);
        }
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
        // Called from the container's onLayout when its bounds change, with left/top in the
        // container's parent coordinates and width = right - left, height = bottom - top.
        initialContainerOffsetX = x;
        initialContainerOffsetY = y;
        initialContainerWidth = width;
        initialContainerHeight = height;
    }

    /**
     * Removes the ad and its close button from the screen and releases it.
     */
    @Override
    public void dismiss() {
        // HIDDEN is set first, then any expanded frame is taken off the content so it does not
        // stay over the app, then the superclass destroy runs.
        viewState = ViewState.HIDDEN;
        removeExpandedFrame();
        destroy();
    }

    @Override
    public void setHardwareAccelerationEnabled(boolean isEnabled) {
        // Applies to this view only: the hardware layer when enabled, the software layer
        // otherwise.
        setLayerType(isEnabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDestroying() {
        // Stops the bridge's listeners, then detaches the interstitial close button from whatever
        // parent it was added to.
        utilityController.stopAllListeners();
        if (closeButton != null && closeButton.getParent() instanceof ViewGroup) {
            ((ViewGroup) closeButton.getParent()).removeView(closeButton);
        }
        closeButton = null;
    }

    // ---- state the resizers and the bridge read

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    public boolean isViewable() {
        return viewable;
    }

    public AdType getAdType() {
        return ad.getAdType();
    }

    public BaseAdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public int getInitialContainerWidth() {
        return initialContainerWidth;
    }

    public int getInitialContainerHeight() {
        return initialContainerHeight;
    }

    public int getInitialContainerOffsetX() {
        return initialContainerOffsetX;
    }

    public int getInitialContainerOffsetY() {
        return initialContainerOffsetY;
    }

    public BannerResizeBehavior notifyWillResize(BannerResizeProperties properties) {
        // Asks the app through the view callback; null when no callback is set.
        return adViewCallback != null ? adViewCallback.adViewWillResize(this, properties) : null;
    }

    public void notifyDidResize(BannerResizeProperties properties) {
        if (adViewCallback != null) {
            adViewCallback.adViewDidResize(this, properties);
        }
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    public JSBridgeInjectionBuilderFactory getJsBridgeInjectionBuilderFactory() {
        return utilityController.getJsBridgeInjectionBuilderFactory();
    }

    /**
     * The activity's content frame, over which overlays and the expanded ad are laid.
     */
    public FrameLayout getContainerRootLayout() {
        // Looks up android.R.id.content from the root view. This gives null when the view is in no
        // activity window, which doExpand checks for.
        return (FrameLayout) getRootView().findViewById(android.R.id.content);
    }

    public void setScrollbarsEnabled(boolean enabled) {
        setHorizontalScrollBarEnabled(enabled);
        setVerticalScrollBarEnabled(enabled);
    }

    public void setAfterResizeParams(Controller.Dimensions afterResizeParams) {
        this.afterResizeParams = afterResizeParams;
    }

    public void setAfterAnimationParams(RelativeLayout.LayoutParams afterAnimationParams) {
        this.afterAnimationParams = afterAnimationParams;
    }

    /**
     * Back to the given size, as before any resize.
     */
    public void resetLayout(int width, int height) {
        // Stops any running resize animation and forgets both sets of resize params, so getAdSize
        // goes back to the laid-out size.
        clearAnimation();
        afterResizeParams = null;
        afterAnimationParams = null;
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    /**
     * The ad's size in pixels: the resized size while resized, else its laid-out size, else the
     * container's.
     */
    public Controller.Dimensions getAdSize() {
        // For example, an ad resized to 300×250 while laid out at 320×50 reports 300×250. The
        // offsets are always 0.
        if (afterResizeParams != null && viewState == ViewState.RESIZED) {
            return new Controller.Dimensions(0, 0, afterResizeParams.width, afterResizeParams.height);
        }
        // Before the first layout getWidth() and getHeight() are 0, so the container size from the
        // last layout, or from defaultDimensions, is used instead.
        int width = getWidth() > 0 ? getWidth() : initialContainerWidth;
        int height = getHeight() > 0 ? getHeight() : initialContainerHeight;
        return new Controller.Dimensions(0, 0, width, height);
    }

    /**
     * The largest size the ad can take, in pixels: the content frame, or the screen before the
     * frame is laid out.
     */
    public Controller.Dimensions getMaxSize() {
        ViewGroup content = getContainerRootLayout();
        // The frame is used only when both sides are positive. Before layout it is 0×0, and the
        // display metrics stand in.
        if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
            return new Controller.Dimensions(0, 0, content.getWidth(), content.getHeight());
        }
        return getScreenSize();
    }

    public Controller.Dimensions getScreenSize() {
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Display metrics are already in pixels, so no density conversion is applied.
        return new Controller.Dimensions(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Runs the script in the page on the main thread.
     */
    public void injectJavaScriptIntoWebView(final String js) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The destroyed check runs when the runnable executes, so a script queued before
                // destroy is dropped.
                if (!isDestroyed) {
                    LOGGER.v("inject: " + js);
                    // The null callback means the script's result is discarded.
                    evaluateJavascript(js, null);
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once. Elsewhere it is queued, so callers cannot
        // rely on it having run by the time they return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private boolean isRichAd() {
        AdType type = ad.getAdType();
        // Only these three types get the built page with the bridge scripts. Any other type
        // without a cached URI is loaded as markup.
        return AdType.MRAID.equals(type) || AdType.ORMMA.equals(type) || AdType.GARVEVO_RICH.equals(type);
    }

    private String sizeChange(ViewState state, int width, int height) {
        SizeUnitFactory f = SizeUnitFactory.getInstance();
        // One bridge message carries both the state and the size in pixels, for example EXPANDED
        // at 1080×1920.
        return getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder().appendState(state)
                .appendSize(f.getNewSizeUnit(width, SizeUnitType.PIXEL), f.getNewSizeUnit(height, SizeUnitType.PIXEL))
                .buildInjectionString();
    }

    /**
     * The page of a two-part expand lacks the bridge scripts that the ad's own page loads.
     */
    private void injectBridgeScripts() {
        try {
            // Scripts are read and injected in this order: ormma_bridge, ormma, mraid. A read
            // failure ends the loop, so the later scripts are skipped.
            for (int script : new int[] { R.raw.ormma_bridge, R.raw.ormma, R.raw.mraid }) {
                injectJavaScriptIntoWebView(IOUtils.toString(getResources().openRawResource(script)));
            }
        } catch (IOException e) {
            LOGGER.e("Cannot read the bridge scripts.", e);
        }
    }

    /**
     * Once laid out the page hears the ad's real size, which the container's layout params (e.g.
     * MATCH_PARENT) may not have told. A resized ad's size is told by its resizer.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped before the bridge is ready, after destroy, for a zero side, and while RESIZED.
        if (bridgeReady && !isDestroyed && w > 0 && h > 0 && viewState != ViewState.RESIZED) {
            SizeUnitFactory f = SizeUnitFactory.getInstance();
            injectJavaScriptIntoWebView(getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder()
                    .appendSize(f.getNewSizeUnit(w, SizeUnitType.PIXEL), f.getNewSizeUnit(h, SizeUnitType.PIXEL))
                    .buildInjectionString());
        }
    }

    // ---- RichMediaViewCallback: what the page asks through the bridge

    @Override
    public void close() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Order of checks: an expanded or resized ad first goes back to default. Only
                // otherwise does an interstitial ask to be dismissed, or a default
                // non-interstitial ad hide. A non-interstitial ad that is LOADING or HIDDEN
                // ignores close.
                if (viewState == ViewState.EXPANDED) {
                    closeExpand();
                } else if (viewState == ViewState.RESIZED) {
                    resizeStrategy.closeResize();
                } else if (PlacementType.INTERSTITIAL.equals(adConfiguration.getPlacementType())) {
                    if (adViewCallback != null) {
                        adViewCallback.onInterstitialDismiss(RichMediaView.this);
                    }
                } else if (viewState == ViewState.DEFAULT) {
                    hide();
                }
            }
        });
    }

    @Override
    public void resizeMRAID2(final ResizeProperties properties) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An expanded ad answers with an error event for the resize action and keeps its
                // state.
                if (viewState == ViewState.EXPANDED) {
                    injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Cannot resize an expanded ad.", "resize"));
                    return;
                }
                resizeStrategy.resize(getAdType(), properties);
            }
        });
    }

    /**
     * ORMMA asks for a size in pixels; it is applied in place.
     */
    @Override
    public void resizeORMMA(int width, int height) {
        // Only width and height are set on the properties.
        final ResizeProperties properties = new ResizeProperties();
        properties.setWidth(width);
        properties.setHeight(height);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // GARVEVO_SIMPLE ads keep their own type for the resizer; every other type is
                // resized with the ORMMA rules.
                resizeStrategy.resize(AdType.GARVEVO_SIMPLE.equals(getAdType()) ? AdType.GARVEVO_SIMPLE : AdType.ORMMA,
                        properties);
            }
        });
    }

    @Override
    public void open(final String url) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Goes through the same interception and landing-page detection as a click in the
                // page.
                openLandingPage(url);
            }
        });
    }

    @Override
    public void onError(String desc) {
        LOGGER.w("Rich media error: " + desc);
    }

    @Override
    public void show() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Order: visible, then DEFAULT state, then the page hears DEFAULT, then the app
                // hears it.
                setVisibility(View.VISIBLE);
                viewState = ViewState.DEFAULT;
                injectJavaScriptIntoWebView(getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder()
                        .appendState(ViewState.DEFAULT).buildInjectionString());
                if (adViewCallback != null) {
                    adViewCallback.adViewDidShow(RichMediaView.this);
                }
            }
        });
    }

    @Override
    public void hide() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE rather than GONE, so the view keeps its space in the layout.
                setVisibility(View.INVISIBLE);
                viewState = ViewState.HIDDEN;
                injectJavaScriptIntoWebView(getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder()
                        .appendState(ViewState.HIDDEN).buildInjectionString());
                if (adViewCallback != null) {
                    adViewCallback.adViewDidHide(RichMediaView.this);
                }
            }
        });
    }

    /**
     * Lays the ad over the whole content frame with a close button, and loads url into it when one
     * is given (two-part expand). The dimensions are in pixels.
     */
    @Override
    public void expand(final Controller.Dimensions dimensions, final String url, final ExpandProperties expandProps,
            AdType adType) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Refused with an expand error event when expanding is disabled, the ad is already
                // expanded, or the view is destroyed.
                if (!expandingEnabled || viewState == ViewState.EXPANDED || isDestroyed) {
                    injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Cannot expand now.", "expand"));
                    return;
                }
                if (viewState == ViewState.RESIZED) {
                    // A resized ad is first closed back to its default size, then expanded from
                    // there.
                    resizeStrategy.closeResize();
                }
                doExpand(dimensions, url, expandProps);
            }
        });
    }

    private void doExpand(Controller.Dimensions dimensions, String url, ExpandProperties expandProps) {
        FrameLayout content = getContainerRootLayout();
        // Without a content frame nothing changes and the page gets an error event.
        if (content == null) {
            injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("No window to expand in.", "expand"));
            return;
        }
        // Parent, params and index are read before removal, because after removeView indexOfChild
        // would return -1. The index is -1 only when there is no parent.
        parentBeforeExpand = (ViewGroup) getParent();
        paramsBeforeExpand = getLayoutParams();
        indexBeforeExpand = parentBeforeExpand != null ? parentBeforeExpand.indexOfChild(this) : -1;
        if (parentBeforeExpand != null) {
            // The view has to leave its parent before the frame can take it, since Android's
            // addView throws for a child that already has one.
            parentBeforeExpand.removeView(this);
        }

        expandedFrame = new ExpandedFrameLayout(getContext());
        // Black unless the ad sets a color. An opacity then replaces the alpha, but only when a
        // color is set; for example, 0.5 gives (int)(127.5) = 127.
        int background = Color.BLACK;
        if (expandProps != null && expandProps.isBackgorundColorSet()) {
            background = expandProps.getBackgroundColor();
            if (expandProps.isBackgroundOpacitySet()) {
                background = Color.argb((int) (expandProps.getBackgroundOpacity() * 255), Color.red(background),
                        Color.green(background), Color.blue(background));
            }
        }
        expandedFrame.setBackgroundColor(background);
        // A non-positive side fills the frame, and the ad is centered. For example, 300×0 becomes
        // 300 pixels wide and full height.
        int width = dimensions.width > 0 ? dimensions.width : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = dimensions.height > 0 ? dimensions.height : ViewGroup.LayoutParams.MATCH_PARENT;
        expandedFrame.addView(this, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

        useCustomClose = expandProps != null && expandProps.useCustomClose();
        // Added after the ad, so the FrameLayout draws the close control on top of it.
        addExpandedCloseButton();
        content.addView(expandedFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Set before the size message; closeExpand checks this state to decide whether there is
        // anything to undo.
        viewState = ViewState.EXPANDED;
        if (url != null && url.length() > 0) {
            // The new page gets the bridge once loaded, as the ad's own page does.
            bridgeReady = false;
            loadUrl(url);
        }
        Controller.Dimensions max = getMaxSize();
        // The page hears the requested size, with the max size used for any side not requested.
        // For example, 0×480 in a 1080×1920 frame reports 1080×480.
        injectJavaScriptIntoWebView(sizeChange(ViewState.EXPANDED, dimensions.width > 0 ? dimensions.width : max.width,
                dimensions.height > 0 ? dimensions.height : max.height));
        if (adViewCallback != null) {
            adViewCallback.adViewDidExpand(this);
        }
    }

    /**
     * With custom close the ad draws its own button; the close area stays, transparent.
     */
    private void addExpandedCloseButton() {
        if (expandedCloseButton != null) {
            // Replaces any earlier control, so a custom-close change while expanded still leaves
            // exactly one.
            expandedFrame.removeView(expandedCloseButton);
        }
        CloseButtonFactory factory = new CloseButtonFactory(adConfiguration.getCloseButtonConfiguration());
        expandedCloseButton = useCustomClose ? factory.getTopRightCloseAreaWithMargins(getContext())
                : factory.getTopRightCloseButton(getContext());
        ViewGroup.LayoutParams lp = expandedCloseButton.getLayoutParams();
        // Keeps the size the factory gave, but pins the control to the top right with FrameLayout
        // params to match its new parent.
        expandedCloseButton.setLayoutParams(new FrameLayout.LayoutParams(lp.width, lp.height, Gravity.TOP | Gravity.RIGHT));
        expandedCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through close(), which calls closeExpand while the ad is expanded.
                close();
            }
        });
        expandedFrame.addView(expandedCloseButton);
    }

    /**
     * Puts the ad back where it was, in the default state and size.
     */
    @Override
    public ViewGroup.LayoutParams closeExpand() {
        // Returns the params the view had on entry: the expanded frame's params when expanded.
        // When not expanded, nothing changes.
        ViewGroup.LayoutParams previous = getLayoutParams();
        if (viewState != ViewState.EXPANDED) {
            return previous;
        }
        // The frame goes first, so the view has no parent when it is added back.
        removeExpandedFrame();
        if (parentBeforeExpand != null) {
            // The saved index is clamped to 0..childCount, because the old parent may have lost
            // children meanwhile. For example, a saved index of 3 with 2 children inserts at 2.
            parentBeforeExpand.addView(this, Math.min(Math.max(indexBeforeExpand, 0), parentBeforeExpand.getChildCount()),
                    paramsBeforeExpand);
        }
        viewState = ViewState.DEFAULT;
        if (pageUrl != null && getUrl() != null && !pageUrl.equals(getUrl())) {
            // A two-part expand showed another page; the ad's own page comes back.
            bridgeReady = false;
            loadUrl(pageUrl);
        }
        // The page hears the saved width or height when positive. MATCH_PARENT or WRAP_CONTENT are
        // negative and fall back to the container size from the last layout.
        int width = paramsBeforeExpand != null && paramsBeforeExpand.width > 0 ? paramsBeforeExpand.width : initialContainerWidth;
        int height = paramsBeforeExpand != null && paramsBeforeExpand.height > 0 ? paramsBeforeExpand.height : initialContainerHeight;
        injectJavaScriptIntoWebView(sizeChange(ViewState.DEFAULT, width, height));
        if (adViewCallback != null) {
            // The app hears of the close after the view is back and the page has been told its
            // size.
            adViewCallback.adViewDidClose(this);
        }
        return previous;
    }

    private void removeExpandedFrame() {
        // Does nothing when not expanded. Otherwise it detaches the view from the frame and the
        // frame from the content root, then forgets both.
        if (expandedFrame != null) {
            expandedFrame.removeView(this);
            ViewParent frameParent = expandedFrame.getParent();
            if (frameParent instanceof ViewGroup) {
                ((ViewGroup) frameParent).removeView(expandedFrame);
            }
            expandedFrame = null;
            expandedCloseButton = null;
        }
    }

    @Override
    public void onOrientationChanged(int newOrientation) throws ResizeException {
        // Only a resized ad with a resized view passes the change on; a ResizeException from that
        // view reaches the caller.
        if (viewState == ViewState.RESIZED && resizeStrategy.getResizedView() != null) {
            resizeStrategy.getResizedView().onOrientationChanged(newOrientation);
        }
    }

    @Override
    public void onUseCustomCloseFired(final boolean useCustomClose) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The flag is stored on the main thread. The close control is rebuilt only while
                // the expanded frame exists, and doExpand sets the flag again from its own
                // properties.
                RichMediaView.this.useCustomClose = useCustomClose;
                if (expandedFrame != null) {
                    addExpandedCloseButton();
                }
            }
        });
    }

    @Override
    public void injectJavaScript(String js) {
        // Routed through the main-thread path and the destroyed check in
        // injectJavaScriptIntoWebView.
        injectJavaScriptIntoWebView(js);
    }

    /**
     * Plays the video full screen over the content frame; the app hears of its start and end.
     */
    @Override
    public void playVideo(final String url, final MRAIDVideoPlayer.VideoPlaybackProperties properties) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failure building or starting the player becomes a playVideo error event
                    // for the page. The app then hears no playback start or finish.
                    MRAIDVideoPlayer player = new MRAIDVideoPlayer(RichMediaView.this, url, adConfiguration);
                    player.setVideoPlaybackProperties(properties);
                    player.startVideo(new MRAIDVideoPlayer.MRAIDVideoPlayerCallback() {
                        @Override
                        public void onClose() {
                            if (adViewCallback != null) {
                                adViewCallback.adViewFinishedVideoPlayback(RichMediaView.this);
                            }
                        }

                        @Override
                        public void onError() {
                            injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Cannot play video.", "playVideo"));
                            // An error during playback first sends the page an error event, then
                            // runs onClose, so the app still hears that playback finished.
                            onClose();
                        }

                        @Override
                        public void onStart() {
                            if (adViewCallback != null) {
                                adViewCallback.adViewStartedVideoPlayback(RichMediaView.this);
                            }
                        }
                    });
                } catch (Exception e) {
                    LOGGER.e("Cannot play video.", e);
                    injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Cannot play video.", "playVideo"));
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    // ---- landing pages

    /**
     * Opens the landing page of a click on the ad, unless the app intercepts it: tel:, callto:,
     * mailto: and sms: links open their screens, anything else the browser.
     */
    protected void openLandingPage(final String url) {
        // The app's hook receives a new empty callback instance with each URL.
        OpenLandingPageListener.NonModalLandingPageHandlerCallback handlerCallback =
                new OpenLandingPageListener.NonModalLandingPageHandlerCallback() {
                };
        // Interception comes first. When the app takes the URL, nothing else happens: no dialog,
        // no detection, no onLeave.
        if (adViewCallback != null && adViewCallback.shouldInterceptLandingPageOpening(url, handlerCallback)) {
            return;
        }
        // When showNoNetworkDialog returns true, the page is not opened.
        if (showNoNetworkDialog()) {
            return;
        }
        // The detective follows the URL asynchronously, given the configuration's and the ad's
        // browser permissions and the offline tracking service.
        LandingPageDetective detective = new LandingPageDetective(adConfiguration.openLandingPagesThroughBrowserAllowed(),
                ad.isOpenLandingPageThroughBrowserEnabled(), offlineTrackingService);
        detective.detectLandingPageAsync(url, new LandingPageDetective.LandingPageDetectiveCallback() {
            @Override
            public void onLandingPage(String landingPage) {
                openOnMainThread(landingPage);
            }

            @Override
            public void onError(String lastUrl) {
                // On failure the last URL reached is opened, or the original click URL when there
                // is none.
                openOnMainThread(lastUrl != null ? lastUrl : url);
            }
        });
    }

    private void openOnMainThread(final String landingPage) {
        // Always posted to the main handler, even from the main thread, so the screen is opened
        // from the main thread.
        mainHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                Context context = getContext();
                // Case-sensitive prefix checks; tel and callto both open the phone screen.
                if (landingPage.startsWith(SpecialLinkType.TEL.getPrefix())
                        || landingPage.startsWith(SpecialLinkType.CALLTO.getPrefix())) {
                    ExternalApplications.openTelScreen(context, landingPage);
                } else if (landingPage.startsWith(SpecialLinkType.MAILTO.getPrefix())) {
                    ExternalApplications.openMailScreen(context, landingPage);
                } else if (landingPage.startsWith(SpecialLinkType.SMS.getPrefix())) {
                    ExternalApplications.openSmsScreen(context, landingPage);
                } else {
                    ExternalApplications.startDefaultBrowser(context, landingPage);
                }
                if (adViewCallback != null) {
                    // The app hears it is being left after the screen or browser has been started.
                    adViewCallback.onLeave();
                }
            }
        });
    }

    /**
     * Installed in the constructor. It turns navigation into landing-page opening, reports the
     * first load outcome, and serves cached resources.
     */
    private class AdWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (clickingEnabled) {
                openLandingPage(url);
            } else {
                // With clicks disabled the navigation is still cancelled; only a log line remains.
                LOGGER.d("Clicks are disabled, ignoring " + url);
            }
            // The ad's own page never navigates away.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload used by newer WebViews delegates to the string-based one,
            // so both follow the same click rules.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs once for each page that loads while bridgeReady is false: the ad's first page,
            // and any page loaded by expand or closeExpand after they clear the flag.
            if (!bridgeReady && !isDestroyed) {
                // The page's scripts are loaded: it gets its state, sizes and the ready event.
                bridgeReady = true;
                // A page that finishes while expanded is the two-part expand page, which gets the
                // bridge scripts injected.
                if (viewState == ViewState.EXPANDED) {
                    injectBridgeScripts();
                }
                if (PlacementType.INTERSTITIAL.equals(adConfiguration.getPlacementType())) {
                    injectJavaScriptIntoWebView(JavaScriptLibrary.getFireChangeEventJS("{placementType:'interstitial'}"));
                }
                // The controller gets the density, the current ad size and this view, once per
                // such page.
                utilityController.init(screenDensity, getAdSize(), RichMediaView.this);
            }
            // Only the first page reports success. Later pages, such as a two-part expand page,
            // stay silent.
            if (!loadReported && !isDestroyed && adViewCallback != null) {
                loadReported = true;
                adViewCallback.adViewDidLoad(RichMediaView.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the first outcome counts, so an error after a successful load, or a second
            // error, is ignored.
            if (!loadReported && !isDestroyed && adViewCallback != null) {
                loadReported = true;
                adViewCallback.adViewDidFailLoading(RichMediaView.this, new Exception(description + " (" + errorCode + ") " + failingUrl));
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failed sub-resources such as images or scripts do not fail the ad; only a main-frame
            // failure does.
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }

        /** A cached ad's page gets its stored copy of each resource that was downloaded with it. */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A resolver is built for each request. Null means there is no cached copy, and the
            // request goes to the network as usual.
            String localPath = new CachedResourceResolver(ad).resolveURL(url);
            if (localPath != null) {
                try {
                    // The content type is guessed from the file name and the encoding is left
                    // null. A file that cannot be opened falls back to the network.
                    return new WebResourceResponse(URLConnection.guessContentTypeFromName(localPath), null,
                            new FileInputStream(localPath));
                } catch (IOException e) {
                    LOGGER.w("Cannot read the cached copy of " + url, e);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    }
}
