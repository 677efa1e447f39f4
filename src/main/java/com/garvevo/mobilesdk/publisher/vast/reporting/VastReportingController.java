/*
 * Sends VAST error, impression, tracking-event and click reports by asking VastReporters for the
 * right reporter on each call and delegating to it. The one OfflineTrackingService given at
 * construction is passed to every reporter lookup, so all reports from one controller share it.
 * Methods that take a MediaFile forward only its original URL. A null mediaFile therefore fails
 * with a NullPointerException before anything is reported.
 */
package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.Wrapper;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;

import java.util.HashMap;

/**
 * Facade class, used as a central delegation point for the various VAST reporting actions
 */
public class VastReportingController {

    /**
     * Shared with every reporter that VastReporters hands out; it is set once and never replaced.
     */
    private OfflineTrackingService offlineTrackingService;

    public VastReportingController(OfflineTrackingService offlineTrackingService) {
        this.offlineTrackingService = offlineTrackingService;
    }

    /**
     * Reports an error against the whole response rather than a single ad.
     */
    public void reportError(VastResponse vastResponse, VastErrorType vastErrorType) {
        VastReporters.getOfflineErrorReporterForAds(offlineTrackingService).reportErrorForVastResponse(vastResponse,
                vastErrorType);
    }

    /**
     * Reports an error for one inline ad together with the playback position and the URL of the
     * media file that was playing.
     */
    public void reportError(InLine adChoice, VastErrorType vastErrorType, Integer currentPositionMillis,
                            MediaFile mediaFile) {
        VastReporters.getOfflineErrorReporterForAds(offlineTrackingService).reportErrorForInline(adChoice,
                vastErrorType,
                currentPositionMillis,
                mediaFile.getOriginalUrl());
    }

    public void reportError(InLine adChoice, VastErrorType vastErrorType) {
        if (adChoice instanceof Wrapper) {
            // wrappers are reported through the wrapper-specific path
            VastReporters.getOfflineErrorReporterForAds(offlineTrackingService).reportErrorForWrapper(
                    (Wrapper)
                            adChoice,
                    vastErrorType);
        } else {
            // Non-wrapper ads use the short inline path, which carries no playback position or
            // media URL.
            VastReporters.getOfflineErrorReporterForAds(offlineTrackingService).reportErrorForInline(adChoice,
                    vastErrorType);
        }
    }

    /**
     * The impression reporter is looked up per ad, so the choice of reporter can depend on the ad
     * passed in.
     */
    public void reportImpression(Ad adChoice, int currentPositionMillis, MediaFile mediaFile) {
        VastReporters.getImpressionReporterForAd(adChoice,
                offlineTrackingService).reportImpression(currentPositionMillis,
                mediaFile.getOriginalUrl());
    }

    /**
     * @see TrackingEventReporter#reportTrackingEvent(Linear,
     * TrackingEventType, HashMap, Integer, String)
     */
    public void reportTrackingEvent(Ad adChoice, Linear creative, MediaFile mediaFile, Integer currentPositionMillis,
                                    HashMap<TrackingEventReporter.TrackingEventParams, Object> staticParameters,
                                    TrackingEventType trackingEventType) {
        // The reporter is chosen for this ad, while staticParameters, the position and the event
        // type are passed through unchanged.
        TrackingEventReporter trackingEventReporter = VastReporters.getTrackingEventReporterForAd(adChoice,
                offlineTrackingService);
        trackingEventReporter.reportTrackingEvent(creative, trackingEventType, staticParameters, currentPositionMillis
                , mediaFile.getOriginalUrl());
    }

    /**
     * Clicks go to the linear click reporter for the ad, with the position and the media URL.
     */
    public void reportClick(Ad adChoice, Integer currentPositionMillis, MediaFile mediaFile) {
        VastReporters.getLinearClickEventReporter(adChoice,
                offlineTrackingService).reportClickEvent(currentPositionMillis, mediaFile.getOriginalUrl());
    }

}
