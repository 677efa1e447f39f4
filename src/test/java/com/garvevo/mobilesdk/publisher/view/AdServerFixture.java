package com.garvevo.mobilesdk.publisher.view;

import android.app.Activity;
import android.os.Looper;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loopback ad server and an activity for the view tests. The server answers every ad request
 * with {@link #answer}, numbering the snippets ("ad-1", "ad-2", ...).
 */
public abstract class AdServerFixture {

    /**
     * Created in startServer, and `configuration` reads its port, so `configuration` works only
     * after the server has started.
     */
    protected MockWebServer server;
    protected Activity activity;
    /**
     * Atomic because the dispatcher increments it on the server's threads while the test reads
     * events on the main thread.
     */
    protected final AtomicInteger served = new AtomicInteger();
    /** The JSON answer; %d is replaced by the ad's number. */
    protected volatile String answer = ad("success", 30, "ANIMATION_NONE");

    /** What the view's callback heard. */
    protected final List<String> events = new ArrayList<String>();

    /**
     * Records only the outcome, as "success" or "failure " plus the cause. For example, a default
     * answer gives "failure DEFAULT_AD_RECEIVED", which is the exact string the tests count.
     */
    protected final GarvevoViewCallback callback = new GarvevoViewCallback() {
        @Override
        public void onAdSuccess() {
            events.add("success");
        }

        @Override
        public void onAdFailure(ErrorCause cause) {
            events.add("failure " + cause);
        }
    };

    /**
     * Only a "success" status gets an adSnippet. For example, ad("default", 0, "ANIMATION_NONE")
     * gives
     * {"deliveryStatus":"default","type":"simple","refreshInterval":0,"animationType":"ANIMATION_NONE"}
     * with no snippet. The snippet keeps a literal %d, so each request can fill in its own number.
     */
    protected static String ad(String status, int refreshInterval, String animation) {
        return "{\"deliveryStatus\":\"" + status + "\",\"type\":\"simple\",\"refreshInterval\":" + refreshInterval
                + ",\"animationType\":\"" + animation + "\""
                + ("success".equals(status) ? ",\"adSnippet\":\"<a href='http://x/#top'>ad-%d</a>\"}" : "}");
    }

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The counter goes up on every request, even when the answer has no %d. The third
                // request served gets "ad-3".
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody(answer.replace("%d", String.valueOf(served.incrementAndGet())));
            }
        });
        // Port 0 lets the system choose a free port, which the tests then read back with
        // server.getPort().
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // Runs after shutdown. If either named field is renamed, getDeclaredField throws
        // NoSuchFieldException and the test fails in its teardown.
        resetSdkState();
    }

    /**
     * Each test runs in a new application with a new database; the SDK's process-wide state
     * must start again.
     */
    public static void resetSdkState() throws Exception {
        reset(com.garvevo.mobilesdk.publisher.persistence.PersistenceClient.class, "connected", false);
        reset(com.garvevo.mobilesdk.publisher.offlinetracking.OfflineEventsReporter.class, "instance", null);
    }

    /**
     * Passing null to Field.set works only on a static field. setAccessible allows a private field
     * to be written.
     */
    private static void reset(Class<?> c, String field, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The page last given to an ad's WebView as data. */
    protected static String page(android.webkit.WebView view) {
        // Assumes the ad page was loaded as Base64 data. Flag 0 is Base64.DEFAULT, and input that
        // is not Base64 throws IllegalArgumentException.
        return new String(android.util.Base64.decode(shadowOf(view).getLastLoadData().data, 0), java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Uses the same app name, alias, network ids and host as the XML attributes in the banner
     * test, so both kinds of banner ask the same server.
     */
    protected GarvevoAdConfiguration configuration() {
        GarvevoAdConfiguration configuration = new GarvevoAdConfiguration("example-app");
        configuration.setAlias("banner-alias");
        configuration.setNetworkId(1);
        configuration.setSubnetworkId(2);
        configuration.setDomain("127.0.0.1");
        configuration.setPort(server.getPort());
        return configuration;
    }

    /**
     * An event is counted only on a full-string match, so "failure DEFAULT_AD_RECEIVED [7]" does
     * not count as "failure DEFAULT_AD_RECEIVED".
     */
    protected int count(String event) {
        int n = 0;
        for (String e : events) {
            n += e.equals(event) ? 1 : 0;
        }
        return n;
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds (30 s at most). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        // 1200 rounds of 25 ms sleep give about 30 s. The looper is idled before each check, so
        // results posted from background threads are delivered first.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // After the loop, the condition is checked one last time, and the message lists every
        // event heard.
        assertTrue("timed out; events " + events, condition.call());
    }

    protected void waitForEvents(final String event, final int times) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return count(event) >= times;
            }
        });
    }

    /** Moves the clock the ad timers run on. */
    protected void advance(int seconds) {
        // idleFor runs every main-looper task that falls due within the span, and only those
        // tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
