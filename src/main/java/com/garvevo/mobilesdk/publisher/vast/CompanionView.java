/*
 * Shows a VAST companion creative in a web-based ad view with a fixed width and height. Callers
 * set the companion, ad, resources and tracking events before the view is attached. Attaching
 * reports creativeView and loads the lowest-weight resource, and detaching reports close. Static
 * images have their size checked on a background thread, and any mismatch or failure is reported
 * against the ad's inline. Taps on the transparent overlay and links followed inside the page both
 * resolve the landing page asynchronously, then open a phone, mail or browser screen unless the
 * listener takes over.
 */
package com.garvevo.mobilesdk.publisher.vast;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.vast.internal.CompanionHtmlFactory;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.HTMLResource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.IFrameResource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.Resource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastReporters;
import com.garvevo.mobilesdk.publisher.view.internal.ExternalApplications;
import com.garvevo.mobilesdk.publisher.view.internal.LandingPageDetective;
import com.garvevo.mobilesdk.publisher.view.internal.SimpleAdView;
import com.garvevo.mobilesdk.publisher.view.internal.SpecialLinkType;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanionView extends SimpleAdView {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(CompanionView.class);

    /**
     * Set to true when the web view reports that a page has finished loading.
     */
    private boolean isLoaded = false;
    private ArrayList<Resource> resources;
    /**
     * Keyed by event type, so each type holds at most one event.
     */
    private Map<TrackingEventType, TrackingEvent> trackingEvents;
    private Companion companion;
    private Ad ad;
    private String companionClickThrough;
    /**
     * Expected pixel size: it sets the layout params and is the exact size a static image must
     * have to avoid a dimension error.
     */
    private int width;
    private int height;
    private AdType adType;
    private CompanionViewListener companionViewListener;
    private OfflineTrackingService offlineTrackingService;

    /**
     * Creates a Companion View
     *
     */
    public CompanionView(Context context, DeviceMonitors deviceMonitors, int width, int height) {
        super(context, deviceMonitors);
        trackingEvents = new HashMap<>();
        this.width = width;
        this.height = height;
        // Every reporter in this view shares this one service, built from the device's network
        // monitor.
        offlineTrackingService = new OfflineTrackingService(deviceMonitors.getNetworkMonitor());
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // Field initializers run right after super() returns, so companionViewWebClient is already
        // assigned when this line installs it.
        setWebViewClient(companionViewWebClient);
        initialize();
    }

    /**
     * Stores the companion and, only when its click-through URL is non-blank, adds a full-size
     * transparent view on top to catch taps; a click-through of "  " trims to empty and adds no
     * layer.
     */
    public void setCompanionAd(final Companion companion) {
        this.companion = companion;
        this.companionClickThrough = companion.getCompanionClickThrough();
        if (this.companionClickThrough != null && !this.companionClickThrough.trim().isEmpty()) {
            // Add transparent layer to handle click events
            View clickLayer = new View(getContext());
            clickLayer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            addView(clickLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            clickLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the click-through URL first, then reports the click for the companion
                    // passed in.
                    launchLandingPageDetective(companionClickThrough);
                    VastReporters.getCompanionClickEventReporter(companion, offlineTrackingService)
                            .reportClickEvent();
                }
            });
        }
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    /**
     * Needs resources to be set, since it iterates the list; the view calls it from
     * onAttachedToWindow.
     */
    public void loadResource() {
        // Choose which resource to load
        Resource bestFitResource = null;
        for (Resource resource : resources) {
            if (bestFitResource == null) {
                bestFitResource = resource;
            }
            else {
                // A smaller weight takes precedence
                if(bestFitResource.getWeight() > resource.getWeight()) {
                    bestFitResource = resource;
                }
            }
        }

        // Load resource
        if(bestFitResource instanceof HTMLResource) {
            // HTML creatives are wrapped into a full page by the factory before loading, with no
            // size check.
            String html = CompanionHtmlFactory.buildCompanionHtml(
                    ((HTMLResource) bestFitResource).getCdata());
            threadSafeLoadData(html);
        } else if(bestFitResource instanceof StaticResource) {
            String url = ((StaticResource) bestFitResource).getUri();
            // The scheme is the text before the first colon. A URI with no colon has no scheme
            // and is not treated as a file.
            int colonIndex = url.indexOf(":");
            String type = colonIndex < 0 ? "" : url.substring(0, colonIndex);
            if (type.equals("file")) {
                checkDimensionOfOfflineResource((StaticResource) bestFitResource);
            } else {
                checkDimensionOfResource((StaticResource) bestFitResource);
            }
            // The size check runs on its own thread, so the URL loads right away whatever the
            // check later finds.
            threadSafeLoadUrl(((StaticResource) bestFitResource).getUri());
        } else if(bestFitResource instanceof IFrameResource) {
            threadSafeLoadUrl(((IFrameResource) bestFitResource).getUri());
        } else {
            VastReporters.getOfflineErrorReporterForAds(offlineTrackingService)
                    .reportErrorForInline(ad.getInLine(), VastErrorType.COMPANION_RESOURCE_NOT_SUPPORTED_ERROR);
        }
    }

    /**
     * Decodes only the bounds of the local file. Undecodable bounds report not-supported, a size
     * other than width × height reports a dimension error, and any exception, such as a missing
     * file, reports a fetch error.
     */
    private void checkDimensionOfOfflineResource(final StaticResource resource) {
        // Do on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Construct file and input stream to the file
                    String filePath = resource.getUri();
                    // The path part of the URI is the file path, so a "file:" URI becomes a plain
                    // file system path.
                    File f = new File(Uri.parse(filePath).getPath());
                    FileInputStream imageStream = new FileInputStream(f);

                    // Only decode the bounds of the image
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    // Attempt to decode the resource; bounds-only decoding returns no bitmap
                    BitmapFactory.decodeStream(imageStream, null, options);
                    imageStream.close();
                    if (options.outWidth <= 0 || options.outHeight <= 0) {
                        LOGGER.e("Failed to decode resource: " + resource.getUri());
                        VastReporters.getOfflineErrorReporterForAds(offlineTrackingService)
                                .reportErrorForInline(ad.getInLine(), VastErrorType.COMPANION_RESOURCE_NOT_SUPPORTED_ERROR);
                    } else {
                        // Check dimensions of image
                        int bitmapWidth = options.outWidth;
                        int bitmapHeight = options.outHeight;
                        // Both sides must match exactly: with 300 × 250 expected, a 300 × 251
                        // image is reported.
                        if (bitmapWidth != width || bitmapHeight != height) {
                            VastReporters.getOfflineErrorReporterForAds(offlineTrackingService)
                                    .reportErrorForInline(ad.getInLine(), VastErrorType.COMPANION_DIMENSION_ERROR);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.d("Failed to check resource dimension");
                    VastReporters.getOfflineErrorReporterForAds(offlineTrackingService)
                            .reportErrorForInline(ad.getInLine(), VastErrorType.COMPANION_FETCH_ERROR);
                }
            }
        }).start();
    }

    /**
     * Checks the dimension of a static resource by fetching it from the
     * network and decoding it.
     * All network calls are put on a separate thread.
     */
    private void checkDimensionOfResource(final StaticResource staticResource) {
        // Do on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A response that is not successful ends the check without a report; only
                // exceptions reach the fetch-error branch.
                try {
                    // Set up HTTP GET request
                    FollowRedirectHttpRequest httpRequest = new FollowRedirectHttpRequest(staticResource.getUri());

                    // Execute HTTP GET request
                    HttpResponse response = httpRequest.performHttpGet(null);

                    // Validate HTTP success response
                    if (response.isSuccessful()) {
                        // Only decode the bounds of the image
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;

                        // Attempt to decode the response stream; bounds-only decoding returns no bitmap
                        BitmapFactory.decodeStream(response.getResponseInputStream(), null, options);
                        // Bounds-only decoding fills outWidth and outHeight without building a
                        // bitmap, so non-positive values mean the stream could not be read as an
                        // image.
                        if (options.outWidth <= 0 || options.outHeight <= 0) {
                            LOGGER.e("Failed to decode resource: " + staticResource.getUri());
                            VastReporters.getOfflineErrorReporterForAds(offlineTrackingService)
                                    .reportErrorForInline(ad.getInLine(), VastErrorType.COMPANION_RESOURCE_NOT_SUPPORTED_ERROR);
                        } else {
                            // Check dimensions of image
                            int bitmapWidth = options.outWidth;
                            int bitmapHeight = options.outHeight;
                            // Same exact-size rule as the file check.
                            if (bitmapWidth != width || bitmapHeight != height) {
                                VastReporters.getOfflineErrorReporterForAds(offlineTrackingService)
                                        .reportErrorForInline(ad.getInLine(), VastErrorType.COMPANION_DIMENSION_ERROR);
                            }
                        }
                    }
                } catch (Exception e) {
                    LOGGER.d("Failed to check resource dimension");
                    VastReporters.getOfflineErrorReporterForAds(offlineTrackingService)
                            .reportErrorForInline(ad.getInLine(), VastErrorType.COMPANION_FETCH_ERROR);
                }
            }
        }).start();
    }

    /**
     * Replaces all earlier events; when two in the list share a type, the later one is kept.
     */
    public void setTrackingEvents(List<TrackingEvent> trackingEventList) {
        trackingEvents.clear();
        for (TrackingEvent te : trackingEventList) {
            trackingEvents.put(te.getEventType(), te);
        }
    }

    public void setResources(ArrayList<Resource>  resources) {
        // Stores the list as given; loadResource reads it each time the view is attached.
        this.resources = resources;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so re-attaching reports creativeView again and reloads the
        // resource.
        VastReporters.getTrackingEventReporterForAd(ad, offlineTrackingService)
            .reportTrackingEvent(companion, TrackingEventType.creativeView, null);
        loadResource();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reported on every detach, paired with creativeView on attach.
        VastReporters.getTrackingEventReporterForAd(ad, offlineTrackingService)
            .reportTrackingEvent(companion, TrackingEventType.close, null);
    }

    @Override
    protected void onDestroying() {
    }

    private WebViewClient companionViewWebClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any navigation the page starts counts as a companion click: the landing page is
            // opened outside, the click is reported, and returning true keeps the web view from
            // navigating.
            launchLandingPageDetective(url);
            VastReporters.getCompanionClickEventReporter(
                    companion, offlineTrackingService).reportClickEvent();
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LOGGER.e("Companion view loading error: " + description);
            // A load error is logged and then reported as a companion fetch error for the ad's
            // inline.
            VastReporters.getOfflineErrorReporterForAds(offlineTrackingService)
                    .reportErrorForInline(ad.getInLine(), VastErrorType.COMPANION_FETCH_ERROR);
        }

        public void onPageFinished(WebView view, String url) {
            LOGGER.i("Page finished loading URL: " + url);
            isLoaded = true;
        }
    };

    private void launchBrowser(String url) {
        // The default browser opens only when no listener is set or the listener returns false for
        // this URL.
        if (this.companionViewListener == null ||
                !this.companionViewListener
                        .shouldInterceptLandingPageOpening(url)) {
            ExternalApplications.startDefaultBrowser(getContext(), url);
        }
    }

    public void setCompanionViewListener(CompanionViewListener companionViewListener) {
        this.companionViewListener = companionViewListener;
    }

    /**
     * Hands the URL to LandingPageDetective, which works asynchronously and answers through the
     * callback below.
     */
    private void launchLandingPageDetective(final String url) {
        LOGGER.i("Starting loading URL: " + url);

        LandingPageDetective.LandingPageDetectiveCallback callback = new LandingPageDetective
                .LandingPageDetectiveCallback() {

            // Upon finding the landing page, open it in the matching external application or the browser
            public void onLandingPage(String url) {
                // The landing page result is posted to the main looper before any screen is
                // opened.
                Handler mainHandler = new Handler(getContext().getMainLooper());
                // Copied into a final local so the anonymous Runnable can use it.
                final String newUrl = url;
                mainHandler.post(new Runnable() {
                    public void run() {
                        // URLs starting with the TEL or CALLTO prefix open the phone screen and
                        // MAILTO opens the mail screen. Anything else opens the browser, but only
                        // if showNoNetworkDialog returns false.
                        if ((newUrl.startsWith(SpecialLinkType.TEL.getPrefix()) ||
                                newUrl.startsWith(SpecialLinkType.CALLTO.getPrefix()))) {
                            ExternalApplications.openTelScreen(getContext(), newUrl);
                        } else if (newUrl.startsWith(SpecialLinkType.MAILTO.getPrefix())) {
                            ExternalApplications.openMailScreen(getContext(), newUrl);
                        } else {
                            if (!showNoNetworkDialog()) {
                                launchBrowser(newUrl);
                            }
                        }
                    }
                });

            }

            public void onError(String failedUrl) {
                // If there is an error, we just do our best by launching the passed url without
                // redirection
                LOGGER.i("Could not process the URL: " + failedUrl);
                if (!showNoNetworkDialog()) {
                    // Falls back to the URL first passed in, not to failedUrl, and runs on the
                    // callback's thread instead of posting to the main looper.
                    launchBrowser(url);
                }
            }
        };

        LandingPageDetective landingPageDetective = new LandingPageDetective(
                false, null, offlineTrackingService);
        landingPageDetective.detectLandingPageAsync(url, callback);
    }
}
