/*
 * Shows a LorsalorAdView fed by a local MockWebServer. The dispatcher answers the ad call with a
 * one-ad JSON reply whose image and landing URLs point back at the same server. The loader's
 * static server URL is redirected there, and the listener logs each callback into the activity's
 * event list. The method polls until a show event arrives, lets timed work run for half a second,
 * then stops the server.
 */
package com.garvevo.example;

import com.lorsalor.ads.LorsalorAdListener;
import com.lorsalor.ads.LorsalorAdView;
import com.lorsalor.ads.LorsalorIcon;
import com.lorsalor.ads.LorsalorJSONLoader;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.robolectric.shadows.ShadowLooper;

/**
 * The example's Lorsalor banner: a LorsalorAdView in the layout, served by a loopback stand-in
 * of the Lorsalor ad server (one fixed 320x50 image ad).
 */
class LorsalorExample {

    static void show(final ExampleActivity activity) throws Exception {
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The image and destination URLs come from server.url, so they carry the port
                // chosen by start(); dispatch only runs after start, which is why the final server
                // reference can be used here.
                if (request.getPath().startsWith("/mobileServe")) {
                    return new MockResponse().setBody("{\"nb_ads\":\"1\",\"method\":\"serve\",\"slot\":{\"type\":\"fixed\",\"width\":\"320\",\"height\":\"50\"},"
                            + "\"resources\":[],\"results\":[{\"ad_object_type\":\"image\",\"ad_object_url\":\"" + server.url("/banner.png")
                            + "\",\"ad_destination_url\":\"" + server.url("/landing") + "\",\"open_url_detector\":\"^market:.*\"}]}");
                }
                if (request.getPath().equals("/banner.png")) {
                    // Whatever bytes LorsalorIcon.close() returns serve as the banner image; any
                    // other path gets a 404.
                    return new MockResponse().setBody(new Buffer().write(LorsalorIcon.close()));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The field is static, so every reader of LorsalorJSONLoader.serverUrl in the process now
        // uses this server, not only this view.
        LorsalorJSONLoader.serverUrl = server.url("/").toString();

        LorsalorAdView adView = new LorsalorAdView(activity, "example-slot");
        adView.setAdListener(new LorsalorAdListener() {
            public boolean onAdLoaded(LorsalorAdView v) { activity.log("lorsalor loaded"); return true; }
            public void onAdError(LorsalorAdView v, int code) { activity.log("lorsalor error " + code); }
            public void onAdClick(LorsalorAdView v) { activity.log("lorsalor click"); }
            public void onAdShow(LorsalorAdView v) { activity.log("lorsalor show"); }
            public void onAdClose(LorsalorAdView v) { activity.log("lorsalor close"); }
        });
        activity.root.addView(adView);
        // At most 500 rounds of idling plus 10 ms sleeps, about 5 s, so background work can
        // progress between idles; the loop stops early once "lorsalor show" has been logged.
        for (int i = 0; i < 500 && !activity.events.contains("lorsalor show"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        server.shutdown();
    }
}
