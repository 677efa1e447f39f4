/*
 * Shared set-up for the Lorsalor tests. Before each test it starts a fresh MockWebServer, points
 * LorsalorJSONLoader.serverUrl at its root and builds a plain host Activity. adView puts a
 * LorsalorAdView into that activity, and its listener appends one string per callback to events.
 * json, imageJson and png build the answers to queue, and waitFor and idle drive the main looper
 * while a test waits for results. Answers must be queued before a view is created, because the
 * view requests at once and the server answers in queue order.
 */
package com.lorsalor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the Lorsalor tests share: a loopback stand-in of the ad server, a host activity holding
 * the LorsalorAdView, and bounded waits.
 */
public abstract class LorsalorTestBase {

	MockWebServer server;
	Activity host;
	/**
	 * One string per callback, in arrival order: "loaded", "show", "click", "close", or "error "
	 * followed by the code.
	 */
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
		// serverUrl is static, so it is set again for every test to reach that test's new server.
		LorsalorJSONLoader.serverUrl = server.url("/").toString();
		// setup takes the host through create, start and resume, so its content view exists for
		// adView.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** Ad server answer for one ad; extra holds more keys of results[0]. */
	String json(String type, int refresh, String objectType, String objectUrl, String extra) {
		// For example, json("fixed", 0, "html", null, "") gives a 320x50 slot of type fixed with
		// no activity_refresh key and one result of type html without ad_object_url; the adstream
		// uid is always as1, and extra is appended inside results[0].
		return "{\"nb_ads\":\"1\",\"method\":\"serve\",\"adstream_uid\":\"as1\",\"slot\":{\"type\":\"" + type + "\",\"width\":\"320\",\"height\":\"50\""
				+ (refresh > 0 ? ",\"activity_refresh\":" + refresh : "") + "},\"resources\":[],\"results\":[{\"ad_object_type\":\"" + objectType + "\""
				+ (objectUrl == null ? "" : ",\"ad_object_url\":\"" + objectUrl + "\"")
				+ ",\"ad_destination_url\":\"http://127.0.0.1/dest\",\"open_url_detector\":\"^market:.*\"" + extra + "}]}";
	}

	String imageJson(String type, int refresh, String extra) {
		// Points the ad at /ad.png, which the caller answers by queueing png() next.
		return json(type, refresh, "image", server.url("/ad.png").toString(), extra);
	}

	MockResponse png() {
		return new MockResponse().setBody(new Buffer().write(LorsalorIcon.close()));
	}

	LorsalorAdView adView(String slot, int flags) {
		// The listener returns true from onAdLoaded; the view is added to the host's content, so
		// it is attached to a window.
		LorsalorAdView v = new LorsalorAdView(host, slot, flags);
		v.setAdListener(new LorsalorAdListener() {
			public boolean onAdLoaded(LorsalorAdView a) { events.add("loaded"); return true; }
			public void onAdError(LorsalorAdView a, int code) { events.add("error " + code); }
			public void onAdClick(LorsalorAdView a) { events.add("click"); }
			public void onAdShow(LorsalorAdView a) { events.add("show"); }
			public void onAdClose(LorsalorAdView a) { events.add("close"); }
		});
		((ViewGroup) host.findViewById(android.R.id.content)).addView(v);
		return v;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 3000 rounds, each running the main-looper tasks due now and then sleeping 10 ms,
		// so about 30 s at most; the final assert fails with "timed out".
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static void idle(long ms) {
		// Moves the paused main looper's clock ms ahead and runs the tasks that fall due; with
		// idle(0), only tasks already due run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the full-screen activity the ad view asked for. */
	LorsalorAdActivity startedActivity() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails unless the view asked for LorsalorAdActivity, then takes that activity through
		// setup.
		assertEquals(LorsalorAdActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(LorsalorAdActivity.class, i).setup().get();
	}

	static LorsalorWebView findWeb(LorsalorAdActivity activity) {
		// Same nesting as media() in the movie test; the web view is the media view's first child.
		ViewGroup media = (ViewGroup) ((ViewGroup) activity.fixView.getChildAt(0)).getChildAt(0);
		return (LorsalorWebView) media.getChildAt(0);
	}

}
