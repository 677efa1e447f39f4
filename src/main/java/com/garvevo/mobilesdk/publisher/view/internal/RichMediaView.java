package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;
import com.garvevo.mobilesdk.publisher.view.closebutton.CloseButtonFactory;

/**
 * The view of a Garvevo ad: a WebView showing the ad's markup. It tells its {@link AdViewCallback}
 * when the page has loaded or failed, opens the landing page of a click, and on an interstitial
 * places the close button over the ad.
 */
public class RichMediaView extends SimpleAdView implements AdView {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(RichMediaView.class);

    private final Controller.Dimensions defaultDimensions;
    private final BaseAdConfiguration adConfiguration;
    private final Ad ad;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdViewCallback adViewCallback;
    private boolean clickingEnabled = true;
    private boolean expandingEnabled = true;
    private boolean viewable = true;
    private boolean loadReported = false;
    private ViewState viewState = ViewState.LOADING;
    private Button closeButton;

    private int initialContainerOffsetX;
    private int initialContainerOffsetY;
    private int initialContainerWidth;
    private int initialContainerHeight;

    public RichMediaView(Context context, Controller.Dimensions defaultDimensions, BaseAdConfiguration adConfiguration,
                         DeviceMonitors monitors, Ad ad) {
        super(context, monitors);
        this.defaultDimensions = defaultDimensions;
        this.adConfiguration = adConfiguration;
        this.ad = ad;
        if (defaultDimensions != null) {
            initialContainerWidth = defaultDimensions.width;
            initialContainerHeight = defaultDimensions.height;
        }
        initialize();
        setWebViewClient(new AdWebViewClient());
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
        this.viewable = isViewable;
    }

    /**
     * Loads the ad's page: the cached page when the ad has one, its markup otherwise. May be
     * called from any thread.
     */
    @Override
    public void loadContent(int contentDepth) {
        String htmlURI = ad.getHtmlURI();
        if (htmlURI != null) {
            threadSafeLoadUrl(htmlURI);
        } else {
            // A default answer may come without markup; its empty page still loads, so the
            // controller sees the ad and reports the default.
            String snippet = ad.getHtml5Content() != null ? ad.getHtml5Content() : "";
            threadSafeLoadData("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/></head>"
                    + "<body style=\"margin:0;padding:0\">" + snippet + "</body></html>");
        }
    }

    @Override
    public void onAddedToParent(ViewGroup newParent) {
        viewState = ViewState.DEFAULT;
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
            newParent.addView(closeButton);
        }
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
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
        viewState = ViewState.HIDDEN;
        destroy();
    }

    @Override
    public void setHardwareAccelerationEnabled(boolean isEnabled) {
        setLayerType(isEnabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDestroying() {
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
        return adViewCallback != null ? adViewCallback.adViewWillResize(this, properties) : null;
    }

    public void notifyDidResize(BannerResizeProperties properties) {
        if (adViewCallback != null) {
            adViewCallback.adViewDidResize(this, properties);
        }
    }

    // ---- landing pages

    /**
     * Opens the landing page of a click on the ad, unless the app intercepts it: tel:, callto:,
     * mailto: and sms: links open their screens, anything else the browser.
     */
    protected void openLandingPage(final String url) {
        OpenLandingPageListener.NonModalLandingPageHandlerCallback handlerCallback =
                new OpenLandingPageListener.NonModalLandingPageHandlerCallback() {
                };
        if (adViewCallback != null && adViewCallback.shouldInterceptLandingPageOpening(url, handlerCallback)) {
            return;
        }
        if (showNoNetworkDialog()) {
            return;
        }
        LandingPageDetective detective = new LandingPageDetective(adConfiguration.openLandingPagesThroughBrowserAllowed(),
                ad.isOpenLandingPageThroughBrowserEnabled(), offlineTrackingService);
        detective.detectLandingPageAsync(url, new LandingPageDetective.LandingPageDetectiveCallback() {
            @Override
            public void onLandingPage(String landingPage) {
                openOnMainThread(landingPage);
            }

            @Override
            public void onError(String lastUrl) {
                openOnMainThread(lastUrl != null ? lastUrl : url);
            }
        });
    }

    private void openOnMainThread(final String landingPage) {
        mainHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                Context context = getContext();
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
                    adViewCallback.onLeave();
                }
            }
        });
    }

    private class AdWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (clickingEnabled) {
                openLandingPage(url);
            } else {
                LOGGER.d("Clicks are disabled, ignoring " + url);
            }
            // The ad's own page never navigates away.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!loadReported && !isDestroyed && adViewCallback != null) {
                loadReported = true;
                adViewCallback.adViewDidLoad(RichMediaView.this);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (!loadReported && !isDestroyed && adViewCallback != null) {
                loadReported = true;
                adViewCallback.adViewDidFailLoading(RichMediaView.this, new Exception(description + " (" + errorCode + ") " + failingUrl));
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }
    }
}
