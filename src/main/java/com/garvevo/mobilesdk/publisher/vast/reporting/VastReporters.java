package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.vast.controller.UniqueVideoURLEventReporter;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class provides access to reporters of every parsed Ad. In order to use this class
 * simply call one of the <b>getReporterByName</b> methods and provide the appropriate {@link com.garvevo.mobilesdk.publisher.vast.model.Ad}
 * the reporter method will take care of the rest.
 * */
public class VastReporters {

    /**
     * One fixed pool of three threads is passed to every reporter built here. Error requests and
     * tracking sends run on it at most three at a time, and the rest wait in its queue.
     */
    private static final ExecutorService THREAD_POOL_FOR_REPORTERS = Executors.newFixedThreadPool(3);
    /**
     * Created on the first call to getOfflineErrorReporterForAds.
     */
    private static VastErrorReporter errorReporterForOffline = null;
    /**
     * Built eagerly with no offline service, so failed error requests from it are only logged.
     */
    private static VastErrorReporter errorReporterForOnline = new VastErrorReporter(THREAD_POOL_FOR_REPORTERS);
    /**
     * Reporters are cached by the UUID of the ad or creative, so repeat lookups return the same
     * instance and its state. For example, the tracking reporter's fired-event set lasts across
     * calls. This class never removes entries.
     */
    private static final HashMap<UUID, TrackingEventReporter> trackingEventReporters = new HashMap<UUID, TrackingEventReporter>();
    private static final HashMap<UUID, ImpressionReporter> impressionReporters = new HashMap<UUID, ImpressionReporter>();
    private static final HashMap<UUID, LinearClickEventReporter> linearClickEventReporters = new HashMap<UUID, LinearClickEventReporter>();
    private static final HashMap<UUID, NonLinearClickEventReporter> nonLinearClickEventReporters = new HashMap<UUID, NonLinearClickEventReporter>();
    private static final HashMap<UUID, CompanionClickEventReporter> companionClickEventReporters = new HashMap<UUID, CompanionClickEventReporter>();

    /**
     * Returns an instance of a {@link VastErrorReporter} without offline reporting capability
     *
     * @return the {@link VastErrorReporter} for online reporting
     */
    public static VastErrorReporter getOnlineErrorReporterForAds() {
        return errorReporterForOnline;
    }

    /**
     * Returns an instance of a {@link VastErrorReporter} with offline reporting capability
     *
     * @param offlineTrackingService The offline tracking service to be used
     * @return the {@link VastErrorReporter} that can track URLs for future fire when offline
     * as well as do an immediate delivery
     */
    public static VastErrorReporter getOfflineErrorReporterForAds(OfflineTrackingService offlineTrackingService) {
        // Only the first call's service is kept. Later calls get the same reporter whatever
        // service they pass.
        if (errorReporterForOffline == null) {
            errorReporterForOffline = new VastErrorReporter(THREAD_POOL_FOR_REPORTERS, offlineTrackingService);
        }
        return errorReporterForOffline;
    }

    /**
     * Returns an instance of a {@link LinearClickEventReporter} for the provided {@link Ad}
     *
     * @param offlineTrackingService The offline tracking service to be used
     * @param ad the Ad used to return a reporter for
     * @return the {@link LinearClickEventReporter} for the click events of the provided <b>Ad</b>
     */
    public static LinearClickEventReporter getLinearClickEventReporter(Ad ad, OfflineTrackingService offlineTrackingService) {
        // The offline service matters only on the first lookup for an ad, and later lookups return
        // the cached reporter regardless.
        LinearClickEventReporter linearClickEventReporter = linearClickEventReporters.get(ad.getUuid());
        if (linearClickEventReporter == null) {
            linearClickEventReporter = new LinearClickEventReporter(ad, offlineTrackingService);
            linearClickEventReporters.put(ad.getUuid(), linearClickEventReporter);
        }
        return linearClickEventReporter;
    }

    /**
     * Returns an instance of a {@link TrackingEventReporter} for the provided {@link Ad}
     *
     * @param offlineTrackingService The offline tracking service to be used
     * @param ad the Ad used to return a reporter for
     * @return the {@link TrackingEventReporter} for the tracking events of the provided <b>Ad</b>
     */
    public static TrackingEventReporter getTrackingEventReporterForAd(Ad ad, OfflineTrackingService offlineTrackingService) {
        TrackingEventReporter trackingEventReporter = trackingEventReporters.get(ad.getUuid());
        if (trackingEventReporter == null) {
            // Each ad's tracking reporter gets its own URL reporter, but all of them share the one
            // pool.
            trackingEventReporter = new TrackingEventReporter(new UniqueVideoURLEventReporter(THREAD_POOL_FOR_REPORTERS, offlineTrackingService),
                    THREAD_POOL_FOR_REPORTERS);
            trackingEventReporters.put(ad.getUuid(), trackingEventReporter);
        }
        return trackingEventReporter;
    }

    /**
     * Returns an instance of a {@link NonLinearClickEventReporter} for the provided {@link NonLinear}
     * @param offlineTrackingService The offline tracking service to be used
     * @param nonLinear the NonLinear used to return a reporter for
     * @return the {@link NonLinearClickEventReporter} for the click events of the provided <b>NonLinear</b>
     */
    public static NonLinearClickEventReporter getNonLinearClickEventReporter(NonLinear nonLinear, OfflineTrackingService offlineTrackingService) {
        // Keyed by the NonLinear's UUID, not the ad's, so each NonLinear of an ad gets its own
        // reporter.
        NonLinearClickEventReporter nonLinearClickEventReporter = nonLinearClickEventReporters.get(nonLinear.getUuid());
        if (nonLinearClickEventReporter == null) {
            nonLinearClickEventReporter = new NonLinearClickEventReporter(nonLinear, offlineTrackingService);
            nonLinearClickEventReporters.put(nonLinear.getUuid(), nonLinearClickEventReporter);
        }
        return nonLinearClickEventReporter;
    }

    /**
     * Returns an instance of a {@link CompanionClickEventReporter} for the provided {@link Companion}
     * @param offlineTrackingService The offline tracking service to be used
     * @param companion the Companion used to return a reporter for
     * @return the {@link CompanionClickEventReporter} for the click events of the provided <b>Companion</b>
     */
    public static CompanionClickEventReporter getCompanionClickEventReporter(Companion companion, OfflineTrackingService offlineTrackingService) {
        // Keyed by the companion's UUID, so each companion of an ad gets its own reporter.
        CompanionClickEventReporter companionClickEventReporter = companionClickEventReporters.get(companion.getUuid());
        if (companionClickEventReporter == null) {
            companionClickEventReporter = new CompanionClickEventReporter(companion, offlineTrackingService);
            companionClickEventReporters.put(companion.getUuid(), companionClickEventReporter);
        }
        return companionClickEventReporter;
    }

    /**
     * Returns an instance of an {@link ImpressionReporter} for the provided {@link Ad}
     * @param offlineTrackingService The offline tracking service to be used
     * @param ad the Ad used to return a reporter for
     * @return the {@link ImpressionReporter} for the impressions events of the provided <b>Ad</b>
     */
    public static ImpressionReporter getImpressionReporterForAd(Ad ad, OfflineTrackingService offlineTrackingService) {
        ImpressionReporter impressionReporter = impressionReporters.get(ad.getUuid());
        if (impressionReporter == null) {
            impressionReporter = new ImpressionReporter(ad, offlineTrackingService);
            impressionReporters.put(ad.getUuid(), impressionReporter);
        }
        return impressionReporter;
    }

    /**
     * Returns a new instance of a {@link UniqueVideoURLEventReporter}
     * @param offlineTrackingService The offline tracking service to be used
     * @return the {@link UniqueVideoURLEventReporter} with the provided <b>OfflineTrackingService</b>
     */
    public static UniqueVideoURLEventReporter getUrlEventReporter(OfflineTrackingService offlineTrackingService) {
        // Not cached: every call builds a new instance, so each click and impression reporter
        // holds its own.
        return new UniqueVideoURLEventReporter(THREAD_POOL_FOR_REPORTERS, offlineTrackingService);
    }
}
