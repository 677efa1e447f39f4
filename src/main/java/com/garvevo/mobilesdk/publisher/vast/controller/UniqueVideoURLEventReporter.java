package com.garvevo.mobilesdk.publisher.vast.controller;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Reports each tracking URL at most once per instance; a URL whose call fails is handed to the
 * offline tracking service.
 */
public class UniqueVideoURLEventReporter {

    private final static SDKLogger LOGGER = SDKLogger.getInstance(UniqueVideoURLEventReporter.class);

    private ExecutorService reporterPool;
    private Set<String> reportedLinks;

    private OfflineTrackingService offlineTrackingService;

    public UniqueVideoURLEventReporter(ExecutorService reporterPool, OfflineTrackingService offlineTrackingService) {
        this.reporterPool = reporterPool;
        this.reportedLinks = new HashSet<String>();
        this.offlineTrackingService = offlineTrackingService;
    }

    /**
     * Perform an HTTP Call of the url passed and log the url as reported.
     * 
     * @param url The url to call for the reporting of the event;
     * @param eventName a label to be reported in the logs for this event.
     */
    public void reportEvent(final String url, final String eventName) {
        // The URL is recorded before the request is sent, so a failed call is not retried here;
        // any retry is left to offlineTrackingService.
        if (!reportedLinks.contains(url)) {
            reportedLinks.add(url);
            try {
                launchHttpGetRequest(url);
                LOGGER.d(eventName + " reported successfully at URL: " + url);

            } catch (Exception e) {
                // Any exception from the request, checked or not, is logged and queues the URL for
                // offline tracking.
                LOGGER.e(eventName + " reporting failed. Event saved for offline reporting.", e);
                offlineTrackingService.trackURL(url);

            }

        }
    }

    /**
     * Perform an HTTP Call of the url passed asynchronously and log the url as reported.
     * 
     * @param url The url to call for the reporting of the event;
     * @param eventName a label to be reported in the logs for this event.
     */
    public void reportEventAsynchronously(final String url, final String eventName) {
        // Runs reportEvent on reporterPool, so the caller's thread never waits for the network;
        // SafeRunnable wraps the task.
        reporterPool.execute(new SafeRunnable() {

            @Override
            public void safeRun() {
                reportEvent(url, eventName);
            }
        });
    }

    /**
     * Performs an HTTP GET on the url that is passed as a parameter.
     * 
     * @param url
     */
    void launchHttpGetRequest(String url) throws HttpRequesterException {
        // A MalformedURLException is wrapped as HttpRequesterException with ErrorCause.UNDEFINED,
        // so callers handle a single checked type.
        try {
            new FollowRedirectHttpRequest(url).performHttpGet(null);
            // No need to store the result of the get since it is a mere call to the impression url.
        } catch (MalformedURLException e) {
            throw new HttpRequesterException(ErrorCause.UNDEFINED, e);
        }
    }
}
