/*
 * Robolectric tests of LorsalorAdView, built on LorsalorTestBase. Each test queues MockWebServer
 * responses, which are served in request order, usually an ad's JSON followed by its image.
 * Listener results build up in `events` as strings and are asserted in order. Time moves in two
 * ways: idle advances the host's timers, while Thread.sleep lets wall-clock work and background
 * requests finish. The tests cover a refreshing banner with a cube turn and pause and resume, a
 * full-screen countdown, an HTML ad's bridge commands, error codes with their retry rules, a movie
 * that fails, and the debug custom-ad mode.
 */
package com.lorsalor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example's LorsalorAdView against a loopback stand-in of the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class LorsalorAdViewTest extends LorsalorTestBase {

	@Test
	public void fixedBannerShowsRefreshesAndOpensItsDestination() throws Exception {
		// Two answer-and-image pairs, one for the first load and one for the 2 s refresh.
		server.enqueue(new MockResponse().setBody(imageJson("fixed", 2, "")));
		server.enqueue(png());
		server.enqueue(new MockResponse().setBody(imageJson("fixed", 2, "")));
		server.enqueue(png());
		LorsalorAdView view = adView("slot1", 0);
		waitFor(() -> events.contains("show"));
		assertEquals("[loaded, show]", events.toString());
		// The first request names slot1 in its query.
		assertTrue(server.takeRequest().getPath().startsWith("/mobileServe?response=mixed&&slot_uid=slot1&resolution="));
		assertEquals(320, view.getLayoutParams().width);
		assertEquals(50, view.getLayoutParams().height);
		// Keeps the first media view so that it can be compared after the refresh.
		LorsalorMediaView first = view.mView;
		idle(500);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertNotNull(((ImageView) first.getChildAt(0)).getDrawable());

		// the second answer replaces the first after the 2 s refresh, turning in as a cube; the app
		// pauses while it is on its way
		idle(2000);
		view.pause();
		// Waits for the two events of the second load.
		waitFor(() -> events.size() == 4);
		assertNotSame(first, view.mView);
		idle(700);
		// After 700 ms the turn has ended: the old face has turned to -90 degrees and the new one
		// faces front.
		assertEquals(-90f, first.getRotationY(), 0f);
		assertEquals(0f, view.mView.getRotationY(), 0f);
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(null, first.getParent());

		// a click opens the destination in the in-app web view
		view.mView.getChildAt(0).performClick();
		LorsalorAdActivity redirect = startedActivity();
		// The redirect activity receives the pattern for URLs that it treats as external.
		assertEquals("^market:.*", redirect.getIntent().getStringExtra("openUrlDetector"));
		WebView web = (WebView) ((ViewGroup) redirect.fixView.getChildAt(0)).getChildAt(0);
		assertEquals("http://127.0.0.1/dest", shadowOf(web).getLastLoadedUrl());
		// The click is the fifth event, after two rounds of loaded and show.
		assertEquals("click", events.get(4));

		// back from the pause, the next refresh comes once, after 1 s
		for (int i = 0; i < 2; i++) {
			// Two answers are queued, so a second, unwanted request would still get a response and
			// show up in the count.
			server.enqueue(new MockResponse().setBody("{\"nb_ads\":\"0\"}"));
		}
		int asked = server.getRequestCount();
		view.resume();
		idle(2100);
		waitFor(() -> server.getRequestCount() > asked);
		// Wall-clock time for any extra request to arrive before the count is checked.
		Thread.sleep(500);
		assertEquals(asked + 1, server.getRequestCount());
	}

	@Test
	public void fullScreenImageCountsDownAndCloses() throws Exception {
		// A full-screen image with a 1 s countdown and no refresh.
		String answer = imageJson("splashscreen", 0, ",\"overlay_countdown\":1");
		server.enqueue(new MockResponse().setBody(answer));
		server.enqueue(png());
		LorsalorAdView view = adView("slot1", 0);
		waitFor(() -> events.contains("loaded"));
		LorsalorAdActivity activity = startedActivity();
		assertEquals("[loaded, show]", events.toString());
		idle(500);
		// The countdown text sits in the second child of the activity's root layout.
		TextView countdown = (TextView) ((ViewGroup) ((ViewGroup) activity.fixView.getChildAt(0)).getChildAt(1)).getChildAt(0);
		assertTrue(countdown.getText().toString().startsWith("Ignore this ad in "));
		// the activity's close window runs on the wall clock, the countdown on the host's
		Thread.sleep(1100);
		idle(1000);
		assertTrue(activity.isFinishing());

		// without auto close the close icon comes at the end of the countdown
		view.setAutoClose(false);
		view.display();
		activity = startedActivity();
		idle(1500);
		assertTrue(!activity.isFinishing());
		ViewGroup media = (ViewGroup) ((ViewGroup) activity.fixView.getChildAt(0)).getChildAt(0);
		// The last child of the media group is the close icon, which appears once the countdown
		// ends.
		media.getChildAt(media.getChildCount() - 1).performClick();
		assertTrue(activity.isFinishing());
		// Each show of the ad ends with a close.
		assertEquals("[loaded, show, close, show, close]", events.toString());
	}

	@Test
	public void htmlAdShowsAndAnswersItsProtocolCalls() throws Exception {
		// An HTML ad with no asset URL, so only one response is queued.
		String answer = json("splashscreen", 0, "html", null, ",\"ad_html\":\"<p>ad</p>\"");
		server.enqueue(new MockResponse().setBody(answer));
		LorsalorAdView view = adView("slot1", 0);
		waitFor(() -> events.contains("loaded"));
		LorsalorAdActivity activity = startedActivity();
		LorsalorWebView web = findWeb(activity);
		assertEquals("<p>ad</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// The test calls onPageFinished itself, because no shadow here completes page loads.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");

		// a page that loads mraid.js tells the bridge object
		((LorsalorMraidImplementation) shadowOf(web).getJavascriptInterface("mraidbridge")).executeNativeCall("forceinit");
		// The forceinit call marks the view as using the MRAID protocol.
		assertTrue(web.hasMraidProtocol);

		// _$welenProtocol.open and close reach the bridge through lorsalor: URLs
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "lorsalor:swOpen(http%3A%2F%2F127.0.0.1%2Fopened)");
		// The open command is percent-decoded into the "redirect" extra, started from the
		// application context, and closes the ad.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://127.0.0.1/opened", open.getStringExtra("redirect"));
		assertTrue(activity.isFinishing());

		view.display();
		activity = startedActivity();
		web = findWeb(activity);
		// Calling loadUrl with a close command also finishes the activity.
		web.loadUrl("lorsalor:swClose()");
		assertTrue(activity.isFinishing());
		assertEquals("[loaded, show, click, close, show, close]", events.toString());
	}

	@Test
	public void errorsReachTheListenerAndRetryAsTheCodeSays() throws Exception {
		// no ad: reported, no retry
		server.enqueue(new MockResponse().setBody("{\"nb_ads\":\"0\"}"));
		// A "no ad" answer is reported once, and 3 s later still only one request has been made.
		adView("slot1", 0);
		waitFor(() -> events.size() == 1);
		idle(3000);
		assertEquals("[error " + LorsalorAdView.ERR_NO_AD_FOUND + "]", events.toString());
		assertEquals(1, server.getRequestCount());

		// an image that fails: retried after 1 s
		events.clear();
		// The image fails with a 404, and the retry gets a fresh answer and image.
		server.enqueue(new MockResponse().setBody(imageJson("fixed", 0, "")));
		server.enqueue(new MockResponse().setResponseCode(404));
		server.enqueue(new MockResponse().setBody(imageJson("fixed", 0, "")));
		server.enqueue(png());
		adView("slot2", 0);
		waitFor(() -> events.size() == 1);
		assertEquals("error " + LorsalorAdView.ERR_LOADING_ASSETS, events.get(0));
		// The retry comes after 1 s of host time.
		idle(1000);
		waitFor(() -> events.contains("show"));

		// broken JSON: the loader maps it to "can't connect"; three retries, then it stops
		events.clear();
		// Five broken answers are queued, though only four should be requested.
		for (int i = 0; i < 5; i++) {
			server.enqueue(new MockResponse().setBody("{nb_ads"));
		}
		int before = server.getRequestCount();
		adView("slot3", 0);
		// Each failure is followed by 1 s, which is the wait before the next retry.
		for (int i = 1; i <= 4; i++) {
			final int n = i;
			waitFor(() -> events.size() == n);
			idle(1000);
		}
		idle(2000);
		Thread.sleep(200);
		// Four requests: the first plus three retries. The extra 2 s and the sleep give any fifth
		// request time to appear.
		assertEquals(4, server.getRequestCount() - before);
		assertEquals(Collections.nCopies(4, "error " + LorsalorAdView.ERR_CANT_CONNECT), events);
	}

	@Test
	public void movieThatFailsBeforeItIsPreparedIsReportedAndRetried() throws Exception {
		// The movie URL points at the server, and the next queued response is a 404 for it.
		server.enqueue(new MockResponse().setBody(json("splashscreen", 0, "movie", server.url("/movie.mp4").toString(), "")));
		server.enqueue(new MockResponse().setResponseCode(404));
		server.enqueue(new MockResponse().setBody("{\"nb_ads\":\"0\"}"));
		adView("slot1", 0);
		waitFor(() -> events.size() == 1);
		assertEquals("error " + LorsalorAdView.ERR_LOADING_ASSETS, events.get(0));
		// retried after 1 s; the next answer has no ad
		idle(1000);
		waitFor(() -> events.size() == 2);
		assertEquals("error " + LorsalorAdView.ERR_NO_AD_FOUND, events.get(1));
		// Three requests in all: the JSON, the movie, and the retried JSON.
		assertEquals(3, server.getRequestCount());
	}

	@Test
	public void debugCustomAdTakesTheSlotAsTheAnswer() throws Exception {
		server.enqueue(png());
		// In DEBUG_CUSTOM_AD mode the slot argument carries the JSON answer itself, so only the
		// image is fetched.
		adView(imageJson("fixed", 0, ""), LorsalorAdView.DEBUG_CUSTOM_AD);
		waitFor(() -> events.contains("show"));
		assertEquals("/ad.png", server.takeRequest().getPath());
		assertEquals(1, server.getRequestCount());
	}
}
