/*
 * Runs QueuedGarvevoProvider.getNextAd under Robolectric against a MockWebServer on 127.0.0.1. The
 * server's dispatcher answers by path and header: ad events get an empty response, /img.png gets
 * the PNG bytes, requests carrying X-Failed-Mediation-SDK get mediationAnswer, and every other
 * request gets the one-shot answer or else adAnswer. Each test sets those answers, builds a
 * provider and a configuration pointing at the server, and reads the result through nextAd. nextAd
 * runs the main looper until one callback fires. The tests then check the returned Ad, the stored
 * cache and the recorded request paths, headers and impression event. Shared SDK state is reset
 * through AdServerFixture before and after each test.
 */
package com.garvevo.mobilesdk.publisher.adprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.model.internal.Resource;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaView;
import com.garvevo.mobilesdk.publisher.view.AdServerFixture;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The ad loading pipeline, driven through QueuedGarvevoProvider.getNextAd as AdController drives
 * it, against a loopback ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuedGarvevoProviderTest {

    /**
     * The body served for /img.png. The cache test compares the stored file's length, and the
     * intercepted response, against these bytes.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0};

    /**
     * The dispatcher runs on MockWebServer's own threads while the test thread reads this list,
     * hence a copy-on-write list.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
    /**
     * Volatile because the test thread writes it and the server threads read it.
     */
    private volatile String adAnswer;
    /** Given once, to the next ad request, in place of adAnswer. */
    private final AtomicReference<String> onceAnswer = new AtomicReference<String>();
    /**
     * The answer to the follow-up ad request that carries the X-Failed-Mediation-SDK header.
     */
    private volatile String mediationAnswer;
    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AdServerFixture.resetSdkState();

        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request is recorded, including image and event requests, so lookups filter
                // by path or header.
                requests.add(request);
                String path = request.getPath();
                // Event and image requests are matched first, so they never use up the one-shot
                // answer.
                if (path.startsWith("/adevent")) {
                    return new MockResponse();
                }
                if (path.equals("/img.png")) {
                    return new MockResponse().setBody(new Buffer().write(PNG));
                }
                // Checked before the one-shot answer, so a mediation follow-up does not use it up
                // either.
                if (request.getHeader("X-Failed-Mediation-SDK") != null) {
                    return new MockResponse().setBody(mediationAnswer);
                }
                // getAndSet(null) hands the one-shot answer to exactly one request, even when
                // requests arrive at the same time.
                String once = onceAnswer.getAndSet(null);
                return new MockResponse().setBody(once != null ? once : adAnswer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AdServerFixture.resetSdkState();
    }


    /**
     * Points any configuration at the loopback server over plain http on the given port.
     */
    private <T extends BaseAdConfiguration> T atServer(T configuration, int port) {
        configuration.setSchema("http");
        configuration.setDomain("127.0.0.1");
        configuration.setPort(port);
        return configuration;
    }

    /**
     * The network and subnetwork ids show up in the request path as 1100.2200, and in the
     * impression as network=1100.2200.
     */
    private GarvevoAdConfiguration garvevoConfiguration(int port) {
        GarvevoAdConfiguration configuration = atServer(new GarvevoAdConfiguration("testapp"), port);
        configuration.setAlias("top");
        configuration.setNetworkId(1100);
        configuration.setSubnetworkId(2200);
        return configuration;
    }

    /**
     * The mpID shows up in the generic request as mpid=mp1.
     */
    private GenericAdConfiguration genericConfiguration(int port) {
        GenericAdConfiguration configuration = atServer(new GenericAdConfiguration("testapp"), port);
        configuration.setMpID("mp1");
        return configuration;
    }

    /** Calls getNextAd and waits, bounded, for its one answer: an AdView, an exception or an event. */
    private Object nextAd(AdProvider provider, BaseAdConfiguration configuration, PreviousAdDisplayStatus status)
            throws Exception {
        // Holds whichever of the three callbacks fires. If more than one fires, the last one wins.
        final AtomicReference<Object> answer = new AtomicReference<Object>();
        provider.getNextAd(configuration, context, new AdProvider.OnAdCallback() {
            @Override
            public void onAd(AdView adView) {
                answer.set(adView);
            }

            @Override
            public void onError(AdProviderException e) {
                answer.set(e);
            }

            @Override
            public void onCustomUserEvent(String event) {
                answer.set(event);
            }
        }, status);
        // Up to 1500 rounds of running queued main-looper tasks and sleeping 20 ms, about 30
        // seconds, before giving up.
        for (int i = 0; i < 1500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer from getNextAd", answer.get());
        return answer.get();
    }

    private Ad nextAdOf(AdProvider provider, BaseAdConfiguration configuration, PreviousAdDisplayStatus status)
            throws Exception {
        Object answer = nextAd(provider, configuration, status);
        assertTrue("expected an ad view, got " + answer, answer instanceof AdView);
        return ((AdView) answer).getAd();
    }

    private ErrorCause errorOf(BaseAdConfiguration configuration) throws Exception {
        // Each call uses a fresh provider, so no queued ad from an earlier call can answer in
        // place of the error.
        Object answer = nextAd(new QueuedGarvevoProvider(new DeviceMonitors(context)), configuration,
                PreviousAdDisplayStatus.DISPLAY_FIRST_AD);
        assertTrue("expected an error, got " + answer, answer instanceof AdProviderException);
        return ((AdProviderException) answer).getErrorCause();
    }

    /** The first ad request under the given path; a refill of an earlier provider may come in between. */
    private String firstAdRequestPath(String prefix) {
        // Scans in arrival order and returns null when no request matches.
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith(prefix)) {
                return request.getPath();
            }
        }
        return null;
    }

    @Test
    public void fetchesAdsForGenericAndGarvevoPlacements() throws Exception {
        // A success answer of type simple with a 45 second refresh, reused for both the generic
        // and the Garvevo placement.
        adAnswer = "{\"deliveryStatus\":\"success\",\"type\":\"simple\",\"refreshInterval\":45,"
                + "\"adSnippet\":\"<p>hello</p>\",\"deliveryID\":\"d1\",\"animationType\":\"FADE\"}";

        Ad ad = nextAdOf(new QueuedGarvevoProvider(new DeviceMonitors(context)), genericConfiguration(server.getPort()),
                PreviousAdDisplayStatus.DISPLAY_FIRST_AD);
        assertEquals("<p>hello</p>", ad.getHtml5Content());
        assertEquals(AdType.GARVEVO_SIMPLE, ad.getAdType());
        assertEquals(AdStatus.SUCCESS, ad.getAdStatus());
        assertEquals(Integer.valueOf(45), ad.getRefreshInterval());
        assertEquals("d1", ad.getDeliveryID());
        // The generic placement calls /adcall with semicolon-separated arguments, starting with
        // the mpid.
        assertTrue(firstAdRequestPath("/adcall"), firstAdRequestPath("/adcall").startsWith("/adcall?mpid=mp1;"));
        assertTrue(firstAdRequestPath("/adcall"), firstAdRequestPath("/adcall").contains(";kvappn=testapp;"));

        ad = nextAdOf(new QueuedGarvevoProvider(new DeviceMonitors(context)), garvevoConfiguration(server.getPort()),
                PreviousAdDisplayStatus.DISPLAY_FIRST_AD);
        assertEquals("<p>hello</p>", ad.getHtml5Content());
        // The Garvevo placement calls /adsdk, with the network and subnetwork ids in the path and
        // the alias and app name as arguments.
        assertTrue(firstAdRequestPath("/adsdk"),
                firstAdRequestPath("/adsdk").startsWith("/adsdk/3.0/1100.2200/0/0/-1/GARVEVO;alias=top;kvappn=testapp;"));
    }

    @Test
    public void defaultAnswerEmptyBodyAndRefusedConnectionEachGiveTheirCause() throws Exception {
        // A default answer still yields an ad view, not an error, and its refresh interval is
        // kept.
        adAnswer = "{\"deliveryStatus\":\"default\",\"type\":\"simple\",\"refreshInterval\":20,\"adSnippet\":\"<p>house</p>\"}";
        Ad ad = nextAdOf(new QueuedGarvevoProvider(new DeviceMonitors(context)), garvevoConfiguration(server.getPort()),
                PreviousAdDisplayStatus.DISPLAY_FIRST_AD);
        // AdController reports an ad in this status as DEFAULT_AD_RECEIVED and retries after its interval.
        assertEquals(AdStatus.DEFAULT, ad.getAdStatus());
        assertEquals(Integer.valueOf(20), ad.getRefreshInterval());

        // An empty body gives the same NETWORK_CONNECTION cause as a refused connection.
        adAnswer = "";
        assertEquals(ErrorCause.NETWORK_CONNECTION, errorOf(garvevoConfiguration(server.getPort())));

        // Starting and then shutting down a second server gives a port that refuses connections.
        MockWebServer closed = new MockWebServer();
        closed.start();
        int closedPort = closed.getPort();
        closed.shutdown();
        assertEquals(ErrorCause.NETWORK_CONNECTION, errorOf(genericConfiguration(closedPort)));
    }

    @Test
    public void cachedOfflineAdIsServedFromTheDatabaseWhileOffline() throws Exception {
        // External storage is reported as mounted while the ad and its image are cached.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String image = "http://127.0.0.1:" + server.getPort() + "/img.png";
        // cacheable and offlineEnabled are both 1, so the ad and the image it refers to are stored
        // and may be shown offline.
        adAnswer = "{\"deliveryStatus\":\"success\",\"type\":\"simple\",\"cacheable\":1,\"offlineEnabled\":1,"
                + "\"adSnippet\":\"<img src='" + image + "'>\",\"deliveryID\":\"off1\"}";
        QueuedGarvevoProvider provider = new QueuedGarvevoProvider(new DeviceMonitors(context));
        GarvevoAdConfiguration configuration = garvevoConfiguration(server.getPort());

        Ad online = nextAdOf(provider, configuration, PreviousAdDisplayStatus.DISPLAY_FIRST_AD);
        // A positive id and an existing cache.db show that the ad was stored in the database.
        assertTrue(online.getId() > 0);
        assertTrue(online.isAllowOfflineDisplay());
        assertTrue(new File(context.getDatabasePath("cache.db").getPath()).exists());
        Resource resource = PersistenceClient.getResourceDAO().geResourceForURL(online, image);
        assertNotNull(resource);
        // The image was downloaded into a local file of exactly the served size.
        assertEquals(PNG.length, new File(resource.getLocalPath()).length());

        // The newest cached ad may not be shown offline; the ads after it are not cached. The
        // queue, which fetches ahead, serves it in time.
        onceAnswer.set(adAnswer.replace("\"offlineEnabled\":1", "\"offlineEnabled\":0").replace("off1", "gone"));
        // From here on every answer is uncacheable, so nothing cached after "gone" can displace
        // "off1".
        adAnswer = adAnswer.replace("\"cacheable\":1", "\"cacheable\":0");
        // Takes ads until "gone" comes out of the queue, at most five, since ads the queue fetched
        // earlier come out first.
        for (int i = 0; i < 5 && !"gone".equals(nextAdOf(provider, configuration, PreviousAdDisplayStatus.DISPLAY_SUCCESS)
                .getDeliveryID()); i++) {
        }

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the device count as offline for the next call.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The request count is saved, so the check below shows that the offline ad was served
        // without any request.
        int served = requests.size();

        Object view = nextAd(provider, configuration, PreviousAdDisplayStatus.DISPLAY_SUCCESS);
        assertTrue("expected an ad view, got " + view, view instanceof RichMediaView);
        Ad offline = ((RichMediaView) view).getAd();
        assertEquals(served, requests.size());
        assertEquals("off1", offline.getDeliveryID());
        assertTrue(offline.isAllowOfflineDisplay());
        assertTrue(offline.getId() > 0);
        assertTrue(new File(offline.getHtmlURI().substring("file://".length())).exists());
        // Its page gets the stored image; other URLs go to the network as before.
        WebViewClient client = shadowOf((RichMediaView) view).getWebViewClient();
        // The stored image URL is answered from the cache with the served bytes.
        assertArrayEquals(PNG, client.shouldInterceptRequest((RichMediaView) view, image).getData().readAllBytes());
        // The same URL with a query added is not in the cache, so it is not intercepted.
        assertNull(client.shouldInterceptRequest((RichMediaView) view, image + "?other"));
    }

    @Test
    public void callAgainMediationGoesThroughCustomPluginThenMediationProvider() throws Exception {
        // A mediation answer for the CUSTOM partner with CALL_AGAIN, whose snippet later becomes
        // the fallback ad.
        adAnswer = "{\"deliveryStatus\":\"success\",\"type\":\"mediation\",\"mediationPartnerId\":\"CUSTOM\","
                + "\"mediationAction\":\"CALL_AGAIN\",\"deliveryID\":\"med1\",\"adSnippet\":\"<p>fallback</p>\"}";
        // The server's answer to the follow-up request sent after the partner failed; its DEFAULT
        // action triggers the fallback.
        mediationAnswer = "{\"deliveryStatus\":\"success\",\"type\":\"mediation\",\"mediationPartnerId\":\"CUSTOM\","
                + "\"mediationAction\":\"DEFAULT\",\"deliveryID\":\"med2\"}";
        QueuedGarvevoProvider provider = new QueuedGarvevoProvider(new DeviceMonitors(context));
        GarvevoAdConfiguration configuration = garvevoConfiguration(server.getPort());

        // The custom partner gets no view: the app is told through its user event.
        assertEquals("CUSTOM", nextAd(provider, configuration, PreviousAdDisplayStatus.DISPLAY_FIRST_AD));

        // The partner failed: the mediation provider asks the server again, which answers DEFAULT,
        // so the first answer's snippet becomes the default ad and its impression is reported.
        Ad fallback = nextAdOf(provider, configuration, PreviousAdDisplayStatus.DISPLAY_ERROR);
        assertEquals("<p>fallback</p>", fallback.getHtml5Content());
        assertEquals(AdStatus.DEFAULT, fallback.getAdStatus());

        RecordedRequest mediationRequest = null;
        RecordedRequest impression = null;
        // The impression may arrive after getNextAd has answered, so the recorded requests are
        // scanned again every 20 ms, up to 750 times (about 15 seconds).
        for (int i = 0; i < 750 && impression == null; i++) {
            // Each pass rescans the whole list. The last matching request of each kind is kept.
            for (RecordedRequest request : requests) {
                if (request.getHeader("X-Failed-Mediation-SDK") != null) {
                    mediationRequest = request;
                } else if (request.getPath().startsWith("/adevent")) {
                    impression = request;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(mediationRequest);
        assertEquals("CUSTOM", mediationRequest.getHeader("X-Failed-Mediation-SDK"));
        // The follow-up request carries the first answer's deliveryID, med1.
        assertTrue(mediationRequest.getPath(), mediationRequest.getPath().contains(";deliveryID=med1"));
        assertNotNull("impression did not reach the server", impression);
        // The impression names the first delivery, med1, and DEFAULT as the partner that served
        // it.
        assertEquals("/adevent?network=1100.2200&alias=top&deliveryID=med1&event=impression&mediationPartnerId=DEFAULT",
                impression.getPath());
    }
}
