/*
 * A MockWebServer serves VAST files from the classpath under /vast, with BASE in each body
 * replaced by the server's address so every URL in a document points back at the server. Tests
 * either call VastRequester directly or go through NetworkAdProvider.loadAds for wrapper chains.
 * Both paths report invalid ads to the shared listener, which records each report in reported and
 * forwards it to a VastReportingController that requests the documents' error URLs. awaitRequest
 * then confirms that those requests arrived with the expected error codes.
 */
package com.garvevo.mobilesdk.publisher.vast.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.Pricing;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Icon;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.HTMLResource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.IFrameResource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.publisher.vast.provider.AdProvider;
import com.garvevo.mobilesdk.publisher.vast.provider.NetworkAdProvider;
import com.garvevo.mobilesdk.publisher.vast.reporting.InvalidAdListener;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastReportingController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * VAST documents served by a loopback stand-in: InLine parsing, wrapper chains (through
 * NetworkAdProvider) and the error codes reported, through VastReportingController, to the error
 * URLs the documents give.
 */
@RunWith(RobolectricTestRunner.class)
public class VastRequesterTest {

    private MockWebServer server;
    private String base;
    /**
     * Each report as "response <type>" for document-level errors, or as "<AdSystem> <type>" for an
     * InLine, for example "W1 WRAPPER_LIMIT_EXCEEDED_ERROR".
     */
    private final List<String> reported = Collections.synchronizedList(new ArrayList<String>());
    private VastRequester requester;
    private InvalidAdListener listener;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The request path, query included, is looked up as a resource, so a tracking or
                // error URL finds no file and falls through to an empty 200 response.
                InputStream in = getClass().getResourceAsStream("/vast" + path);
                if (in == null) {
                    return new MockResponse();
                }
                try {
                    String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    return new MockResponse().setBody(body.replace("BASE", base));
                } catch (Exception e) {
                    // A resource that exists but cannot be read is answered with a 500.
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        // Port 0 lets the server take any free port on loopback.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Removes the trailing slash so that base + "/x" has a single slash between host and path.
        base = server.url("").toString().replaceAll("/$", "");

        // The program's own listener path: invalid ads go to the reporting controller, which
        // fetches the error URLs.
        final VastReportingController controller = new VastReportingController(null);
        requester = new VastRequester();
        listener = new InvalidAdListener() {
            @Override
            public void onInvalidAd(VastResponse response, VastErrorType errorType) {
                reported.add("response " + errorType);
                controller.reportError(response, errorType);
            }

            @Override
            public void onInvalidAd(InLine inLine, VastErrorType errorType) {
                reported.add(inLine.getAdSystem().getAdSystem() + " " + errorType);
                controller.reportError(inLine, errorType);
            }

            @Override
            public void onInvalidAd(InLine inLine, VastErrorType errorType, Integer progress, MediaFile mediaFile) {
                // The media-file variant fails the test outright, since none of these documents
                // should reach it.
                fail();
            }
        };
        // Registered on the requester for direct fetches. loadPreRolls registers the same listener
        // on each provider.
        requester.addInvalidAdListeners(Collections.singletonList(listener));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void parsesVast2AndVast3InLines() throws Exception {
        VastResponse response = requester.getVastResponse(base + "/inline2.xml");
        assertEquals("2.0", response.getVersion());
        Ad ad = response.getAds().get(0);
        assertEquals("v2", ad.getId());
        assertNull(ad.getSequence());
        InLine inLine = ad.getInLine();
        assertEquals("1", inLine.getAdSystem().getVersion());
        assertEquals("Two", inLine.getAdTitle());
        // The [ERRORCODE] macro stays unexpanded in the parsed InLine; it is filled in only when
        // an error is reported.
        assertEquals(Collections.singletonList(base + "/error?ad=v2&c=[ERRORCODE]"), inLine.getErrors());
        assertEquals(1, inLine.getImpressions().size());
        assertEquals(base + "/imp?ad=v2", inLine.getImpressions().get(0).getUrl());

        Linear linear = ad.getLinear();
        assertEquals("c1", linear.getId());
        assertEquals("x1", linear.getAdId());
        assertEquals(1, linear.getSequence());
        // Durations are held in milliseconds: 30000 is 30 seconds.
        assertEquals(30000, linear.getDuration());
        assertEquals(1, linear.getTrackingEvents().size());
        assertEquals(TrackingEventType.start, linear.getTrackingEvents().get(0).getEventType());
        MediaFile mediaFile = linear.getMediaFiles().get(0);
        assertEquals(base + "/v.mp4", mediaFile.getUri());
        assertEquals(MediaFile.Delivery.PROGRESSIVE, mediaFile.getDelivery());
        assertEquals(640, mediaFile.getWidth());
        assertEquals(base + "/landing", linear.getVideoClicks().getClickThroughs().get(0).getUri());
        assertEquals(base + "/click", linear.getVideoClicks().getClickTrackings().get(0).getUri());
        assertTrue(linear.getIcons().isEmpty());

        Companion companion = ad.getCompanionAds().getCompanions().get(0);
        assertEquals(AdType.COMPANION_TOP, companion.getAdType());
        assertEquals(base + "/c.png", ((StaticResource) companion.getResources().get(0)).getUri());
        assertEquals(TrackingEventType.creativeView, companion.getTrackingEvents().get(0).getEventType());
        assertEquals(base + "/cclick", companion.getCompanionClickThrough());

        NonLinearAds nonLinearAds = inLine.getCreativesOfType(NonLinearAds.class).get(0);
        NonLinear nonLinear = nonLinearAds.getNonLinears().get(0);
        assertEquals(base + "/n.png", nonLinear.getStaticResource().getUri());
        assertEquals(10000, nonLinear.getMinSuggestedDuration());
        assertEquals(base + "/nclick", nonLinear.getNonLinearClickThrough());
        // The GARVEVO extension's times are parsed into milliseconds, just like the standard VAST
        // times.
        assertEquals(60000, inLine.getGarvevoExtension().getMidRollStartTime());
        assertEquals(3000, inLine.getGarvevoExtension().getLinearSkipTime());

        // VAST 3 with prefixed elements: only the local names must count.
        response = requester.getVastResponse(base + "/inline3.xml");
        assertEquals("3.0", response.getVersion());
        ad = response.getAds().get(0);
        assertEquals(Integer.valueOf(2), ad.getSequence());
        Pricing pricing = ad.getInLine().getPricing();
        assertEquals(Pricing.PricingModel.CPM, pricing.getModel());
        assertEquals("EUR", pricing.getCurrency());
        assertEquals(1.5f, pricing.getValue(), 0f);

        linear = ad.getLinear();
        assertEquals("x3", linear.getAdId());
        // The skip offset becomes 5000 ms, and the duration keeps its fraction as 20500 ms.
        assertEquals(Integer.valueOf(5000), linear.getSkipOffset().getTimeInMillis());
        assertEquals(20500, linear.getDuration());
        assertEquals("k=v", linear.getAdParamaters().getAdParameters());
        assertTrue(linear.getAdParamaters().isXmlEncoded());
        // The progress event without an offset is dropped.
        assertEquals(1, linear.getTrackingEvents().size());
        TrackingEvent progress = linear.getTrackingEvents().get(0);
        assertTrue(progress.isOffsetPercentage());
        // A percentage offset keeps the number and sets a flag, so 10 here means 10% of the
        // duration.
        assertEquals(10, progress.getOffset());
        Icon icon = linear.getIcons().get(0);
        assertTrue(icon.isValid());
        assertEquals("AdChoices", icon.getProgram());
        assertEquals(1000, icon.getOffset());
        // The icon gives no duration, so the default constant applies.
        assertEquals(Icon.DEFAULT_DURATION_MILLISECONDS, icon.getDuration());
        assertEquals(base + "/i.png", ((StaticResource) icon.getResources().get(0)).getUri());
        assertEquals(base + "/iclick", icon.getIconClickThrough());
        assertEquals(Collections.singletonList(base + "/iview"), icon.getIconViewTrackings());

        CompanionAds companionAds = ad.getCompanionAds();
        assertEquals(CompanionAds.Required.ALL, companionAds.getRequired());
        companion = companionAds.getCompanions().get(0);
        assertEquals("s", companion.getAdSlotId());
        assertEquals("alt", companion.getAltText());
        assertEquals("<b>hi</b>", ((HTMLResource) companion.getResources().get(0)).getCdata());
        assertEquals(base + "/frame.html", ((IFrameResource) companion.getResources().get(1)).getUri());
        // A valid document produces no reports.
        assertTrue(reported.isEmpty());
    }

    @Test
    public void followsWrapperChainAndMergesItsTracking() throws Exception {
        // The provider fetches the configuration's private URI through VastRequester.
        NetworkAdProvider provider = loadPreRolls("/wrapper1.xml", 3);
        // The wrapper chain resolves to a single ad: the InLine at its end, with the wrappers'
        // tracking merged in.
        List<Ad> ads = provider.getAllAds(AdType.PRE_ROLL);
        assertEquals(1, ads.size());
        InLine inLine = ads.get(0).getInLine();
        assertEquals("v3", ads.get(0).getId());
        List<String> impressions = new ArrayList<String>();
        for (int i = 0; i < inLine.getImpressions().size(); i++) {
            impressions.add(inLine.getImpressions().get(i).getUrl().substring(base.length()));
        }
        // The InLine's own impression comes first, followed by w1's and then w2's, in that order.
        assertEquals(Arrays.asList("/imp?ad=v3", "/imp?ad=w1", "/imp?ad=w2"), impressions);
        // One error URL from each of the three documents.
        assertEquals(3, inLine.getErrors().size());
        Linear linear = inLine.getCreativesOfType(Linear.class).get(0);
        // Index 1 holds the complete event merged from w1.
        TrackingEvent merged = linear.getTrackingEvents().get(1);
        assertEquals(TrackingEventType.complete, merged.getEventType());
        assertEquals(base + "/w1complete", merged.getUri());
        assertEquals(base + "/w1click", linear.getVideoClicks().getClickTrackings().get(0).getUri());
        assertTrue(reported.isEmpty());
    }

    /**
     * With only one redirect allowed, the chain from wrapper1 is too long. Each wrapper is
     * reported with WRAPPER_LIMIT_EXCEEDED_ERROR, no ad is kept, and code 302 goes to w1's error
     * URL.
     */
    @Test
    public void chainLongerThanMaximumIsReported() throws Exception {
        NetworkAdProvider provider = loadPreRolls("/wrapper1.xml", 1);
        assertTrue(provider.getAllAds(AdType.PRE_ROLL).isEmpty());
        assertEquals(Arrays.asList("W1 WRAPPER_LIMIT_EXCEEDED_ERROR", "W2 WRAPPER_LIMIT_EXCEEDED_ERROR"), reported);
        awaitRequest("/error?ad=w1&c=302");
    }

    /**
     * Builds a NetworkAdProvider whose configuration's private request URI points at the given
     * path, caps wrapper redirects at maxRedirects, and waits up to 20 seconds for either callback
     * before returning the provider. Which callback fired is not checked, so callers inspect the
     * loaded ads themselves.
     */
    private NetworkAdProvider loadPreRolls(String path, int maxRedirects) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkAdProvider provider = new NetworkAdProvider(context, new DeviceMonitors(context), false);
        provider.addInvalidAdListener(listener);
        GarvevoVideoConfiguration configuration = new GarvevoVideoConfiguration("app");
        configuration.setLinearAdTypes(AdType.PRE_ROLL);
        configuration.setMaxRedirects(maxRedirects);
        configuration.privateRequestURI = base + path;
        final CountDownLatch done = new CountDownLatch(1);
        provider.loadAds(configuration, new AdProvider.VastAdProviderCallback() {
            @Override
            public void onAdsFetched() {
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return provider;
    }

    /**
     * A malformed document is reported once with XML_PARSING_ERROR and code 100 to its root error
     * URL. A version-1 document throws as well and reports code 102.
     */
    @Test
    public void brokenDocumentAndOldVersionAreReported() throws Exception {
        try {
            requester.getVastResponse(base + "/broken.xml");
            fail();
        } catch (VastRequestException expected) {
        }
        assertEquals(Collections.singletonList("response XML_PARSING_ERROR"), reported);
        awaitRequest("/error?ad=root&c=100");

        try {
            requester.getVastResponse(base + "/version1.xml");
            fail();
        } catch (VastRequestException expected) {
        }
        awaitRequest("/error?ad=old&c=102");
    }

    /**
     * Waits, bounded, for the stand-in to receive a request for path.
     */
    private void awaitRequest(String path) throws InterruptedException {
        // takeRequest removes requests from the server's queue, so earlier requests such as the
        // VAST fetch are passed over. The loop gives up after 20 requests or after 5 seconds with
        // no new request.
        for (int i = 0; i < 20; i++) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            if (request == null) {
                break;
            }
            if (path.equals(request.getPath())) {
                return;
            }
        }
        fail("No request for " + path);
    }
}
