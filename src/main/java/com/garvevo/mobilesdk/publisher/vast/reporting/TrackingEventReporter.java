package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.controller.UniqueVideoURLEventReporter;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * This class is in charge of processing and reporting Tracking events for different VAST
 * elements. In order to successfully use this class, first you need to create an instance
 * using {@link VastReporters#getTrackingEventReporterForAd(Ad, OfflineTrackingService)} and use the
 * respective {@link #reportTrackingEvent} methods when an event is triggered.
 *
 * This class ensures that a given event is reported only once.
 * */
public class TrackingEventReporter {

    /**
     * Keys for the parameter map of reportTrackingEvent. Only progress events read them:
     * PROGRESS_VALUE must hold a Long and PROGRESS_VALUE_IS_PERCENTAGE a Boolean.
     */
    public enum TrackingEventParams {
        PROGRESS_VALUE,
        PROGRESS_VALUE_IS_PERCENTAGE
    }

    private static final SDKLogger LOGGER = SDKLogger.getInstance(TrackingEventReporter.class);

    /**
     * Entries already fired by this reporter. VastReporters hands out one instance per ad, so each
     * tracking entry of that ad fires at most once however often the player calls in. Membership
     * uses TrackingEvent's own equality, not the comparator below.
     */
    private HashSet<TrackingEvent> reportedTrackingEvents = new HashSet<TrackingEvent>();

    private UniqueVideoURLEventReporter videoEventReporter;

    /**
     * Sends are queued on this pool, so the calling thread returns before any request is made.
     */
    private ExecutorService reporterPool;

    TrackingEventReporter(UniqueVideoURLEventReporter videoEventReporter, ExecutorService reporterPool) {
        this.reporterPool = reporterPool;
        this.videoEventReporter = videoEventReporter;
    }

    /*
     * Comparator used for comparing two TrackingEvents. Please notice this Comparator is not
     * comparing the two TrackingEvents' URI.
     * */
    private Comparator<TrackingEvent> compareTrackingEventsAndIgnoreURIs = new Comparator<TrackingEvent>() {
        @Override
        public int compare(TrackingEvent lhs, TrackingEvent rhs) {
            // Returns 0 only when type, offset and percentage flag all match, and 1 otherwise. It
            // is used only as a match test. For example, a probe for progress 50 with percentage
            // true matches an entry at 50% whatever its URI, but not an entry at offset 50 with
            // the flag false.
            return (lhs.getEventType().equals(rhs.getEventType())
                    && lhs.getOffset() == rhs.getOffset()
                    && lhs.isOffsetPercentage() == rhs.isOffsetPercentage()) ? 0 : 1;
        }
    };

    /*
     * Receives a {@link TrackingEventType} and a set of {@link TrackingEventParams} and returns
     * a {@link TrackingEvent} instance that represents them. Only the tracking events which require extra
     * parameters will receive them, in the rest of the cases the returned {@link TrackingEvent} will
     * have its URI property as null or empty.
     *
     * */
    private TrackingEvent getTrackingEventFromParameters(TrackingEventType trackingEventType, HashMap<TrackingEventParams, Object> trackingEventParams) {
        // The probe holds only the fields the comparator reads, and its URI is never set.
        TrackingEvent trackingEvent = new TrackingEvent();
        trackingEvent.setEventType(trackingEventType);

        // A map value of the wrong type raises ClassCastException and is rethrown as
        // IllegalArgumentException, the same as a missing key.
        try {
            switch (trackingEventType) {
                // Only progress events take an offset. Other types match on type plus the offset
                // fields a new TrackingEvent starts with.
                case progress:
                    if (TrackingEventType.progress.equals(trackingEventType) && trackingEventParams != null) {
                        Long progressValue = (Long) trackingEventParams.get(TrackingEventParams.PROGRESS_VALUE);
                        Boolean isPercentage = (Boolean) trackingEventParams.get(TrackingEventParams.PROGRESS_VALUE_IS_PERCENTAGE);
                        // Both keys are required, so a progress probe always has an offset and its
                        // unit.
                        if (progressValue == null || isPercentage == null)
                            throw new IllegalArgumentException("The parameters are invalid or missing.");
                        trackingEvent.setOffset(progressValue);
                        trackingEvent.setOffsetIsPercentage(isPercentage);
                    }
                    break;
            }
        } catch (ClassCastException e) {
            //This will happen only when the parameters are invalid or missing
            throw new IllegalArgumentException("The parameters are invalid or missing.", e);
        }

        return trackingEvent;
    }

    /**
     * Reports and adds to the reportedTrackingEvents all the Tracking URIs for <b>TrackingEvents</b>
     * in <b>Linear</b> that matches the given {@link TrackingEventType} and the {@link TrackingEventParams}
     * provided. For example, if you want to report all the <i>progress</i> TrackingEvents for a Linear
     * element that are fired at 50% of the video duration you'll need to do the following:
     <pre>{@code
         TrackingEventReporter trackingEventReporter = .....;
         Linear linear = .....;
         HashMap<TrackingEventReporter.TrackingEventParams, Object> trackingEventParams = new HashMap<TrackingEventReporter.TrackingEventParams, Object>();
         trackingEventParams.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE, 50L);
         trackingEventParams.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE_IS_PERCENTAGE, true);
         trackingEventReporter.reportTrackingEvent(linear, TrackingEventType.progress, trackingEventParams, progress, assetUri);
     }</pre>
     * <p/>
     * You can pass an empty reference to the <b>HashMap</b> for the {@link TrackingEventParams} if the
     * <b>TrackingEvent</b> is one shot.
     *
     * @param linear             The Linear element from which to report the given TrackingEvent
     * @param trackingEventType  The type of the event to report
     * @param trackingEventParams The params for a given TrackingEvent (See {@link TrackingEventParams} and it's <b>PROGRESS_VALUE</b>
     *                            and <b>PROGRESS_VALUE_IS_PERCENTAGE</b> as an example). Optional for a one shot TrackingEvent.
     * @param progress The current playback time
     * @param assetUri The asset URI
     * @return whether or not the TrackingEvent was actually reported or not
     */
    public boolean reportTrackingEvent(Linear linear, TrackingEventType trackingEventType, HashMap<TrackingEventParams, Object> trackingEventParams, Integer progress, String assetUri) {
        // A null tracking list means nothing matches and the method returns false.
        List<TrackingEvent> trackingEvents = linear.getTrackingEvents();
        TrackingEvent eventToBeReported = getTrackingEventFromParameters(trackingEventType, trackingEventParams);

        // progress and assetUri only fill URL macros, and matching uses the type and params.
        return reportTrackingEvent(trackingEvents, eventToBeReported, progress, assetUri);
    }

    /**
     * Reports and adds to the reportedTrackingEvents all the tracking URIs for <b>TrackingEvents</b>
     * in <b>NonLinearAds</b> that matches the given {@link TrackingEventType} and the {@link TrackingEventParams}
     * provided. This method is used in a similar fashion to the one described for a Linear element. View
     * {@link #reportTrackingEvent(com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear, TrackingEventType, HashMap, Integer, String)}
     *
     * @param nonLinearAds             The NonLinear container  from which to report the given TrackingEvent
     * @param trackingEventType  The type of the event to report
     * @param trackingEventParams The params for a given TrackingEvent. Optional for a one shot TrackingEvent.
     *
     * @return whether or not the TrackingEvent was actually reported or not
     */
    public boolean reportTrackingEvent(NonLinearAds nonLinearAds, TrackingEventType trackingEventType, HashMap<TrackingEventParams, Object> trackingEventParams) {
        List<TrackingEvent> trackingEvents = nonLinearAds.getTrackingEvents();
        TrackingEvent eventToBeReported = getTrackingEventFromParameters(trackingEventType, trackingEventParams);

        // Non-linear trackings have no playhead or asset, so those macros are sent empty.
        return reportTrackingEvent(trackingEvents, eventToBeReported, null, null);
    }

    /**
     * Reports and adds to the reportedTrackingEvents all the tracking URIs for <i>TrackingEvents</i>
     * in <i>Companion</i> that matches the given TrackingEventType and the TrackingEventParams
     * provided. This method is used in a similar fashion to the one described for a Linear element. View
     * {@link #reportTrackingEvent(com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear, TrackingEventType, HashMap, Integer, String)}
     *
     * @param companion             The Companion element from which to report the given TrackingEvent
     * @param trackingEventType  The type of the event to report
     * @param trackingEventParams The params for a given TrackingEvent. Optional for a one shot TrackingEvent.
     *
     * @return whether or not the TrackingEvent was actually reported or not
     */
    public boolean reportTrackingEvent(Companion companion, TrackingEventType trackingEventType, HashMap<TrackingEventParams, Object> trackingEventParams) {
        List<TrackingEvent> trackingEvents = companion.getTrackingEvents();
        TrackingEvent eventToBeReported = getTrackingEventFromParameters(trackingEventType, trackingEventParams);

        // Companion trackings have no playhead or asset either, so those macros are sent empty.
        return reportTrackingEvent(trackingEvents, eventToBeReported, null, null);
    }

    /*
    * This method does all the processing to report the event.
    * */
    private boolean reportTrackingEvent(List<TrackingEvent> trackingEvents, TrackingEvent eventToBeReported, Integer progress, String assetUri) {
        boolean trackingEventReported = false;

        if (trackingEvents != null) {
            for (TrackingEvent trackingEvent : trackingEvents) {
                // The comparator picks the matching entries and the set skips those already fired.
                // Several entries can match one call, such as two URLs for the same 50% progress,
                // and every unfired one is sent.
                if (compareTrackingEventsAndIgnoreURIs.compare(eventToBeReported, trackingEvent) == 0 && !reportedTrackingEvents.contains(trackingEvent)) {
                    LOGGER.d("Reporting tracking event: " + trackingEvent.toString());
                    String processedUrl = VastMacro.applyMacros(trackingEvent.getUri(), null, progress, assetUri);
                    // The event is recorded right after queuing, without waiting for the request's
                    // outcome.
                    reportTrackingEvent(processedUrl);
                    reportedTrackingEvents.add(trackingEvent);
                    trackingEventReported = true;
                }
            }
        }
        // True if at least one entry fired on this call. False when nothing matched or every match
        // had already fired.
        return trackingEventReported;
    }

    private void reportTrackingEvent(final String url) {
        // Runs on the shared reporter pool, and the caller only queues the send.
        reporterPool.execute(new SafeRunnable() {
            @Override
            public void safeRun() {
                videoEventReporter.reportEvent(url, "Tracking event");
            }
        });
    }
}
