package com.garvevo.example;

import android.view.View;

import com.millennialmedia.MMSDK;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.mediation.MediationEventBanner;
import com.smaato.soma.mediation.MediationEventBannerListener;
import com.smaato.soma.mediation.MediationNetworkInfo;

import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.shadows.ShadowLooper;

/**
 * The example's mediated banner: the host's part, as the SOMA SDK would do it. It creates the
 * Millennial adapter by its class name and asks it for a 320x50 banner, served by a loopback
 * stand-in of the Millennial ad server (one HTML ad), then puts the banner on screen.
 */
class MillennialExample {

    static void show(final ExampleActivity activity) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("<html><body>Millennial example ad</body></html>"));
        server.start();
        MMSDK.setAdServerBaseUrl(server.url("/").toString());

        final MediationEventBanner banner = (MediationEventBanner)
                Class.forName("com.smaato.soma.mediation.MillennialMediationBanner").newInstance();
        banner.loadMediationBanner(activity, new MediationEventBannerListener() {
            public void onBannerLoaded(View view) {
                activity.log("millennial banner loaded");
                activity.root.addView(view);
            }
            public void onBannerFailed(ErrorCode errorCode) { activity.log("millennial banner failed " + errorCode); }
            public void onShowMessageOverlay() { activity.log("millennial overlay"); }
        }, new HashMap<String, String>(), new MediationNetworkInfo("example-unit", 320, 50));

        for (int i = 0; i < 500 && !activity.events.toString().contains("millennial"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        server.shutdown();
    }
}
