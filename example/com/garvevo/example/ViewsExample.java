/*
 * Shows a GarvevoBannerView and a GarvevoInterstitialView fed by a MockWebServer on 127.0.0.1. The
 * static fields carry the server and both views from load to await, so load must run first; if the
 * server fails to start, load leaves server null and await returns at once. await idles until both
 * views report success and logs the text each shows. It then clicks the interstitial's second
 * child, logs whether it went GONE and stops the server.
 */
package com.garvevo.example;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.BaseGarvevoContainer;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;
import com.garvevo.mobilesdk.publisher.view.GarvevoViewCallback;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example's Garvevo banner and interstitial, pointed at a loopback ad server the example
 * starts itself.
 */
class ViewsExample {

    private static MockWebServer server;
    private static GarvevoBannerView banner;
    private static GarvevoInterstitialView interstitial;

    /**
     * Puts a banner and an interstitial on screen, lets the host run until both showed their ads
     * (10 s at most), then closes the interstitial and stops the ad server.
     */
    static void show(final ExampleActivity activity) throws InterruptedException {
        load(activity);
        await(activity);
    }

    private static void load(final ExampleActivity activity) {
        try {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                // Counts requests from both views; dispatch is synchronized because MockWebServer
                // serves connections on their own threads. Each reply therefore gets a distinct
                // number, such as "Example ad 1" and then "Example ad 2".
                private int served;

                @Override
                public synchronized MockResponse dispatch(RecordedRequest request) {
                    served++;
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(
                            "{\"deliveryStatus\":\"success\",\"type\":\"simple\",\"refreshInterval\":30,"
                                    + "\"animationType\":\"LEFT_TO_RIGHT\","
                                    + "\"adSnippet\":\"<a href='http://127.0.0.1/landing'>Example ad " + served + "</a>\"}");
                }
            });
            // Port 0 lets the system pick a free port; configuration() reads it through getPort,
            // so the views are built only after start succeeds.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (Exception e) {
            activity.log("ad server failed to start: " + e);
            try {
                server.shutdown();
            } catch (Exception ignored) {
            }
            server = null;
            return;
        }

        banner = new GarvevoBannerView(activity);
        banner.setAdConfiguration(configuration("example-banner"));
        banner.setGarvevoViewCallback(callback(activity, "banner"));
        activity.root.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        banner.loadAds();

        interstitial = new GarvevoInterstitialView(activity);
        interstitial.setAdConfiguration(configuration("example-interstitial"));
        interstitial.setGarvevoViewCallback(callback(activity, "interstitial"));
        interstitial.loadAds();
    }

    private static void await(ExampleActivity activity) throws InterruptedException {
        if (server == null) {
            return;
        }
        // At most 400 rounds of 25 ms, about 10 s; the loop ends early once both success lines are
        // logged.
        for (int i = 0; i < 400 && !(activity.events.contains("banner: onAdSuccess")
                && activity.events.contains("interstitial: onAdSuccess")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        activity.log("banner shows " + describe(banner));
        activity.log("interstitial shows " + describe(interstitial));
        // After the click, the main looper is idled so posted work runs before the visibility is
        // read.
        if (interstitial.getChildCount() > 1) {
            activity.log("closing the interstitial");
            interstitial.getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.log("interstitial " + (interstitial.getVisibility() == View.GONE ? "closed" : "still open"));
        }
        try {
            server.shutdown();
        } catch (Exception e) {
            activity.log("ad server failed to stop: " + e);
        }
    }

    /**
     * Returns "nothing" without a child. Otherwise it decodes, as Base64, the data the child
     * WebView last loaded, and turns tags into spaces: a snippet like <a href='...'>Example ad
     * 1</a> reduces to "Example ad 1".
     */
    private static String describe(BaseGarvevoContainer container) {
        View child = container.getChild();
        if (child == null) {
            return "nothing";
        }
        String page = new String(android.util.Base64.decode(shadowOf((android.webkit.WebView) child).getLastLoadData().data, 0),
                java.nio.charset.StandardCharsets.UTF_8);
        return child.getClass().getSimpleName() + " " + page.replaceAll("<[^>]*>", " ").trim();
    }

    /**
     * Both views use the same app id, network and subnetwork 1, and the local host and port; only
     * the alias differs between them.
     */
    private static GarvevoAdConfiguration configuration(String alias) {
        GarvevoAdConfiguration configuration = new GarvevoAdConfiguration("example-app");
        configuration.setAlias(alias);
        configuration.setNetworkId(1);
        configuration.setSubnetworkId(1);
        configuration.setDomain("127.0.0.1");
        configuration.setPort(server.getPort());
        return configuration;
    }

    /**
     * The logged strings "banner: onAdSuccess" and "interstitial: onAdSuccess" are the exact ones
     * await waits for.
     */
    private static GarvevoViewCallback callback(final ExampleActivity activity, final String name) {
        return new GarvevoViewCallback() {
            @Override
            public void onAdSuccess() {
                activity.log(name + ": onAdSuccess");
            }

            @Override
            public void onAdFailure(ErrorCause cause) {
                activity.log(name + ": onAdFailure " + cause);
            }
        };
    }
}
