package com.garvevo.mobilesdk.publisher.offlinetracking;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.publisher.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.persistence.OfflineEventDAO;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;

import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Sends the stored offline events, oldest first, on one background thread: at once when
 * {@link #init(Context)} finds the device online, and again each time the connection comes back.
 * An event is deleted once sent (or when its URL is malformed); the first failing fetch ends the
 * round and leaves the rest for the next one.
 */
public class OfflineEventsReporter {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(OfflineEventsReporter.class);

    private static final ExecutorService EXECUTOR = OfflineTrackingService.createExecutor("OfflineEventsReporter");

    private static OfflineEventsReporter instance;

    private final Context applicationContext;
    private final NetworkMonitor networkMonitor;

    private final NetworkMonitor.NetworkMonitorListener networkListener = new NetworkMonitor.NetworkMonitorListener() {
        @Override
        public void onNetworkStateChanged(boolean isNetworkAvailable) {
            if (isNetworkAvailable) {
                reportStoredEvents();
            }
        }
    };

    private OfflineEventsReporter(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.networkMonitor = new NetworkMonitor(applicationContext);
    }

    /**
     * Starts following the network of the application, once per application object. Needs the
     * PersistenceClient connected to find the stored events.
     */
    public static synchronized void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance != null && instance.applicationContext == applicationContext) {
            return;
        }
        instance = new OfflineEventsReporter(applicationContext);
        instance.networkMonitor.registerNetworkMonitorListener(instance.networkListener);
        if (instance.networkMonitor.isDeviceConnected()) {
            reportStoredEvents();
        }
    }

    /**
     * Queues one round of sending the stored events.
     */
    static void reportStoredEvents() {
        EXECUTOR.execute(new SafeRunnable() {
            @Override
            public void safeRun() {
                sendStoredEvents();
            }
        });
    }

    private static void sendStoredEvents() {
        OfflineEventDAO dao = PersistenceClient.getOfflineEventDAO();
        if (dao == null) {
            return;
        }
        try {
            List<OfflineEvent> events = dao.getOfflineEvents();
            LOGGER.d("Sending " + events.size() + " offline events.");
            for (OfflineEvent event : events) {
                try {
                    OfflineTrackingService.sendGet(event.getUrl());
                } catch (MalformedURLException e) {
                    LOGGER.e("Invalid offline event URL, dropped: " + event.getUrl());
                } catch (HttpRequesterException e) {
                    LOGGER.w("Offline event not sent, kept for later: " + event.getUrl());
                    return;
                }
                dao.delete(event);
            }
        } catch (DAOException e) {
            LOGGER.e("Could not send the offline events.", e);
        }
    }
}
