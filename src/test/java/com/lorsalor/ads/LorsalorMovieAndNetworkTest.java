/*
 * Drives LorsalorAdView end to end against the MockWebServer from LorsalorTestBase. Each test
 * queues the ad server's JSON answer and then the content that answer points at, because the
 * server hands out answers in queue order. It then creates a view and waits on the listener events
 * the base records. The movie test plays the video through a loopback address and checks both
 * normal completion and a download cut short. The network tests point the network SDK classes'
 * serverUrl fields at the same server, so banner and interstitial HTML also come from the queue.
 * The last test moves the traveller ad with an accelerometer event.
 */
package com.lorsalor.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.inmobi.commons.InMobi;
import com.millennialmedia.android.MMSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Movie ads through the local socket server, network ads through the proxy and the stand-in
 * network SDKs, and the traveller ad, from the LorsalorAdView against the loopback ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class LorsalorMovieAndNetworkTest extends LorsalorTestBase {

	/** The host has Play services. */
	@Implements(GooglePlayServicesUtil.class)
	public static class PlayServicesPresent {
		/**
		 * Robolectric uses this in place of the real check only in a test whose Config names this
		 * class, so code asking for Play services gets SUCCESS there.
		 */
		@Implementation
		public static int isGooglePlayServicesAvailable(Context context) {
			return ConnectionResult.SUCCESS;
		}

		/** The real one needs AndroidX fragments, which the host lacks. */
		@Implementation
		protected static void __staticInitializer__() {
		}
	}

	/**
	 * Builds the LorsalorAdActivity from the intent the ad view last started but runs no lifecycle
	 * step, so a caller can add a sensor between create and resume; unlike startedActivity in the
	 * base, it does not check the intent's target.
	 */
	ActivityController<LorsalorAdActivity> startActivity() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(LorsalorAdActivity.class, i);
	}

	/**
	 * The media view sits two levels down, as the first child of fixView's first child; a
	 * different nesting makes a cast throw ClassCastException.
	 */
	static LorsalorMediaView media(LorsalorAdActivity activity) {
		return (LorsalorMediaView) ((ViewGroup) activity.fixView.getChildAt(0)).getChildAt(0);
	}

	/** The host's player: reads the stream the video view was given. */
	static byte[] play(String uri) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
		// The 3 s read timeout turns a stream that stops sending into a SocketTimeoutException,
		// which the second half of the movie test catches.
		c.setReadTimeout(3000);
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read blocks until bytes arrive and returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void movieStreamsThroughTheSocketServerAndEndsOrFails() throws Exception {
		// A seeded Random gives the same 20000 bytes on every run, so the bytes played back can be
		// compared exactly.
		byte[] movie = new byte[20000];
		new Random(1).nextBytes(movie);
		String answer = json("splashscreen", 0, "movie", server.url("/movie.mp4").toString(), "");
		// Queue order matches request order: the view first asks for the ad JSON, then downloads
		// /movie.mp4.
		server.enqueue(new MockResponse().setBody(answer));
		server.enqueue(new MockResponse().setBody(new Buffer().write(movie)));
		final LorsalorAdView view = adView("slot1", 0);
		waitFor(() -> events.contains("loaded"));
		ActivityController<LorsalorAdActivity> controller = startActivity().setup();
		// Runs the tasks the new activity posts within the next 500 ms of looper time, so the
		// media view is in place before media() looks for it.
		idle(500);
		LorsalorMediaView media = media(controller.get());
		// Waits until the stored ad.movie is the full 20000 bytes long, so play below reads a
		// complete stream.
		waitFor(() -> view.ad.movie.length() == movie.length);
		ShadowVideoView video = shadowOf(media.video);
		// The video view is given a loopback address rather than the /movie.mp4 URL, and reading
		// it must return exactly the served bytes.
		assertTrue(video.getVideoURIString().startsWith("http://127.0.0.1:"));
		assertArrayEquals(movie, play(video.getVideoURIString()));
		// A completion with a null player finishes the activity, which adds "close" after "show".
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(controller.get().isFinishing());
		assertEquals("[loaded, show, close]", events.toString());
		controller.destroy();

		// a fixed movie whose download breaks off after 8000 bytes: the player stalls on the
		// stream and fails, and a fixed ad asks again after 1 s
		events.clear();
		// The same answer with the slot type fixed, so the movie plays inside the view's own mView
		// instead of in an activity.
		server.enqueue(new MockResponse().setBody(answer.replace("splashscreen", "fixed")));
		// Content-Length promises 20000 bytes, but only 8000 are sent before the socket drops, so
		// the stored movie stays short.
		server.enqueue(new MockResponse().setBody(new Buffer().write(movie, 0, 8000)).setHeader("Content-Length", movie.length).setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
		// This no-ads answer serves the view's second request and yields ERR_NO_AD_FOUND.
		server.enqueue(new MockResponse().setBody("{\"nb_ads\":\"0\"}"));
		final LorsalorAdView fixed = adView("slot2", 0);
		waitFor(() -> events.contains("show"));
		idle(500);
		video = shadowOf(fixed.mView.video);
		try {
			// The stream stalls short of its end, so play times out; the catch then reports an IO
			// error to the view the way a media player would.
			play(video.getVideoURIString());
		} catch (java.net.SocketTimeoutException e) {
			video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
		idle(1000);
		// Expected events are loaded and show, then the media-player error, then the no-ad error
		// from asking again.
		waitFor(() -> events.size() == 4);
		assertEquals("[loaded, show, error " + LorsalorAdView.ERR_MEDIAPLAYER + ", error " + LorsalorAdView.ERR_NO_AD_FOUND + "]", events.toString());
	}

	String networkJson(String type, String network) {
		// An html ad with no object URL, naming the network in ad_type and giving an app id; its
		// adstream_uid is as1, from json.
		return json(type, 0, "html", null, ",\"ad_type\":\"" + network + "\",\"external_app_id\":\"app-1\"");
	}

	@Test
	@Config(shadows = PlayServicesPresent.class)
	public void networkBannersAndInterstitialShow() throws Exception {
		// All three SDKs request under /net/ on the same server, so each network's fetch is the
		// next queued answer after the ad JSON.
		AdView.serverUrl = InMobi.serverUrl = MMSDK.serverUrl = server.url("/net/").toString();
		for (String network : new String[] { "admob_direct", "inmobi_direct", "mmedia_direct" }) {
			events.clear();
			server.enqueue(new MockResponse().setBody(networkJson("fixed", network)));
			server.enqueue(new MockResponse().setBody("<b>" + network + "</b>"));
			LorsalorAdView view = adView("slot", 0);
			waitFor(() -> events.contains("show"));
			assertEquals(network, "[loaded, show]", events.toString());
			// Each round takes two requests, so later rounds stay in step: first the ad JSON
			// request, then the network's banner fetch.
			server.takeRequest();
			assertTrue(server.takeRequest().getPath().startsWith("/net/banner?"));
			// The network's banner is the first child of mView's first child, and its first child
			// is the WebView that got the HTML.
			ViewGroup banner = (ViewGroup) ((ViewGroup) view.mView.getChildAt(0)).getChildAt(0);
			assertEquals("<b>" + network + "</b>", shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL().data);
		}

		// full screen: the network's interstitial
		for (String network : new String[] { "inmobi_direct", "mmedia_direct" }) {
			events.clear();
			server.enqueue(new MockResponse().setBody(networkJson("splashscreen", network)));
			server.enqueue(new MockResponse().setBody("<i>" + network + "</i>"));
			adView("slot", 0);
			waitFor(() -> events.contains("show"));
			idle(500);
			// The network shows its full-screen ad in a Dialog, the latest one created.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("<i>" + network + "</i>", shadowOf(web).getLastLoadDataWithBaseURL().data);
			// Dismissing runs the dialog's dismiss listener; idle(0) then runs the posted
			// callbacks that add "close".
			dialog.dismiss();
			idle(0);
			assertEquals(network, "[loaded, show, close]", events.toString());
		}
	}

	@Test
	public void networkFailureAsksAgainWithoutThatAdstream() throws Exception {
		MMSDK.serverUrl = server.url("/net/").toString();
		server.enqueue(new MockResponse().setBody(networkJson("fixed", "mmedia_direct")));
		// A 204 from the network counts as a failure and gives ERR_PROXY_AD.
		server.enqueue(new MockResponse().setResponseCode(204));
		server.enqueue(new MockResponse().setBody("{\"nb_ads\":\"0\"}"));
		adView("slot", 0);
		waitFor(() -> events.size() == 1);
		assertEquals("error " + LorsalorAdView.ERR_PROXY_AD, events.get(0));
		// Advances past the delay before the fixed ad asks again; the no-ads answer then adds the
		// second event.
		idle(1000);
		waitFor(() -> events.size() == 2);
		server.takeRequest();
		server.takeRequest();
		// The first two requests are the ad JSON and the failed network fetch; the third is the
		// new ad request.
		String next = server.takeRequest().getPath();
		// The new request must exclude the failed adstream by its uid, as1, and must carry
		// duid=NotAvailable.
		assertTrue(next, next.startsWith("/mobileReserve?") && next.contains("&ignore_adstreams=as1") && next.contains("&duid=NotAvailable"));
	}

	@Test
	public void travellerMovesWithTheAccelerometer() throws Exception {
		server.enqueue(new MockResponse().setBody(imageJson("traveller", 0, "")));
		server.enqueue(png());
		adView("slot", 0);
		waitFor(() -> events.contains("loaded"));
		// Only create runs here, so the accelerometer is registered in the shadow SensorManager
		// before start and resume.
		ActivityController<LorsalorAdActivity> controller = startActivity().create();
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		controller.start().postCreate(null).resume().visible();
		idle(500);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) media(controller.get()).getLayoutParams();
		// The media view starts with no top margin.
		assertEquals(0, lp.topMargin);
		// An acceleration of 5 on the y axis should push the media view down, raising its top
		// margin above 0.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 5f, 0f }).build());
		waitFor(() -> lp.topMargin > 0);
		controller.pause().stop().destroy();
	}
}
