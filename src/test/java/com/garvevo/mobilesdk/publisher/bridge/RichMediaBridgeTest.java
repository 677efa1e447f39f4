/*
 * Runs rich-media ads end to end under Robolectric and checks what the SDK does when a page calls
 * its bridge. show() serves an ad-call reply from a loopback server, puts a GarvevoBannerView in
 * an activity, and waits until the success callback is recorded. Each test then calls the object
 * the SDK registered as "GarvevoBridge" and checks three things: the scripts the SDK pushed into
 * the page, the view tree, and any dialogs or started intents. PageShadow stores every pushed
 * script in one static list, which stop() clears after each test. The `events` list is filled by
 * the banner callback and polled by await(). The `resizeBehavior` field is read each time the SDK
 * asks how to resize, so a test sets it before calling resize to pick the outcome.
 */
package com.garvevo.mobilesdk.publisher.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.LocationReportingMode;
import com.garvevo.mobilesdk.publisher.bridge.controllers.PictureSaver;
import com.garvevo.mobilesdk.publisher.bridge.mraid.MRAIDBridgeImplementation;
import com.garvevo.mobilesdk.publisher.bridge.ormma.ORMMABridgeImplementation;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.BannerResizeType;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoViewCallback;
import com.garvevo.mobilesdk.publisher.view.internal.ExpandedFrameLayout;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Rich ads (MRAID and ORMMA) from the loopback ad server shown in a banner. Robolectric's WebView
 * runs no script, so the test plays the page: it calls window.GarvevoBridge's methods as the
 * page's scripts would, and reads the scripts the SDK injects into the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RichMediaBridgeTest.PageShadow.class)
public class RichMediaBridgeTest {

    /**
     * Records injected scripts; a file page "finishes loading" as soon as it is loaded; the view
     * takes the frame it is laid out in, which Robolectric's engine leaves at 0x0.
     */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static, so it gathers scripts from every WebView, including the second page of a
         * two-part expand. Assertions index into it by position, so it must be cleared between
         * tests.
         */
        static final List<String> scripts = new CopyOnWriteArrayList<String>();
        static volatile WebView last;
        /**
         * Robolectric injects the actual WebView this shadow belongs to. setFrame and loadUrl need
         * it to reach the real view.
         */
        @RealObject WebView real;

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Scripts are only recorded and the callback is never invoked, so the SDK never
            // receives a result value.
            scripts.add(script);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls View's real setFrame so the sizes from layout reach the view. Without this the
            // view stays 0x0 and size events would report no width or height.
            return real.new PrivateAccess().super_setFrame(left, top, right, bottom);
        }

        @Implementation
        protected void loadUrl(final String url) {
            // Keeps Robolectric's bookkeeping of the loaded URL, which getLastLoadedUrl() reads in
            // the first test.
            super.loadUrl(url);
            last = real;
            // onPageFinished is posted to the main looper instead of called inline. It therefore
            // runs only when a test idles that looper, as await() does and as the two-part expand
            // test does explicitly.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    getWebViewClient().onPageFinished(real, url);
                }
            });
        }
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled by the callback in show(). await() polls it, and its contents appear in the assertion
     * message when a wait fails.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Stays null unless a test sets it. With null, resize moves the ad into a separate parent;
     * with INLINE, the ad stays in the banner.
     */
    private BannerResizeBehavior resizeBehavior;
    private Activity activity;
    private GarvevoBannerView banner;

    @After
    public void stop() throws Exception {
        server.shutdown();
        // The script list and the location reporting mode are static, so they would otherwise
        // carry over into the next test.
        PageShadow.scripts.clear();
        BaseConfiguration.setLocationReportingMode(LocationReportingMode.DISABLED);
    }

    /** Serves one rich ad of the type, shows it in a 320x50 banner and returns the ad's view. */
    private RichMediaView show(String type) throws Exception {
        // The adSnippet is later found, unchanged, inside the page file the SDK writes for the
        // WebView.
        final String ad = new JSONObject().put("deliveryStatus", "success").put("type", type)
                .put("adSnippet", "<script>document.write('{ad}')</script>").toString();
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Ad calls get the JSON, /picture.png gets 3 bytes that storePicture's length
                // check expects, and any other path, such as /part2 or /landing, gets a plain
                // body.
                if (path.startsWith("/adcall")) {
                    return new MockResponse().setBody(ad);
                } else if (path.equals("/picture.png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(new byte[] { 1, 2, 3 }));
                }
                return new MockResponse().setBody("page");
            }
        });
        // Must start before getPort() is read for the configuration.
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new GarvevoBannerView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner, new FrameLayout.LayoutParams(320, 50));
        GenericAdConfiguration configuration = new GenericAdConfiguration("example");
        // Domain and port send the banner's ad call to the loopback server.
        configuration.setDomain("127.0.0.1");
        configuration.setPort(server.getPort());
        configuration.setMpID("1");
        banner.setAdConfiguration(configuration);
        banner.setGarvevoViewCallback(new GarvevoViewCallback() {
            public void onAdSuccess() { events.add("success"); }
            public void onAdFailure(ErrorCause cause) { events.add("failure " + cause); }
            public void onAdSuspend() { events.add("suspend"); }
            public void onAdResume() { events.add("resume"); }
            // Reads the field at call time, so changing resizeBehavior between resize calls
            // changes the outcome.
            public BannerResizeBehavior onAdWillResize(BannerResizeProperties p) { return resizeBehavior; }
        });
        banner.loadAds();
        await("success");
        // Only valid after success: the banner's child is then the rich-media view showing the ad.
        return (RichMediaView) banner.getChild();
    }

    /**
     * Polls up to 1000 times with a 20 ms sleep, about 20 s in total. Each pass idles the main
     * looper so posted work, such as PageShadow's onPageFinished, can run and produce the event.
     */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 1000 && !events.contains(event); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(events.toString(), events.contains(event));
    }

    private static <T> T bridge(RichMediaView ad, Class<T> type) {
        // Returns the object added under "GarvevoBridge". cast() throws ClassCastException if the
        // SDK chose the other bridge class.
        return type.cast(shadowOf(ad).getJavascriptInterface("GarvevoBridge"));
    }

    private static String lastScript() {
        // Throws IndexOutOfBoundsException when no script has been recorded yet.
        return PageShadow.scripts.get(PageShadow.scripts.size() - 1);
    }

    private static void answer(int button) {
        // Requires that the action under test opened a dialog that is still showing. The looper is
        // idled after the click so work posted by the button handler runs before the caller checks
        // results.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Same polling budget as await(). Returns null if no activity was started in time, and callers
     * then fail on the null intent.
     */
    private Intent nextActivity() throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 1000 && intent == null; i++) {
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
            }
        }
        return intent;
    }

    @Test
    public void mraidPageGetsDefaultStateSizeAndReady() throws Exception {
        RichMediaView ad = show("mraid");
        // The last loaded URL is a file: URI for the page the SDK generated. The regex requires
        // ormma_bridge.js, ormma.js and mraid.js script tags in that order before the ad snippet.
        // (?s) lets .* cross line breaks.
        String page = new String(java.nio.file.Files.readAllBytes(new File(
                java.net.URI.create(shadowOf(ad).getLastLoadedUrl())).toPath()), "UTF-8");
        assertTrue(page, page.matches("(?s).*<script type=\"text/javascript\" src=\"file:[^\"]*ormma_bridge.js\"></script>.*"
                + "src=\"file:[^\"]*ormma.js\".*src=\"file:[^\"]*mraid.js\".*<script>document.write\\('\\{ad\\}'\\)</script>.*"));
        assertTrue(bridge(ad, Object.class) instanceof MRAIDBridgeImplementation);
        // The first three scripts must be, in order: the initial change event, viewable, then
        // ready. Only a prefix of the first is checked because more fields follow the size.
        assertTrue(PageShadow.scripts.get(0), PageShadow.scripts.get(0).startsWith(
                "window.ormmaview.fireChangeEvent({state:'default',network:'cell',size:{width:320,height:50},"));
        assertEquals("window.ormmaview.fireChangeEvent({viewable:true});", PageShadow.scripts.get(1));
        assertEquals("window.ormmaview.fireChangeEvent({ready:''});", PageShadow.scripts.get(2));
    }

    @Test
    public void expandGoesFullScreenAndCloseRestoresDefault() throws Exception {
        RichMediaView ad = show("mraid");
        // Gives the ad a real 320x50 frame through PageShadow.setFrame before it is expanded.
        ad.layout(0, 0, 320, 50);
        // With no URL and -1 for width and height, the ad itself is expected to move into an
        // ExpandedFrameLayout added to the content view. The expanded state reports 320x414, and
        // the banner reports suspend.
        bridge(ad, MRAIDBridgeImplementation.class).expandMRAID2(null, "{\"width\":-1,\"height\":-1,\"useCustomClose\":false}");
        assertTrue(ad.getParent() instanceof ExpandedFrameLayout);
        assertEquals(activity.findViewById(android.R.id.content), ((View) ad.getParent()).getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().height);
        assertEquals("window.ormmaview.fireChangeEvent({state:'expanded',size:{width:320,height:414}});", lastScript());
        await("suspend");

        // Close must put the ad back in the banner, report the default state with the banner's
        // size, and fire resume.
        bridge(ad, MRAIDBridgeImplementation.class).close();
        assertEquals(banner, ad.getParent());
        assertEquals("window.ormmaview.fireChangeEvent({state:'default',size:{width:320,height:50}});", lastScript());
        await("resume");
    }

    @Test
    public void twoPartExpandPageGetsTheBridge() throws Exception {
        RichMediaView ad = show("mraid");
        // A URL makes the expand load a second page. Clearing the list right after lets the
        // indices below refer only to that page. Idling runs the posted onPageFinished, which
        // injects the bridge setup scripts and the expanded-state event, ending with ready.
        bridge(ad, MRAIDBridgeImplementation.class).expandMRAID2(server.url("/part2").toString(), "{}");
        PageShadow.scripts.clear();
        ShadowLooper.idleMainLooper();
        List<String> page = PageShadow.scripts;
        assertTrue(page.get(0).contains("window.ormmaview = {}") && page.get(2).contains("window.mraid = {}"));
        assertTrue(page.get(3), page.get(3).startsWith("window.ormmaview.fireChangeEvent({state:'expanded',network:'cell',size:"));
        assertEquals("window.ormmaview.fireChangeEvent({ready:''});", lastScript());
    }

    @Test
    public void resizeInlineAndOverlayWithCloseAreaAndErrors() throws Exception {
        RichMediaView ad = show("mraid");
        MRAIDBridgeImplementation bridge = bridge(ad, MRAIDBridgeImplementation.class);
        // With resizeBehavior null, the ad moves into a parent whose id is 101. With bottom-left,
        // the close area sits at left margin 0 and top margin 100 minus its own height; for
        // example, a 50-pixel close area gives a top margin of 50.
        bridge.resize("{\"width\":300,\"height\":100,\"offsetX\":0,\"offsetY\":0,\"customClosePosition\":\"bottom-left\"}");
        ViewGroup overlay = (ViewGroup) ad.getParent();
        assertEquals(101, overlay.getId());
        // The close button is the first child of the overlay's second child.
        View closeButton = ((ViewGroup) overlay.getChildAt(1)).getChildAt(0);
        RelativeLayout.LayoutParams close = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        assertEquals(0, close.leftMargin);
        assertEquals(100 - close.height, close.topMargin);
        assertTrue(lastScript(), lastScript().contains("state:'resized',size:{width:300,height:100}"));
        bridge.close();
        assertEquals(banner, ad.getParent());
        assertTrue(lastScript().contains("state:'default'"));

        // INLINE leaves the ad in the banner and sets its layout params to the requested 300x100.
        resizeBehavior = new BannerResizeBehavior(BannerResizeType.INLINE, 0);
        bridge.resize("{\"width\":300,\"height\":100}");
        assertEquals(banner, ad.getParent());
        assertEquals(300, ad.getLayoutParams().width);
        assertEquals(100, ad.getLayoutParams().height);
        assertTrue(lastScript().contains("state:'resized',size:{width:300,height:100}"));
        bridge.close();
        banner.measure(0, 0);
        assertEquals("window.ormmaview.fireChangeEvent({state:'default',size:{width:320,height:50}});", lastScript());

        // A 20-pixel width fails the 50x50 minimum, and a request with no width fails as invalid.
        // Each case yields one error event that names 'resize'; the quote in can't arrives escaped
        // for the script string.
        bridge.resize("{\"width\":20,\"height\":100}");
        assertEquals("window.ormmaview.fireErrorEvent('Creative can\\'t have an area smaller than 50x50 pixels!', 'resize');", lastScript());
        bridge.resize("{\"height\":100}");
        assertEquals("window.ormmaview.fireErrorEvent('Invalid parameters.', 'resize');", lastScript());
    }

    @Test
    public void switchingAResizedAdFromOverlayToInlineBringsItBackIntoTheBanner() throws Exception {
        RichMediaView ad = show("mraid");
        MRAIDBridgeImplementation bridge = bridge(ad, MRAIDBridgeImplementation.class);
        // Starts from an overlay resize. A later inline resize must bring the ad back into the
        // banner, a further inline resize must change its height in place, and no recorded script
        // may contain an error event.
        bridge.resize("{\"width\":300,\"height\":100,\"offsetX\":0,\"offsetY\":0}");
        assertEquals(101, ((View) ad.getParent()).getId());

        resizeBehavior = new BannerResizeBehavior(BannerResizeType.INLINE, 0);
        bridge.resize("{\"width\":300,\"height\":100}");
        assertEquals(banner, ad.getParent());
        bridge.resize("{\"width\":300,\"height\":120}");
        assertEquals(banner, ad.getParent());
        assertEquals(120, ad.getLayoutParams().height);
        assertFalse(PageShadow.scripts.toString(), PageShadow.scripts.toString().contains("fireErrorEvent"));
        assertTrue(lastScript(), lastScript().contains("state:'resized',size:{width:300,height:120}"));
    }

    @Test
    public void openLaunchesTheLandingPage() throws Exception {
        RichMediaView ad = show("mraid");
        String landing = server.url("/landing").toString();
        // Expects a plain VIEW intent for the URL.
        bridge(ad, MRAIDBridgeImplementation.class).open(landing, false, false, false);
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(landing, intent.getDataString());
    }

    @Test
    public void createCalendarEventAsksFirstThenOpensTheEditor() throws Exception {
        MRAIDBridgeImplementation bridge = bridge(show("mraid"), MRAIDBridgeImplementation.class);
        String event = "{\"id\":\"e1\",\"summary\":\"Launch\",\"start\":\"2026-12-24T10:00:00+01:00\",\"end\":\"2026-12-24T11:00:00+01:00\"}";
        // The recurrence with daysInWeek [1] must become BYDAY=MO, so day 1 maps to Monday. The
        // editor only opens after the confirmation dialog is accepted.
        bridge.createCalendarEvent(event, "{\"frequency\":\"weekly\",\"daysInWeek\":[1]}");
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent intent = nextActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("Launch", intent.getStringExtra(Events.TITLE));
        // beginTime must be the start instant in epoch milliseconds, with its +01:00 offset
        // applied. The time zone extra is the device default, and no calendar id is set.
        assertEquals(1798102800000L, intent.getLongExtra("beginTime", 0));
        assertEquals("FREQ=WEEKLY;BYDAY=MO", intent.getStringExtra(Events.RRULE));
        assertEquals(java.util.TimeZone.getDefault().getID(), intent.getStringExtra(Events.EVENT_TIMEZONE));
        assertFalse(intent.hasExtra(Events.CALENDAR_ID));

        // Declining the dialog must send a 'Cancelled by user.' error event and start no activity.
        bridge.createCalendarEvent(event, null);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("window.ormmaview.fireErrorEvent('Cancelled by user.', 'createCalendarEvent');", lastScript());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storePictureAsksFirstThenSavesTheImage() throws Exception {
        // Storage is reported as mounted so the save is not refused.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MRAIDBridgeImplementation bridge = bridge(show("mraid"), MRAIDBridgeImplementation.class);
        bridge.storePicture(server.url("/picture.png").toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The folder is fixed when PictureSaver is loaded, under the first test's storage.
        Field folder = PictureSaver.class.getDeclaredField("PICTURES_FOLDER");
        folder.setAccessible(true);
        // The saved file must be exactly the 3 bytes the server sent for /picture.png.
        assertEquals(3, new File((String) folder.get(null), "picture.png").length());
    }

    @Test
    public void playVideoOpensTheFullScreenPlayer() throws Exception {
        RichMediaView ad = show("mraid");
        // Expects the player added last to the content view, with a VideoView as its first child.
        bridge(ad, MRAIDBridgeImplementation.class).playVideo(server.url("/clip.mp4").toString(), false, true, true,
                false, 0, 0, 0, 0, "fullscreen", "exit");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup player = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(player.getChildAt(0) instanceof VideoView);
    }

    @Test
    public void ormmaNetworkAndLocationListenersFire() throws Exception {
        // Fine-location permission is granted before the ad is shown; the location part of this
        // test relies on it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RichMediaView ad = show("ormma");
        ORMMABridgeImplementation bridge = bridge(ad, ORMMABridgeImplementation.class);

        // After activate("networkChange"), switching the active network to Wi-Fi and broadcasting
        // the connectivity action must produce a network:'wifi' change event once the looper is
        // idled.
        bridge.activate("networkChange");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("window.ormmaview.fireChangeEvent({network:'wifi'});", lastScript());

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location is only reported after GPS is enabled and the reporting mode is SDK; stop()
        // sets the mode back to DISABLED. Accuracy is reported as the float 5.0.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BaseConfiguration.setLocationReportingMode(LocationReportingMode.SDK);
        bridge.activate("locationChange");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        location.setAccuracy(5);
        shadowOf(locationManager).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        assertEquals("window.ormmaview.fireChangeEvent({location:{lat:52.5,lon:13.25,acc:5.0}});", lastScript());
    }
}
