/*
 * Resolves the URL an ad click should finally open, either passing it through unchanged or
 * following HTTP redirects in the background. detectLandingPageAsync decides which path applies,
 * then reports the result through LandingPageDetectiveCallback. On the redirect path, a redirect
 * handler rewrites the shared currentURL at each hop, encodes it and optionally records it with
 * the offline tracking service. The callback receives onLandingPage with the last URL reached, or
 * onError with it if the request throws.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.net.Uri;

import com.garvevo.mobilesdk.publisher.adprovider.net.URLValidator;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.CustomRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.threading.SafeAsyncTask;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class LandingPageDetective {

    // ---- STATIC

    private static final SDKLogger LOGGER = SDKLogger.getInstance(LandingPageDetective.class);

    // ---- FIELDS

    private boolean configuratedLandingPagesFlag;
    /**
     * Null means no explicit choice, leaving the decision to configuratedLandingPagesFlag; a
     * non-null value overrides that flag.
     */
    private Boolean openLandingPageThroughBrowser;
    private OfflineTrackingService offlineTrackingService;

    // ---- CTOR

    public LandingPageDetective(boolean configuratedLandingPagesFlag,
                                Boolean openLandingPageThroughBrowser,
                                OfflineTrackingService offlineTrackingService) {
        this.configuratedLandingPagesFlag = configuratedLandingPagesFlag;
        this.openLandingPageThroughBrowser = openLandingPageThroughBrowser;
        this.offlineTrackingService = offlineTrackingService;
    }

    // ---- UTIL METHODS

    public void detectLandingPageAsync(String url, final LandingPageDetectiveCallback callback) {
        // Null with the flag true, or TRUE whatever the flag, returns the URL at once; FALSE, or
        // null with the flag false, follows redirects.
        if ((this.openLandingPageThroughBrowser == null && configuratedLandingPagesFlag) ||
                (this.openLandingPageThroughBrowser != null && this.openLandingPageThroughBrowser)) {
            callback.onLandingPage(url);
        } else {
            SafeAsyncTask<Object, Void>
                    task =
                    new SafeAsyncTask<Object, Void>() {

                        // Last URL reached; the redirect handler updates it at each hop, so both
                        // the success and error callbacks report where the chain stopped.
                        private String currentURL;
                        @Override
                        protected Void doInBackground(Object... parameters) {
                            // Parameters arrive as the URL and then the callback, in the order
                            // passed to execute below.
                            String url = (String) parameters[0];
                            url = getUrlWithSpecialCharactersEncoded(url);
                            LandingPageDetectiveCallback callback = (LandingPageDetectiveCallback) parameters[1];
                            try {
                                currentURL = url;
                                CustomRedirectHttpRequest httpGet = new CustomRedirectHttpRequest(url, new CustomRedirectHttpRequest.RedirectHandler() {
                                    @Override
                                    public String getRedirectUrl(HttpURLConnection connection) {
                                        Map<String, List<String>> headers = connection.getHeaderFields();
                                        List<String> locationHeader = headers.get("Location");
                                        LOGGER.d("isRedirectRequested: has location: " + (locationHeader.size() > 0));
                                        if (locationHeader.size() > 0) {
                                            URLValidator validator = new URLValidator();
                                            // Protocol and authority are read from the previous
                                            // URL before it is overwritten, because a relative
                                            // Location is resolved against them.
                                            String protocol = validator.extractProtocol(currentURL);
                                            String host = Uri.parse(currentURL).getEncodedAuthority();

                                            currentURL = locationHeader.get(0);
                                            if (!validator.isURLAbsolute(currentURL)) {
                                                currentURL = protocol + "://" + host + currentURL;
                                            }
                                            currentURL = getUrlWithSpecialCharactersEncoded(currentURL);
                                            if(offlineTrackingService != null) {
                                                offlineTrackingService.trackURL(currentURL);
                                            }

                                            LOGGER.d("isRedirectRequested: url " + currentURL);

                                            // Special links are accepted even when they are not absolute.
                                            if (validator.isSpecialLink(currentURL)) {
                                                return currentURL;
                                            } else if (validator.isURLAbsolute(currentURL)) {
                                                return currentURL;
                                            }
                                        }
                                        // Null is returned when the Location header is empty or
                                        // the resolved value is neither a special link nor
                                        // absolute.
                                        return null;
                                    }
                                });
                                currentURL = getUrlWithSpecialCharactersEncoded(url);
                                HttpResponse response = httpGet.performHttpGet(null);
                                int statusCode = response.getResponseCode();

                                LOGGER.d("Landing page: " + currentURL + " - HTTP " + statusCode);

                                // currentURL here holds the last value set by the redirect
                                // handler, or the starting URL if the handler never changed it;
                                // the status code is only logged.
                                callback.onLandingPage(currentURL);
                            } catch (Exception e) {
                                LOGGER.w("Landing page detective failed to detect landing page. " +
                                                "currentURL = " + currentURL, e);
                                callback.onError(currentURL);
                            }

                            return null;
                        }
                    };
            task.execute(url, callback);
        }
    }

    /**
     * Percent-encodes only braces, pipe and space, so "a b{c}" becomes "a%20b%7Bc%7D"; the output
     * contains none of these characters, so calling it again on an already encoded URL changes
     * nothing.
     */
    private String getUrlWithSpecialCharactersEncoded(String url) {
        url = url.replace("{", "%7B");
        url = url.replace("}", "%7D");
        url = url.replace("|", "%7C");
        url = url.replace(" ", "%20");
        return url;
    }

    // ---- CALLBACKS

    public interface LandingPageDetectiveCallback {
        /**
         * Receives the last URL reached before the failure.
         */
        void onError(String url);

        void onLandingPage(String url);
    }

}
