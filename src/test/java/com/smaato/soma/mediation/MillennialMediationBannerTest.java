/*
 * Tests the MillennialMediationBanner adapter through the MediationEventBanner interface, loading
 * it by class name and pointing the Millennial SDK's ad server base URL at a MockWebServer. Each
 * test queues an answer and calls load with a MediationNetworkInfo. awaitServerAnswer then checks
 * the request path and pumps the main looper until a listener event arrives. Further idling shows
 * that no late timeout callback follows, whether the answer was a fill, a no-fill, or came after
 * onInvalidate. Missing parameters must fail at once without any request.
 */
package com.smaato.soma.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.millennialmedia.MMSDK;
import com.smaato.soma.ErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MillennialMediationBannerTest {

    private final List<String> events = new ArrayList<String>();
    /**
     * Set by onBannerLoaded so a test can inspect the view the adapter handed over.
     */
    private View loadedView;
    private MockWebServer server;
    private Activity activity;
    private MediationEventBanner banner;

    /**
     * Records each callback as a string; a failure is stored as "failed " plus the ErrorCode name.
     */
    private final MediationEventBannerListener listener = new MediationEventBannerListener() {
        @Override
        public void onBannerLoaded(View view) {
            loadedView = view;
            events.add("loaded");
        }

        @Override
        public void onBannerFailed(ErrorCode errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onShowMessageOverlay() {
            events.add("overlay");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port, so each test gets its own server.
        server.start(0);
        MMSDK.setAdServerBaseUrl(server.url("/").toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the host creates the adapter by its class name
        banner = (MediationEventBanner) Class.forName("com.smaato.soma.mediation.MillennialMediationBanner").newInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void load(MediationNetworkInfo info) {
        // Server extras are always empty here; only the MediationNetworkInfo carries the unit id
        // and size.
        banner.loadMediationBanner(activity, listener, Collections.<String, String>emptyMap(), info);
    }

    private void awaitServerAnswer() throws Exception {
        // Waits up to 5 s for the request; with none, takeRequest returns null and getPath throws.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath().startsWith("/inline?placement=unit-1&width="));
        // Pumps for at most about 1 s and stops at the first event; it asserts nothing about
        // events, so a test that expects none still passes through.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void filledAnswerGivesBannerLoadedWithTheAdView() throws Exception {
        server.enqueue(new MockResponse().setBody("<html><body>ad</body></html>"));
        load(new MediationNetworkInfo("unit-1", 300, 250));
        awaitServerAnswer();
        assertEquals("[loaded]", events.toString());
        // The view handed to onBannerLoaded is a ViewGroup whose first child is the WebView
        // showing the answer.
        assertTrue(((ViewGroup) loadedView).getChildAt(0) instanceof WebView);
        // the answer cancelled the timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[loaded]", events.toString());
    }

    @Test
    public void missingParametersGiveConfigurationError() {
        // Both calls, with null info and with an empty unit id, fail before any looper work runs,
        // so the failure is delivered inside load and nothing is requested.
        load(null);
        load(new MediationNetworkInfo("", 320, 50));
        assertEquals("[failed ADAPTER_CONFIGURATION_ERROR, failed ADAPTER_CONFIGURATION_ERROR]", events.toString());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void noFillGivesNetworkNoFillAtOnceAndOnlyOnce() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(204));
        // A size of 0 x 0 is still accepted, and a request is made.
        load(new MediationNetworkInfo("unit-1", 0, 0));
        awaitServerAnswer();
        assertEquals("[failed NETWORK_NO_FILL]", events.toString());
        // Five more seconds pass without a second failure, so the timeout does not report again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[failed NETWORK_NO_FILL]", events.toString());
    }

    @Test
    public void invalidateReleasesTheAdAndItsTimeout() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(204));
        load(new MediationNetworkInfo("unit-1", 320, 50));
        // Invalidation comes right after load, before the answer; the request still reaches the
        // server, but no callback may follow, even after 6 s.
        banner.onInvalidate();
        awaitServerAnswer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[]", events.toString());
        // The field is private, so reflection checks that onInvalidate dropped the ad view.
        java.lang.reflect.Field ad = MillennialMediationBanner.class.getDeclaredField("mMillennialAdView");
        ad.setAccessible(true);
        assertSame(null, ad.get(banner));
    }
}
