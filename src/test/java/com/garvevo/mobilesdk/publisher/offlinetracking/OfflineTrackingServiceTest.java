/*
 * Checks how tracking URLs are sent through MediationReporter and OfflineTrackingService. They are
 * fetched at once when the device is online, stored as offline events when it is offline or the
 * fetch fails, and replayed after a connectivity broadcast says the network is back.
 * NetworkMonitor listeners are also checked. Each test gets a new loopback server that the
 * configuration points to, and AdServerFixture.resetSdkState() runs before and after each test so
 * SDK static state does not leak between tests. setOnline changes the active network in
 * Robolectric's connectivity shadow, and broadcastConnectivityChange sends the system broadcast
 * and idles the main looper so receivers react.
 */
package com.garvevo.mobilesdk.publisher.offlinetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.view.AdServerFixture;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Tracking through the mediation reporter, with a loopback server as the tracking host and
 * Robolectric's connectivity shadow as the device's network.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTrackingServiceTest {

    /**
     * The expected request path: mpid comes from the configuration, deliveryID from the report
     * call, and mediationPartnerId from the "P" given to the reporter.
     */
    private static final String EVENT_PATH = "/adevent?mpid=mp&deliveryID=d1&event=impression&mediationPartnerId=P";

    private Context context;
    private MockWebServer server;
    private GenericAdConfiguration configuration;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AdServerFixture.resetSdkState();
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        configuration = new GenericAdConfiguration("app");
        configuration.setDomain("127.0.0.1");
        configuration.setPort(server.getPort());
        configuration.setMpID("mp");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AdServerFixture.resetSdkState();
    }


    @Test
    public void onlineImpressionIsFetchedAtOnce() throws Exception {
        setOnline(true);
        server.enqueue(new MockResponse());
        reporter().reportImpression(context, configuration, "d1");

        // Blocks for up to 10 s. On timeout it returns null and getPath throws.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals(EVENT_PATH, request.getPath());
        assertEquals("GET", request.getMethod());
    }

    @Test
    public void offlineImpressionIsStoredAndFetchedWhenConnectivityReturns() throws Exception {
        setOnline(false);
        reporter().reportImpression(context, configuration, "d1");
        // While offline, exactly one event is stored, holding the full URL, and no request reaches
        // the server.
        List<OfflineEvent> stored = PersistenceClient.getOfflineEventDAO().getOfflineEvents();
        assertEquals(1, stored.size());
        assertEquals("http://127.0.0.1:" + server.getPort() + EVENT_PATH, stored.get(0).getUrl());
        assertEquals(0, server.getRequestCount());

        // The response is queued before going online so the replay has something to receive.
        server.enqueue(new MockResponse());
        setOnline(true);
        broadcastConnectivityChange();
        assertEquals(EVENT_PATH, server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // After the replay succeeds, the stored event must be removed.
        waitUntilNoEventStored();
    }

    @Test
    public void failedFetchWhileOnlineIsStoredForLater() throws Exception {
        setOnline(true);
        // The service is built directly here, so the persistence layer is connected first.
        PersistenceClient.connect(context);
        OfflineTrackingService service = new OfflineTrackingService(new DeviceMonitors(context).getNetworkMonitor());
        // Shutting the server down makes the fetch fail even though the monitor reports online.
        // The loop waits up to 100 x 100 ms for the failed URL to be stored.
        server.shutdown();
        service.trackURL("http://127.0.0.1:" + server.getPort() + "/track");
        for (int i = 0; i < 100 && PersistenceClient.getOfflineEventDAO().getOfflineEvents().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, PersistenceClient.getOfflineEventDAO().getOfflineEvents().size());
        service.destroy();
    }

    @Test
    public void networkMonitorListenersHearTheChange() {
        setOnline(true);
        NetworkMonitor monitor = new DeviceMonitors(context).getNetworkMonitor();
        final List<Boolean> heard = new ArrayList<Boolean>();
        NetworkMonitor.NetworkMonitorListener listener = new NetworkMonitor.NetworkMonitorListener() {
            @Override
            public void onNetworkStateChanged(boolean isNetworkAvailable) {
                heard.add(isNetworkAvailable);
            }
        };
        monitor.registerNetworkMonitorListener(listener);

        // Going offline, broadcasting the same offline state again, then coming back online must
        // notify the listener exactly twice: false, then true. Network type follows the state,
        // "offline" or "wifi".
        setOnline(false);
        broadcastConnectivityChange();
        assertEquals("offline", monitor.getNetworkType());
        // The same state again is no change.
        broadcastConnectivityChange();
        setOnline(true);
        broadcastConnectivityChange();
        assertEquals("wifi", monitor.getNetworkType());
        assertEquals(2, heard.size());
        assertTrue(!heard.get(0) && heard.get(1));

        // After removal, a further change must not reach the listener.
        monitor.removeNetworkMonitorListener(listener);
        setOnline(false);
        broadcastConnectivityChange();
        assertEquals(2, heard.size());
    }

    private MediationReporter reporter() {
        return new MediationReporter(new DeviceMonitors(context).getNetworkMonitor(), "P");
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how offline is simulated.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void broadcastConnectivityChange() {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 x 100 ms, because the stored event is removed only after the replayed
     * request completes.
     */
    private void waitUntilNoEventStored() throws Exception {
        for (int i = 0; i < 100 && !PersistenceClient.getOfflineEventDAO().getOfflineEvents().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(PersistenceClient.getOfflineEventDAO().getOfflineEvents().isEmpty());
    }
}
