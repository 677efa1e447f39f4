/*
 * Drives a GarvevoVideoView end to end against a local MockWebServer that returns VAST documents
 * by spot type, media bodies and tracking responses, logging every request path in hits and every
 * listener callback in events along with its time. Each test fills config and vast, calls start(),
 * and then acts for the host. prepare() completes a VideoView's media once the view has set its
 * URI, and playTo() moves the playhead. The await helpers idle the main looper between polls so
 * the view's posted work runs. The calls must come in that order, because prepare() waits for the
 * URI that start() or a rolling ad causes the view to set.
 */
package com.garvevo.mobilesdk.publisher.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvevo.mobilesdk.publisher.vast.cache.VastCachingService;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.VastPersistenceClient;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.LinearCountdownView;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.NonLinearView;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.SkipButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Plays a GarvevoVideoView against the loopback VAST, media and tracking stand-in. Robolectric's
 * VideoView and MediaPlayer shadows stand in for the device's decoder: the test prepares the
 * media, moves the playhead and completes playback as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class GarvevoVideoViewTest {

    private MockWebServer server;
    /** VAST answers by spot type (pre_roll, mid_roll, post_roll, overlay); a missing one is a 404. */
    private final Map<String, String> vast = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Every path the server received, in arrival order. The list is synchronized because the
     * dispatcher adds to it on server threads while the test thread reads it, and awaitHit
     * iterates it under its lock.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /** A path the stand-in refuses with a 404. */
    private volatile String refused;
    /** A path the stand-in answers a second late. */
    private volatile String slow;
    /**
     * Listener callbacks as formatted by log(), for example "started PRE_ROLL companions 1". Tests
     * match these strings exactly.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** When each listener event came. */
    private final Map<String, Long> times = new java.util.concurrent.ConcurrentHashMap<>();
    private Activity activity;
    private GarvevoVideoView view;
    /**
     * Kept across newView(), so a second view in the same test runs with the same configuration
     * and the same server port.
     */
    private GarvevoVideoConfiguration config;
    /** The companions of the last linear ad that started. */
    private volatile List<CompanionView> companionViews;

    /**
     * Starts the server, then builds an activity carried through its lifecycle so the view can be
     * attached, and points the configuration's domain at the server's port so the view's ad
     * requests reach the dispatcher.
     */
    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path includes the query, so tracking URLs such as /pre.mp4?start arrive here
                // and are logged whole.
                String path = request.getPath();
                hits.add(path);
                // Ad requests under /adsdk/ get the first vast entry whose key appears as
                // vidAS=key in the query. A spot type with no entry gets a 404.
                if (path.startsWith("/adsdk/")) {
                    for (Map.Entry<String, String> e : vast.entrySet()) {
                        if (path.contains("vidAS=" + e.getKey())) {
                            return new MockResponse().setBody(e.getValue());
                        }
                    }
                    return new MockResponse().setResponseCode(404);
                }
                // Any other path is a 200 with body "x", or a 404 when it equals refused. The path
                // equal to slow has its headers held for one second, and a HEAD request gets no
                // body.
                MockResponse response = new MockResponse().setResponseCode(path.equals(refused) ? 404 : 200)
                        .setHeadersDelay(path.equals(slow) ? 1 : 0, java.util.concurrent.TimeUnit.SECONDS);
                return "HEAD".equals(request.getMethod()) ? response : response.setBody("x");
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = new GarvevoVideoConfiguration("app");
        config.setDomain("127.0.0.1:" + server.getPort());
        config.setAlias("alias");
        config.setNetworkId(1);
        config.setSubnetworkId(2);
        newView();
    }

    /**
     * Replaces the view on the same activity at 640x360 and registers a listener that turns each
     * callback into an event string. Calling it again starts a fresh session while earlier events
     * and hits remain.
     */
    private void newView() {
        view = new GarvevoVideoView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(640, 360));
        view.setVideoViewListener(new VideoViewListener() {
            @Override
            public void onLinearAdStarted(AdType adType, List<CompanionView> companions, CompanionAds.Required required) {
                // Kept so the caching test can attach the first companion itself, as a host would.
                companionViews = companions;
                log("started " + adType + " companions " + companions.size());
            }

            @Override
            public void onLinearAdStopped(AdType adType) {
                log("stopped " + adType);
            }

            @Override
            public void onLinearAdError(AdType adType) {
                log("error " + adType);
            }

            @Override
            public void onLinearSkipped(AdType adType) {
                log("skipped " + adType);
            }

            @Override
            public void onAdsPrepared() {
                log("prepared");
            }

            @Override
            public void onAdPodStarted(AdType adType, int total) {
                log("pod " + adType + " of " + total);
            }
        });
    }

    /**
     * The time is stored before the event is added, so once await() sees an event in events its
     * time is already in times.
     */
    private void log(String event) {
        times.put(event, System.currentTimeMillis());
        events.add(event);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * One session covering a pre-roll, a mid-roll and a post-roll around 60 seconds of content,
     * checking quartile tracking, the countdown text, the skip offset, the icon offset and its
     * click-through, and one pod event per roll.
     */
    @Test
    public void rollsPlayAroundTheContentWithTrackingSkipCountdownIconAndCompanions() throws Exception {
        config.setLinearAdTypes(AdType.PRE_ROLL, AdType.MID_ROLL, AdType.POST_ROLL);
        config.setLinearAdCountdownEnabled(true);
        String companion = companion("/companion.png");
        // The icon's offset of 2 seconds means it stays hidden until the post-roll's playhead
        // passes 2000 ms.
        String icon = "<Icons><Icon program=\"p\" width=\"20\" height=\"20\" xPosition=\"left\" yPosition=\"top\" offset=\"00:00:02\">"
                + "<StaticResource creativeType=\"image/png\">" + url("/icon.png") + "</StaticResource><IconClicks><IconClickThrough>"
                + url("/icon-landing") + "</IconClickThrough></IconClicks></Icon></Icons>";
        // Places the mid-roll 20 seconds into the content, so nothing may roll at 10 s but it must
        // roll once 21 s is reached.
        String midStart = "<Extensions><Extension type=\"GARVEVO\"><MidRollStartTime>00:00:20</MidRollStartTime></Extension></Extensions>";
        // Only the pre-roll carries a companion, only the mid-roll has a skipoffset (5 s), and
        // only the post-roll has an icon.
        vast.put("pre_roll", vastOf(linearAd("pre.mp4", null, "video/mp4", 8, "", companion, "")));
        vast.put("mid_roll", vastOf(linearAd("mid.mp4", "00:00:05", "video/mp4", 8, "", "", midStart)));
        vast.put("post_roll", vastOf(linearAd("post.mp4", null, "video/mp4", 8, icon, "", "")));
        start();
        // Index 0 is the content player and index 1 the ad player.
        VideoView content = videoViews().get(0);
        VideoView ad = videoViews().get(1);

        // Pre-roll before the content: tracked from impression to complete, with its countdown.
        MediaPlayer pre = prepare(ad, url("/pre.mp4"), 8000);
        await("pre-roll start", () -> events.contains("started PRE_ROLL companions 1"));
        // 2000 of the 8000 ms media is 25%, which is the first quartile. The later steps to 4000
        // and 6000 reach the midpoint and the third quartile.
        playTo(ad, 2000);
        awaitHit("/pre.mp4?firstQuartile");
        final List<LinearCountdownView> countdowns = new ArrayList<>();
        collect(view, LinearCountdownView.class, countdowns);
        // With 2000 ms played of an 8-second ad, 6 seconds remain, so the text reads "Ad 1 of 1:
        // 6".
        await("countdown", () -> "Ad 1 of 1: 6".equals(countdowns.get(0).getText().toString()));
        playTo(ad, 4000);
        awaitHit("/pre.mp4?midpoint");
        playTo(ad, 6000);
        awaitHit("/pre.mp4?thirdQuartile");
        // The shadow never reaches the end of the media on its own, so completion is signalled by
        // calling the view's listener directly.
        shadowOf(ad).getOnCompletionListener().onCompletion(pre);
        for (String event : new String[] {"imp", "start", "complete"}) {
            awaitHit("/pre.mp4?" + event);
        }

        // Content, then the mid-roll at its extension's start time, skipped at its skip offset.
        prepare(content, url("/content.mp4"), 60000);
        playTo(content, 10000);
        // At 10 s, before the extension's 20 s start time, no event mentions the mid-roll.
        assertTrue(!events.toString().contains("MID_ROLL"));
        playTo(content, 21000);
        // A device starts new media at 0; the VideoView shadow keeps the last ad's playhead, which
        // the next ad's first tick could read before its player seeks to 0.
        ad.seekTo(0);
        prepare(ad, url("/mid.mp4"), 8000);
        List<SkipButtonView> skips = new ArrayList<>();
        collect(view, SkipButtonView.class, skips);
        // The last skip button found in view order is taken as the one belonging to the running
        // ad.
        final SkipButtonView skip = skips.get(skips.size() - 1);
        playTo(ad, 2000);
        // At 2 s the 5 s skipoffset has not been reached, so the button is hidden. At 6 s it must
        // show.
        assertTrue(skip.getVisibility() != View.VISIBLE);
        playTo(ad, 6000);
        await("skip button", () -> skip.getVisibility() == View.VISIBLE);
        ((ViewGroup) skip).getChildAt(0).performClick();
        await("skip", () -> events.contains("skipped MID_ROLL"));
        // The skip tracking URL is requested for the mid-roll's own media path.
        awaitHit("/mid.mp4?skip");

        // Post-roll after the content; its icon shows at its offset and opens its click-through.
        MediaPlayer main = prepare(content, url("/content.mp4"), 60000);
        shadowOf(content).getOnCompletionListener().onCompletion(main);
        ad.seekTo(0);
        prepare(ad, url("/post.mp4"), 8000);
        // The post-roll has no companion creative, so zero companions are passed.
        await("post-roll start", () -> events.contains("started POST_ROLL companions 0"));
        final List<com.garvevo.mobilesdk.publisher.vast.player.overlay.IconView> icons = new ArrayList<>();
        collect(view, com.garvevo.mobilesdk.publisher.vast.player.overlay.IconView.class, icons);
        assertTrue(icons.get(0).getVisibility() != View.VISIBLE);
        // A first tick near the start, then one past the icon's 2 s offset.
        playTo(ad, 100);
        playTo(ad, 3000);
        await("icon", () -> icons.get(0).getVisibility() == View.VISIBLE && icons.get(0).getParent() != null);
        // The press alone opens the icon's click-through as an activity whose data is the landing
        // URL.
        icons.get(0).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(url("/icon-landing"), opened.getDataString());
        // The tap's release opens nothing more.
        icons.get(0).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
        // Each roll holds a single ad, so each reports exactly one pod of one.
        for (String roll : new String[] {"PRE_ROLL", "MID_ROLL", "POST_ROLL"}) {
            assertEquals(1, Collections.frequency(events, "pod " + roll + " of 1"));
        }
    }

    /**
     * A pre-roll pod of three sequenced ads whose first media answers 404, so the view must fall
     * through to the second ad and attribute the skip to it.
     */
    @Test
    public void podPlaysItsNextSequenceAdWhenTheFirstOnesMediaIsRefused() throws Exception {
        config.setLinearAdTypes(AdType.PRE_ROLL);
        vast.put("pre_roll", vastOf(linearAd("bad.mp4", null, "video/mp4", 8, "", "", "").replace("<Ad id=", "<Ad sequence=\"1\" id=")
                + linearAd("good.mp4", "00:00:01", "video/mp4", 8, "", "", "").replace("<Ad id=", "<Ad sequence=\"2\" id=")
                + linearAd("last.mp4", null, "video/mp4", 8, "", "", "").replace("<Ad id=", "<Ad sequence=\"3\" id=")));
        refused = "/bad.mp4";
        start();
        VideoView ad = videoViews().get(1);
        // good.mp4 reaching the ad player shows that bad.mp4 was passed over after its refusal.
        prepare(ad, url("/good.mp4"), 8000);
        await("second ad start", () -> events.contains("started PRE_ROLL companions 0"));
        // The pod is announced once, with the count of all three ads, even though its first ad
        // fails.
        assertEquals(1, Collections.frequency(events, "pod PRE_ROLL of 3"));

        // Skipping it is tracked for it, not for the ad that follows.
        playTo(ad, 2000);
        List<SkipButtonView> skips = new ArrayList<>();
        collect(view, SkipButtonView.class, skips);
        final SkipButtonView skip = skips.get(skips.size() - 1);
        // good.mp4's skipoffset is 1 s, so by the 2 s playhead the button may show.
        await("skip button", () -> skip.getVisibility() == View.VISIBLE);
        ((ViewGroup) skip).getChildAt(0).performClick();
        awaitHit("/good.mp4?skip");
        // The skip must not be tracked for the third ad.
        assertTrue(!hits.toString().contains("/last.mp4?skip"));
    }

    /**
     * The pre-roll's media answers after a one-second delay. Stopping the content while that
     * answer is pending must leave the ad player without a URI and produce no start event.
     */
    @Test
    public void stopWhileTheAdsMediaIsCheckedPlaysNoAd() throws Exception {
        config.setLinearAdTypes(AdType.PRE_ROLL);
        vast.put("pre_roll", vastOf(linearAd("slow.mp4", null, "video/mp4", 8, "", "", "")));
        slow = "/slow.mp4";
        start();
        // The dispatcher logs the path before the delayed answer goes out, so this returns while
        // the request is still pending.
        awaitHit("/slow.mp4");
        videoViews().get(0).stopPlayback();
        // Waits past the one-second delay so that any work the answer triggers has run before the
        // checks.
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(videoViews().get(1)).getVideoURIString());
        assertTrue(!events.toString().contains("started"));
    }

    /**
     * A 2-second image pre-roll must be visible, tracked, and stopped no sooner than its duration,
     * with 50 ms of leeway (1950 ms).
     */
    @Test
    public void imageLinearAdIsShownForItsDuration() throws Exception {
        config.setLinearAdTypes(AdType.PRE_ROLL);
        vast.put("pre_roll", vastOf(linearAd("pre.png", null, "image/png", 2, "", "", "")));
        start();
        final List<ImageView> images = new ArrayList<>();
        // collect() appends on every poll, so images may hold repeats. Only the first element is
        // used.
        await("image ad", () -> { collect(view, ImageView.class, images); return events.contains("started PRE_ROLL companions 0") && !images.isEmpty(); });
        assertEquals(View.VISIBLE, images.get(0).getVisibility());
        awaitHit("/pre.png?imp");
        await("image ad end", () -> events.contains("stopped PRE_ROLL"));
        assertTrue(times.get("stopped PRE_ROLL") - times.get("started PRE_ROLL companions 0") >= 1950);
        // The complete tracking is awaited only after the content has been prepared following the
        // image ad.
        prepare(videoViews().get(0), url("/content.mp4"), 60000);
        awaitHit("/pre.png?complete");
    }

    /**
     * An overlay due at 5 s for 60 s that can be closed after 3 s. The test checks when it
     * appears, its image, its click-through and click tracking, the timing of its close control
     * and its close tracking.
     */
    @Test
    public void nonLinearOverlayShowsAtItsStartClosesAfterItsDismissibleTimeAndOpensItsLandingPage() throws Exception {
        NonLinearConfiguration overlay = new NonLinearConfiguration();
        overlay.setStartTime(5);
        overlay.setDuration(60);
        overlay.setSecondsUntilDismissible(3);
        config.addNonLinearConfig(overlay);
        // The overlay's VAST carries creativeView and close tracking plus a click-through and a
        // click-tracking URL, all pointing at the server.
        vast.put("overlay", vastOf("<Ad id=\"o\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>o</AdTitle><Creatives><Creative><NonLinearAds>"
                + "<TrackingEvents>" + tracking(url("/overlay"), "creativeView", "close") + "</TrackingEvents>"
                + "<NonLinear width=\"300\" height=\"50\"><StaticResource creativeType=\"image/png\">" + url("/overlay.png")
                + "</StaticResource><NonLinearClickThrough>" + url("/overlay-landing") + "</NonLinearClickThrough><NonLinearClickTracking>"
                + url("/overlay?click") + "</NonLinearClickTracking></NonLinear></NonLinearAds></Creative></Creatives></InLine></Ad>"));
        start();
        VideoView content = videoViews().get(0);
        prepare(content, url("/content.mp4"), 60000);
        final List<NonLinearView> overlays = new ArrayList<>();
        playTo(content, 4000);
        collect(view, NonLinearView.class, overlays);
        // At 4 s, before the 5 s start time, no NonLinearView exists yet.
        assertEquals(0, overlays.size());
        playTo(content, 5000);
        await("overlay", () -> { overlays.clear(); collect(view, NonLinearView.class, overlays); return overlays.size() == 1; });
        NonLinearView shown = overlays.get(0);
        // Child 0 is a WebView that loaded the static image URL.
        assertEquals(url("/overlay.png"), shadowOf((android.webkit.WebView) shown.getChildAt(0)).getLastLoadedUrl());
        awaitHit("/overlay?creativeView");

        // Child 1 is the clickable area. Clicking it opens the landing page and requests the click
        // tracking.
        shown.getChildAt(1).performClick();
        assertEquals(url("/overlay-landing"), shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        awaitHit("/overlay?click");

        View close = shown.getChildAt(2);
        // Advances the main looper's clock: 2 s after showing, the 3 s dismissible time has not
        // passed, so close is disabled. After 4 s it is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!close.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(close.isEnabled());
        close.performClick();
        ShadowLooper.idleMainLooper();
        // Closing detaches the overlay from its parent.
        assertEquals(null, shown.getParent());
        awaitHit("/overlay?close");
    }

    /**
     * Covers two failures that both leave the content playing. A VAST with only a root Error
     * element reports code 303 to that URL, and a media IO error on the ad reports 403 to the ad's
     * InLine error URL.
     */
    @Test
    public void contentPlaysAndErrorsAreReportedWhenTheVastHoldsNoAdOrItsMediaFails() throws Exception {
        config.setLinearAdTypes(AdType.PRE_ROLL);
        // [ERRORCODE] is replaced by the code, so an error reported here arrives as /error?303.
        vast.put("pre_roll", "<VAST version=\"3.0\"><Error>" + url("/error?[ERRORCODE]") + "</Error></VAST>");
        start();
        prepare(videoViews().get(0), url("/content.mp4"), 60000);
        awaitHit("/error?303");

        vast.put("pre_roll", vastOf(linearAd("pre.mp4", null, "video/mp4", 8, "", "", "<Error>" + url("/error?[ERRORCODE]") + "</Error>")));
        newView();
        start();
        // Its media is a few milliseconds longer than the 8 seconds the ad gives, and its size is
        // not known yet: no duration or size error.
        MediaPlayer broken = prepare(videoViews().get(1), url("/pre.mp4"), 8020);
        // Fires the ad player's error listener with an IO error on the prepared player.
        shadowOf(videoViews().get(1)).getOnErrorListener().onError(broken, MediaPlayer.MEDIA_ERROR_IO, 0);
        await("ad error", () -> events.contains("error PRE_ROLL"));
        awaitHit("/error?403");
        // Neither 202 nor 203 may be reported for this media.
        assertTrue(!hits.toString().contains("/error?202") && !hits.toString().contains("/error?203"));
        prepare(videoViews().get(0), url("/content.mp4"), 60000);
    }

    /**
     * With caching on and room for one ad, the first caching run fails because the media is
     * refused and stores nothing. The second run stores the ad and its files. Offline, a new view
     * plays that ad from its files, makes no ad request, and removes the cached ad once it has
     * played.
     */
    @Test
    public void cachedPreRollIsStoredPlayedOfflineFromItsFileAndRemoved() throws Exception {
        config.setLinearAdTypes(AdType.PRE_ROLL);
        config.setIsCachingActive(true);
        config.setMaxNumberOfCachedAds(1);
        String icon = "<Icons><Icon program=\"p\" width=\"20\" height=\"20\" xPosition=\"left\" yPosition=\"top\" offset=\"00:00:00\">"
                + "<StaticResource creativeType=\"image/png\">" + url("/keep-icon.png") + "</StaticResource></Icon></Icons>";
        vast.put("pre_roll", vastOf(linearAd("cached.mp4", null, "video/mp4", 8, icon, companion("/keep-comp.png"),
                "<Error>" + url("/error?[ERRORCODE]") + "</Error>")));
        // A connected Wi-Fi network is reported while caching.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Registers block counts for the external storage directory (80000 of 100000 free and
        // available), so a StatFs over it reports space.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 80000, 80000);
        // Refusing the media makes the first service run end with nothing stored.
        refused = "/cached.mp4";
        view.setVideoConfiguration(config);

        // Registered with the view's configuration; the service, run as started, stores no ad whose file it could not get.
        VastPersistenceClient db = new VastPersistenceClient(activity);
        assertEquals(config.getConfigurationSignature(), db.getVideoAdConfigurationDAO().getAllConfigurations().get(0).getAdConfigSignature());
        // The service intent is taken once and reused for both runs.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        runCachingService(service);
        awaitHit("/cached.mp4");
        assertEquals(0, db.getCachedAdDAO().getCachedAdsForSignature(config.getConfigurationSignature()).size());

        refused = null;
        runCachingService(service);
        final String signature = config.getConfigurationSignature();
        // Once the media is served, one cached ad exists for the configuration's signature.
        await("cached ad", () -> db.getCachedAdDAO().getCachedAdsForSignature(signature).size() == 1);
        // The stored files: the media file, its icon's and its companion's among them.
        final List<String> files = new ArrayList<>();
        for (com.garvevo.mobilesdk.publisher.vast.model.cacheable.ResourceFile stored : db.getFileDAO().getAllFileRecords()) {
            assertTrue(new java.io.File(stored.getPathToFile()).exists());
            files.add("file://" + stored.getPathToFile());
        }

        // Offline, the cached pre-roll plays from its file, and is removed once played.
        setNetwork(-1);
        // Cleared so the final check sees only requests made while offline.
        hits.clear();
        newView();
        start();
        final VideoView ad = videoViews().get(1);
        // The ad player's URI must be one of the stored files rather than a server URL.
        await("cached media", () -> files.contains(shadowOf(ad).getVideoURIString()));
        MediaPlayer cached = prepare(ad, shadowOf(ad).getVideoURIString(), 8000);
        playTo(ad, 1000);
        // Its icon, and its companion once the host shows it, load their stored files too.
        final List<com.garvevo.mobilesdk.publisher.vast.player.overlay.IconView> icons = new ArrayList<>();
        collect(view, com.garvevo.mobilesdk.publisher.vast.player.overlay.IconView.class, icons);
        // Companions reach the host through the listener, so the test attaches the first one to
        // the activity itself before it loads.
        activity.addContentView(companionViews.get(0), companionViews.get(0).getLayoutParams());
        await("stored companion", () -> files.contains(shadowOf(companionViews.get(0)).getLastLoadedUrl()));
        assertTrue(files.contains(shadowOf(icons.get(0)).getLastLoadedUrl()));
        shadowOf(ad).getOnCompletionListener().onCompletion(cached);
        prepare(videoViews().get(0), url("/content.mp4"), 60000);
        // The cached ad disappears after it plays and the content is prepared.
        await("cached ad removed", () -> db.getCachedAdDAO().getCachedAdsForSignature(signature).isEmpty());
        assertTrue(!hits.toString().contains("/adsdk/"));
        // The companion's stored file was measured: it is not of the companion's size.
        awaitHit("/error?601");
    }

    /**
     * Builds the caching service with the given intent, runs create() and then startCommand(0, 1),
     * and waits until the service stops itself.
     */
    private void runCachingService(Intent intent) throws Exception {
        final VastCachingService service = Robolectric.buildService(VastCachingService.class, intent).create().startCommand(0, 1).get();
        await("caching service", () -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * A type below zero sets no active network. Otherwise a connected NetworkInfo of that type is
     * installed on the ConnectivityManager shadow.
     */
    private void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /** One InLine ad with a linear creative whose media is served at /name; extras go into the Linear and the InLine. */
    private String linearAd(String name, String skip, String mime, int seconds, String inLinear, String inCreatives, String inInLine) {
        String media = url("/" + name);
        return "<Ad id=\"" + name + "\"><InLine><AdSystem>stand-in</AdSystem><AdTitle>" + name + "</AdTitle>"
                + "<Impression><![CDATA[" + media + "?imp]]></Impression><Creatives><Creative><Linear"
                + (skip == null ? "" : " skipoffset=\"" + skip + "\"") + "><Duration>00:00:0" + seconds
                + "</Duration><TrackingEvents>"
                + tracking(media, "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip")
                + "</TrackingEvents>" + inLinear + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"" + mime
                + "\" width=\"640\" height=\"360\"><![CDATA[" + media + "]]></MediaFile></MediaFiles></Linear></Creative>"
                + inCreatives + "</Creatives>" + inInLine + "</InLine></Ad>";
    }

    /**
     * A 300x250 companion creative with a static PNG served from the given path.
     */
    private String companion(String image) {
        return "<Creative><CompanionAds><Companion width=\"300\" height=\"250\"><StaticResource creativeType=\"image/png\">"
                + url(image) + "</StaticResource></Companion></CompanionAds></Creative>";
    }

    /**
     * One Tracking element per type with base?type as its URL, for example tracking(m, "start")
     * yields a start event for m?start.
     */
    private static String tracking(String base, String... types) {
        StringBuilder b = new StringBuilder();
        for (String t : types) {
            b.append("<Tracking event=\"").append(t).append("\"><![CDATA[").append(base).append("?").append(t).append("]]></Tracking>");
        }
        return b.toString();
    }

    private static String vastOf(String ads) {
        return "<VAST version=\"3.0\">" + ads + "</VAST>";
    }

    /**
     * Polls up to 1200 times, 25 ms apart, which is about 30 seconds plus idling time. The main
     * looper is idled before each check so callbacks the view has posted run first. On timeout the
     * failure message includes events and hits.
     */
    private void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what + "; events " + events + "; hits " + hits);
    }

    private void awaitHit(final String suffix) throws Exception {
        // Holds the list's lock while iterating, because a synchronizedList does not lock
        // iteration for its caller. Matching on the end of the path lets a suffix such as
        // "/pre.mp4?imp" ignore the host.
        await(suffix, () -> { synchronized (hits) { for (String h : hits) if (h.endsWith(suffix)) return true; } return false; });
    }

    /** The content player's and the linear video ad player's VideoViews, in view order. */
    private List<VideoView> videoViews() {
        List<VideoView> out = new ArrayList<>();
        collect(view, VideoView.class, out);
        return out;
    }

    /**
     * A depth-first walk in which each view is added before its children, so results follow view
     * order.
     */
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Plays the host's part: the media at the view's URI is prepared with the given length. */
    private MediaPlayer prepare(final VideoView video, final String uri, int millis) throws Exception {
        // Waits until the view has set exactly this URI and registered a prepared listener. Media
        // info of the given length is then registered so MediaPlayer.prepare() succeeds, the same
        // length is set on the VideoView shadow, and the view's listener is called directly.
        await("media " + uri, () -> uri.equals(shadowOf(video).getVideoURIString()) && shadowOf(video).getOnPreparedListener() != null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(uri);
        player.prepare();
        shadowOf(video).setDuration(millis);
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        ShadowLooper.idleMainLooper();
        return player;
    }

    /** Moves the playhead and waits for the players' ticker to see it. */
    private void playTo(VideoView video, int millis) throws Exception {
        // Sleeps 600 ms and then idles the main looper, so the players' ticker has run and
        // whatever it posted has been handled.
        video.seekTo(millis);
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The configuration must be set before the content URI, and the content is then started as the
     * MediaController's play would start it.
     */
    private void start() throws Exception {
        view.setVideoConfiguration(config);
        view.setVideoURI(url("/content.mp4"));
        view.setMediaController(new MediaController(activity));
        // The host's play button: the MediaController starts the content's VideoView.
        videoViews().get(0).start();
    }
}
