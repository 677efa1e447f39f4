package com.garvevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.bridge.mraid.MRAIDBridgeImplementation;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoViewCallback;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaView;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowLooper;

/**
 * The example's rich ad: an MRAID ad in a GarvevoBannerView, served by a loopback stand-in of the
 * ad server. Robolectric's WebView runs no script, so the example plays the page: it calls
 * window.GarvevoBridge as the ad's script would (expand, then close) and prints the last script
 * the SDK injected into the page.
 */
class RichMediaExample {

    static void show(final ExampleActivity activity) throws Exception {
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/adcall")) {
                    return new MockResponse().setBody("{\"deliveryStatus\":\"success\",\"type\":\"mraid\",\"adSnippet\":"
                            + "\"<script>mraid.addEventListener('ready', function () { document.body.innerHTML = 'Tap to expand'; "
                            + "document.body.onclick = function () { mraid.expand(); }; });</script>\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();

        GarvevoBannerView banner = new GarvevoBannerView(activity);
        activity.root.addView(banner, new LinearLayout.LayoutParams(320, 50));
        GenericAdConfiguration configuration = new GenericAdConfiguration("example");
        // The domain and port together send the SDK's ad call to the local server; only a path
        // starting with /adcall gets the ad, and anything else gets a 404.
        configuration.setDomain("127.0.0.1");
        configuration.setPort(server.getPort());
        configuration.setMpID("example-mraid");
        banner.setAdConfiguration(configuration);
        banner.setGarvevoViewCallback(new GarvevoViewCallback() {
            public void onAdSuccess() { activity.log("garvevo rich ad shown"); }
            public void onAdFailure(ErrorCause cause) { activity.log("garvevo failure " + cause); }
            // Suspend and resume are logged as expanded and closed, matching the expand and close
            // calls made below.
            public void onAdSuspend() { activity.log("garvevo ad expanded"); }
            public void onAdResume() { activity.log("garvevo ad closed"); }
        });
        banner.loadAds();

        // About 5 s at most: 500 main-looper idles with 10 ms sleeps between them.
        for (int i = 0; i < 500 && !activity.events.contains("garvevo rich ad shown"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        RichMediaView ad = (RichMediaView) banner.getChild();
        // The bridge steps run only if the banner holds a RichMediaView that is still its direct
        // child; otherwise the server is simply stopped.
        if (ad != null && ad.getParent() == banner) {
            activity.log("page got: " + shadowOf(ad).getLastEvaluatedJavascript());
            MRAIDBridgeImplementation bridge = (MRAIDBridgeImplementation) shadowOf(ad).getJavascriptInterface("GarvevoBridge");
            // This is called directly with properties JSON that sets useCustomClose to false; the
            // looper idle after it runs the posted view changes before the parent and the page's
            // last script are read.
            bridge.expandMRAID2(null, "{\"useCustomClose\":false}");
            ShadowLooper.idleMainLooper();
            // Logs the class of the ad's parent after the expand, which shows where the view now
            // sits.
            activity.log("expanded over " + ((ViewGroup) ad.getParent()).getClass().getSimpleName()
                    + ", page got: " + shadowOf(ad).getLastEvaluatedJavascript());
            bridge.close();
            ShadowLooper.idleMainLooper();
            activity.log("page got: " + shadowOf(ad).getLastEvaluatedJavascript());
        }
        server.shutdown();
    }
}
