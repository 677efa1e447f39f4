// Stand-in for the Millennial Media SDK's inline (banner) ad (not served by any registry).
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * An inline ad placed into a container view. {@link #request} asks the ad server set with
 * {@link MMSDK#setAdServerBaseUrl} on a background thread:
 * {@code GET <base>inline?placement=ID&width=W&height=H&mediator=M}. A 200 answer with a body is
 * the ad's HTML: it is shown in a WebView added to the container, then
 * {@link InlineListener#onRequestSucceeded} is called. 204, an empty body, any other status or an
 * I/O error call {@link InlineListener#onRequestFailed}. Listener calls come on the main thread.
 */
public class InlineAd {

    private final String placementId;
    private final ViewGroup container;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InlineListener listener;

    private InlineAd(String placementId, ViewGroup container) {
        this.placementId = placementId;
        this.container = container;
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
        if (!MMSDK.isInitialized()) {
            throw new MMException("SDK not initialized");
        }
        if (placementId == null || container == null) {
            throw new MMException("placement id and container are required");
        }
        return new InlineAd(placementId, container);
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    public void request(final InlineAdMetadata metadata) {
        // Unlike the SDK's own class, which asks its network's servers, this stub asks only the
        // base URL set on MMSDK, and every request fails through onRequestFailed when none is set.
        final String baseUrl = MMSDK.getAdServerBaseUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (baseUrl == null) {
                        throw new IOException("no ad server set");
                    }
                    AdSize size = metadata == null || metadata.adSize == null ? AdSize.BANNER : metadata.adSize;
                    AppInfo appInfo = MMSDK.getAppInfo();
                    String url = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "inline?placement="
                            + URLEncoder.encode(placementId, "UTF-8") + "&width=" + size.width + "&height=" + size.height
                            + (appInfo != null && appInfo.getMediator() != null
                                    ? "&mediator=" + URLEncoder.encode(appInfo.getMediator(), "UTF-8") : "");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try {
                        int status = connection.getResponseCode();
                        if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                            fail("No fill");
                            return;
                        }
                        if (status != HttpURLConnection.HTTP_OK) {
                            fail("Ad server answered HTTP " + status);
                            return;
                        }
                        String html = read(connection.getInputStream());
                        if (html.trim().isEmpty()) {
                            fail("No fill");
                        } else {
                            succeed(html, size);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    fail("Request failed: " + e.getMessage());
                }
            }
        }, "InlineAd request").start();
    }

    /** Shows the ad in a WebView of the requested size (dp) in the container. */
    private void succeed(final String html, final AdSize size) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(container.getContext());
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                container.removeAllViews();
                float density = container.getResources().getDisplayMetrics().density;
                container.addView(webView, new ViewGroup.LayoutParams(Math.round(size.width * density),
                        Math.round(size.height * density)));
                MMLog.log(android.util.Log.INFO, "inline ad loaded for " + placementId);
                if (listener != null) {
                    listener.onRequestSucceeded(InlineAd.this);
                }
            }
        });
    }

    private void fail(final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MMLog.log(android.util.Log.INFO, "inline ad failed for " + placementId + ": " + reason);
                if (listener != null) {
                    listener.onRequestFailed(InlineAd.this, new MMException(reason));
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** What to request. */
    public static class InlineAdMetadata {

        AdSize adSize;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }
    }

    /** A banner size in dp. */
    public static class AdSize {

        public static final AdSize BANNER = new AdSize(320, 50);

        final int width;
        final int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** What happens to an inline ad. */
    public interface InlineListener {

        void onRequestSucceeded(InlineAd ad);

        void onRequestFailed(InlineAd ad, MMException exception);

        /**
         * Nothing in this stub calls onClicked, onResize, onResized, onExpanded, onCollapsed or
         * onAdLeftApplication, so the click, resize and expand events the SDK reports never arrive
         * here.
         */
        void onClicked(InlineAd ad);

        void onResize(InlineAd ad, int width, int height);

        void onResized(InlineAd ad, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd ad);

        void onCollapsed(InlineAd ad);

        void onAdLeftApplication(InlineAd ad);
    }
}
