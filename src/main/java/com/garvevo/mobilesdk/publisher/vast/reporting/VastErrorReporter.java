/*
 * Sends error beacons. Each report method walks the error URLs of a VAST response, InLine or
 * Wrapper and fills the [ERRORCODE] token from the VastErrorType, adding playhead and asset URI
 * for InLine. It then queues one GET per URL on the executor. When a request throws, the URL is
 * handed to the offline tracking service if one was supplied; VastReporters creates both the
 * online and the offline instance.
 */
package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.Wrapper;

import java.util.concurrent.ExecutorService;

/**
 * This class is in charge of reporting a Vast error back to the URLs specified in a VAST response.
 * in order to use this class you'll need to obtain an instance using {@link VastReporters#getOnlineErrorReporterForAds()}
 * or {@link VastReporters#getOfflineErrorReporterForAds(OfflineTrackingService)}.
 * This will ensure that this class is always used in a singleton manner.
 */
public class VastErrorReporter {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VastErrorReporter.class);

    /**
     * Null when built with the single-argument constructor, in which case failed URLs are only
     * logged.
     */
    private OfflineTrackingService offlineTrackingService;
    private ExecutorService requestThreadPool;

    VastErrorReporter(ExecutorService requestThreadPool, OfflineTrackingService offlineTrackingService) {
        this.requestThreadPool = requestThreadPool;
        this.offlineTrackingService = offlineTrackingService;
    }

    VastErrorReporter(ExecutorService requestThreadPool) {
        this.requestThreadPool = requestThreadPool;
    }

    /**
     * Only the error code is filled here; the playhead and asset URI tokens become empty strings.
     */
    public void reportErrorForVastResponse(VastResponse response, VastErrorType errorType) {
        for (String currentErrorLink : response.getErrors()) {
            String processedUrl = VastMacro.applyMacros(currentErrorLink, errorType.getErrorCode(), null, null);
            deliverError(processedUrl);
        }
    }

    /**
     * A null inline reports nothing. For MEDIA_FILE_NOT_FOUND_ERROR, each URL gets 403 in place of
     * [ERRORCODE].
     */
    public void reportErrorForInline(InLine inline, VastErrorType errorType, Integer progress, String assetUri) {
        if(inline != null) {
            for (String currentErrorLink : inline.getErrors()) {
                String processedUrl = VastMacro.applyMacros(currentErrorLink, errorType.getErrorCode(), progress, assetUri);
                deliverError(processedUrl);
            }
        }
    }

    public void reportErrorForInline(InLine inline, VastErrorType errorType) {
        reportErrorForInline(inline, errorType, null, null);
    }

    public void reportErrorForWrapper(Wrapper wrapper, VastErrorType errorType) {
        if(wrapper != null) {
            for (String currentErrorLink : wrapper.getErrors()) {
                String processedUrl = VastMacro.applyMacros(currentErrorLink, errorType.getErrorCode(), null, null);
                deliverError(processedUrl);
            }
        }
    }

    /**
     * The request runs on a pool thread, so the report methods return at once and several URLs may
     * be in flight together; errorUrl is final so the anonymous Runnable can capture it.
     */
    private void deliverError(final String errorUrl) {
        requestThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FollowRedirectHttpRequest saveRequest = new FollowRedirectHttpRequest(errorUrl);
                    HttpResponse response = saveRequest.performHttpGet(null);
                    // A response that is not successful is only logged and is not passed to
                    // offline tracking; only a thrown exception reaches the offline hand-off
                    // below.
                    if (response.isSuccessful()) {
                        LOGGER.d("Event reported successfully at URL: " + errorUrl);
                    } else {
                        LOGGER.d("Request failed: " + response.getResponseCode());
                    }
                } catch (Exception e) {
                    LOGGER.d("Request failed for URL: " + errorUrl);
                    if (offlineTrackingService != null) {
                        offlineTrackingService.trackURL(errorUrl);
                    }
                }
            }
        });
    }
}
