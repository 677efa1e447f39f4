package com.garvevo.mobilesdk.publisher.offlinetracking;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.io.IOUtils;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.publisher.model.internal.OfflineEventType;
import com.garvevo.mobilesdk.publisher.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.persistence.OfflineEventDAO;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fetches tracking URLs. While the device is online a URL is fetched at once, on this service's
 * own background thread; while offline, or when the fetch fails, it is stored as an
 * {@link OfflineEvent}, and the stored events are sent when this service's network monitor hears
 * the connection come back (and by {@link OfflineEventsReporter} app-wide).
 */
public class OfflineTrackingService {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(OfflineTrackingService.class);

    private final NetworkMonitor networkMonitor;
    private final ExecutorService executor;
    private boolean destroyed = false;

    private final NetworkMonitor.NetworkMonitorListener networkListener = new NetworkMonitor.NetworkMonitorListener() {
        @Override
        public void onNetworkStateChanged(boolean isNetworkAvailable) {
            if (isNetworkAvailable) {
                OfflineEventsReporter.reportStoredEvents();
            }
        }
    };

    public OfflineTrackingService(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
        this.executor = createExecutor("OfflineTrackingService");
        networkMonitor.registerNetworkMonitorListener(networkListener);
    }

    /**
     * Sends a GET to the URL now when the device is online, and otherwise stores it for later.
     * Needs the PersistenceClient connected for the storing; without it an offline event is lost.
     */
    public synchronized void trackURL(final String url) {
        if (destroyed || !networkMonitor.isDeviceConnected()) {
            storeURL(url);
            return;
        }
        executor.execute(new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    sendGet(url);
                    LOGGER.d("Tracked URL: " + url);
                } catch (MalformedURLException e) {
                    LOGGER.e("Invalid tracking URL, dropped: " + url);
                } catch (HttpRequesterException e) {
                    LOGGER.w("Tracking failed, URL stored for later: " + url);
                    storeURL(url);
                }
            }
        });
    }

    /**
     * Like {@link #trackURL(String)}, but first connects the persistence layer and starts the
     * {@link OfflineEventsReporter} with the given context, so a URL stored while offline is sent
     * once the network is back.
     */
    public void trackOrReportURL(Context context, String url) {
        PersistenceClient.connect(context.getApplicationContext());
        OfflineEventsReporter.init(context);
        trackURL(url);
    }

    /**
     * Stops hearing the network monitor and lets the pending fetches finish. URLs given afterwards
     * are only stored.
     */
    public synchronized void destroy() {
        if (!destroyed) {
            destroyed = true;
            networkMonitor.removeNetworkMonitorListener(networkListener);
            executor.shutdown();
        }
    }

    private void storeURL(String url) {
        OfflineEventDAO dao = PersistenceClient.getOfflineEventDAO();
        if (dao == null) {
            LOGGER.w("Persistence not connected, tracking URL dropped: " + url);
            return;
        }
        OfflineEvent event = new OfflineEvent();
        event.setOfflineEventType(OfflineEventType.TRACKING_URL);
        event.setTimestamp(System.currentTimeMillis());
        event.setUrl(url);
        try {
            dao.save(event);
            LOGGER.d("Tracking URL stored for later: " + url);
        } catch (DAOException e) {
            LOGGER.e("Could not store tracking URL: " + url, e);
        }
    }

    /**
     * One plain GET through the SDK's HTTP request, following redirects; the answer is not read.
     */
    static void sendGet(String url) throws MalformedURLException, HttpRequesterException {
        HttpResponse response = new FollowRedirectHttpRequest(url).performHttpGet(null);
        IOUtils.closeQuietly(response.getResponseInputStream());
    }

    /**
     * One daemon thread, ended after 10 s idle, so an idle service holds no thread.
     */
    static ExecutorService createExecutor(final String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, name);
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
