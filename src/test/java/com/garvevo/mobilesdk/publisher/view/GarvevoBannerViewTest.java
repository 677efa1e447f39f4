/*
 * Robolectric tests of GarvevoBannerView against the fixture's server, with
 * PageLoadingWebViewShadow completing every page load. The tests cover banners configured from XML
 * and from code, refresh on the served interval with a slide animation, retries after a default
 * answer, the signal variants of the callback, refresh pausing while the banner is not viewable or
 * the screen is off, clicks turned into intents or intercepted by the app, and redirects followed
 * to a landing page. Most tests begin with showBanner, then move the ad timers with advance, and
 * wait for the fetch that follows with waitForEvents or waitUntil.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garvevo.mobilesdk.R;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class GarvevoBannerViewTest extends AdServerFixture {

    /**
     * Attaches the banner to the activity before loading, and returns only after the first
     * "success" has been heard, so the callers' timing starts from a shown ad.
     */
    private GarvevoBannerView showBanner() throws Exception {
        GarvevoBannerView banner = new GarvevoBannerView(activity);
        banner.setAdConfiguration(configuration());
        activity.setContentView(banner);
        banner.setGarvevoViewCallback(callback);
        banner.loadAds();
        waitForEvents("success", 1);
        return banner;
    }

    private static String shownSnippet(GarvevoBannerView banner) {
        // The single child is the ad's RichMediaView. This returns the decoded page that the view
        // last loaded.
        return page((RichMediaView) banner.getChild());
    }

    @Test
    public void bannersFromXmlAndFromCodeShowTheServersAd() throws Exception {
        // Same values as configuration(): "50px" sets the height, and the port comes from the
        // running server.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "50px")
                .addAttribute(R.attr.app_name, "example-app")
                .addAttribute(R.attr.alias, "banner-alias")
                .addAttribute(R.attr.network_id, "1")
                .addAttribute(R.attr.subnetwork_id, "2")
                .addAttribute(R.attr.domain, "127.0.0.1")
                .addAttribute(R.attr.port, String.valueOf(server.getPort()))
                .build();
        GarvevoBannerView fromXml = new GarvevoBannerView(activity, attrs);
        GarvevoBannerView fromCode = new GarvevoBannerView(activity);
        fromCode.setAdConfiguration(configuration());
        LinearLayout root = new LinearLayout(activity);
        root.addView(fromXml);
        root.addView(fromCode);
        activity.setContentView(root);
        for (GarvevoBannerView banner : new GarvevoBannerView[] {fromXml, fromCode}) {
            banner.setGarvevoViewCallback(callback);
            banner.loadAds();
        }
        // Waits for two successes, one from each banner. The order in which they arrive is not
        // checked.
        waitForEvents("success", 2);
        // The XML banner's page still holds the snippet's "#top" anchor.
        assertTrue(shownSnippet(fromXml).contains("#top'>ad-"));
        assertTrue(shownSnippet(fromCode).contains(">ad-"));
        // The "50px" attribute becomes a layout height of 50.
        assertEquals(50, fromXml.getDefaultLayoutParams().height);
    }

    @Test
    public void bannerRefreshesAfterTheIntervalWithTheServersAnimation() throws Exception {
        answer = ad("success", 20, "LEFT_TO_RIGHT");
        GarvevoBannerView banner = showBanner();
        View first = banner.getChild();
        // With a 20 s interval, 19 s is one second short, so no second ad may have arrived yet.
        advance(19);
        assertEquals(1, count("success"));
        // This second reaches the interval, but the refresh fetch runs in the background, so the
        // test waits for the event.
        advance(1);
        waitForEvents("success", 2);
        View second = banner.getChild();
        // The new ad is a new view that takes the old one's place, leaving one child.
        assertNotSame(first, second);
        assertEquals(1, banner.getChildCount());
        // The snippets differ because the served counter gives each fetched ad its own number.
        assertNotEquals(page((RichMediaView) first), shownSnippet(banner));
        // The new ad slid in from the left while the old one slid out.
        assertTrue(shadowOf(second).getAnimations().get(0) instanceof TranslateAnimation);
        assertTrue(shadowOf(first).getAnimations().get(0) instanceof TranslateAnimation);
    }

    /**
     * A "default" delivery status reaches the callback as a failure. The test checks that no retry
     * happens at seconds - 1 and that one happens at seconds. For example, (20, 20) gives no
     * second event at 19 s and one at 20 s.
     */
    private GarvevoBannerView defaultAnswerIsRetriedAfter(int refreshInterval, int seconds) throws Exception {
        answer = ad("default", refreshInterval, "ANIMATION_NONE");
        GarvevoBannerView banner = new GarvevoBannerView(activity);
        banner.setAdConfiguration(configuration());
        activity.setContentView(banner);
        banner.setGarvevoViewCallback(callback);
        banner.loadAds();
        waitForEvents("failure DEFAULT_AD_RECEIVED", 1);
        advance(seconds - 1);
        // Only the first failure may be present at this point.
        assertEquals(1, events.size());
        advance(1);
        waitForEvents("failure DEFAULT_AD_RECEIVED", 2);
        return banner;
    }

    @Test
    public void defaultAnswerFailsAndIsRetriedAfterTheInterval() throws Exception {
        // A default answer has no snippet, so nothing is shown.
        assertNull(defaultAnswerIsRetriedAfter(20, 20).getChild());
    }

    @Test
    public void defaultAnswerWithoutIntervalIsRetriedAfterThirtySeconds() throws Exception {
        // With an interval of 0, the retry is expected after 30 s.
        defaultAnswerIsRetriedAfter(0, 30);
    }

    @Test
    public void signalMethodsHearTheSignalsOfSuccessAndFailure() throws Exception {
        // The snippet text becomes "__signal_code__=42;", so the success should arrive through
        // onAdSuccessWithSignal as [42].
        answer = ad("success", 20, "ANIMATION_NONE").replace("ad-%d", "__signal_code__=42;");
        GarvevoBannerView banner = new GarvevoBannerView(activity);
        banner.setAdConfiguration(configuration());
        activity.setContentView(banner);
        // The plain methods log "plain", which the end of the test requires to be absent. When the
        // signal variants are overridden, only they may be called.
        banner.setGarvevoViewCallback(new GarvevoViewCallback() {
            public void onAdSuccess() {
                events.add("plain");
            }

            public void onAdFailure(com.garvevo.mobilesdk.publisher.ErrorCause cause) {
                events.add("plain");
            }

            @Override
            public void onAdSuccessWithSignal(int[] signals) {
                events.add("success " + java.util.Arrays.toString(signals));
            }

            @Override
            public void onAdFailureWithSignal(com.garvevo.mobilesdk.publisher.ErrorCause cause, int[] signals) {
                events.add("failure " + cause + " " + java.util.Arrays.toString(signals));
            }
        });
        banner.loadAds();
        waitForEvents("success [42]", 1);
        // Turns the status into "default" and the signal into 7. The quoted "success" appears only
        // as the delivery status value.
        answer = answer.replace("\"success\"", "\"default\"").replace("42", "7");
        // Refreshes until the queue, which fetches ahead, serves the new answer. On a busy machine
        // two refreshes' answers can come in one wait.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Each check moves the clock one full interval, so the next refresh is requested.
                advance(20);
                return count("failure DEFAULT_AD_RECEIVED [7]") >= 1;
            }
        });
        assertEquals(0, count("plain"));
    }

    @Test
    public void notViewableOrScreenOffPausesTheRefresh() throws Exception {
        answer = ad("success", 20, "ANIMATION_NONE");
        GarvevoBannerView banner = showBanner();
        // While not viewable, three full intervals pass with no new ad.
        banner.setViewable(false);
        advance(60);
        assertEquals(1, count("success"));
        banner.setViewable(true);
        // Once viewable again, one interval brings the next ad.
        advance(20);
        waitForEvents("success", 2);

        // Screen-off must pause the refresh in the same way, and screen-on must restart it.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        advance(60);
        assertEquals(2, count("success"));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        advance(20);
        waitForEvents("success", 3);
    }

    @Test
    public void clickOpensTheLandingPageUnlessTheAppInterceptsIt() throws Exception {
        GarvevoBannerView banner = showBanner();
        RichMediaView ad = (RichMediaView) banner.getChild();
        WebViewClient client = shadowOf(ad).getWebViewClient();
        // Each click URL is paired with the intent action expected for it. Only tel: maps to
        // ACTION_DIAL, and the rest map to ACTION_VIEW.
        String[][] clicks = {
                {"http://127.0.0.1/landing", Intent.ACTION_VIEW},
                {"tel:0123", Intent.ACTION_DIAL},
                {"mailto:a@example.com", Intent.ACTION_VIEW},
                {"sms:0123", Intent.ACTION_VIEW}};
        for (String[] click : clicks) {
            // A return of true means the ad handles the URL itself and the WebView does not load
            // it.
            assertTrue(client.shouldOverrideUrlLoading(ad, click[0]));
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(activity).peekNextStartedActivity() != null;
                }
            });
            // getNextStartedActivity takes the intent off the queue, so the next round waits for a
            // fresh one.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(click[1], opened.getAction());
            assertEquals(click[0], opened.getDataString());
        }

        // This callback claims every landing page by returning true, so no activity may start.
        banner.setGarvevoViewCallback(new GarvevoViewCallback() {
            public void onAdSuccess() {
            }

            public void onAdFailure(com.garvevo.mobilesdk.publisher.ErrorCause cause) {
            }

            @Override
            public boolean shouldInterceptLandingPageOpening(String url, NonModalLandingPageHandlerCallback cb) {
                events.add("intercepted " + url);
                return true;
            }
        });
        client.shouldOverrideUrlLoading(ad, "tel:0123");
        waitForEvents("intercepted tel:0123", 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Clicks a link that its server redirects to location, and returns the page opened. */
    private String openedAfterRedirect(RichMediaView ad, final String path, final String location) throws Exception {
        // Replaces the ad dispatcher, so from here on only the given path is redirected and every
        // other path gets an empty 200.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals(path) ? new MockResponse().setResponseCode(302)
                        .setHeader("Location", location) : new MockResponse();
            }
        });
        // The click URL points at the server, so it is the SDK that follows the redirect.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, server.url(path).toString());
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void clickRedirectsAreFollowedToTheLandingPage() throws Exception {
        // Adds openLandingPageThroughBrowser set to 0 to the answer before the banner loads it.
        answer = answer.replace("\"type\"", "\"openLandingPageThroughBrowser\":0,\"type\"");
        RichMediaView ad = (RichMediaView) showBanner().getChild();
        // A relative redirect keeps the port.
        assertEquals(server.url("/landing/red-shoes?ref=42").toString(), openedAfterRedirect(ad, "/click", "/landing/red-shoes?ref=42"));

        // A redirect to an app's link ends there: the link opens, and the click is asked for once.
        int asked = server.getRequestCount();
        // The request count is taken around the click: only /app reaches the server, and the
        // market link is opened without being fetched.
        assertEquals("market://details?id=red.shoes", openedAfterRedirect(ad, "/app", "market://details?id=red.shoes"));
        assertEquals(asked + 1, server.getRequestCount());

        // A redirect cycle ends after 20 hops, and the browser gets the last URL reached.
        assertEquals(server.url("/loop").toString(), openedAfterRedirect(ad, "/loop", "/loop"));
    }
}
