/*
 * Loads VAST ads over the network for one video configuration and reports the outcome to a
 * provider callback. performAdLoading counts one request per linear roll ad type and, when
 * useNonLinears is set, one per non-linear configuration. From a separate thread it then starts a
 * fixed pool with that many workers and submits one download task per request. Each task builds or
 * takes a request URL, fetches a VastResponse and hands it to a shared AdDownloaderCallback, which
 * validates ads, fills the inherited pools and maps under one lock, and counts finished requests.
 * The first failing task shuts the pool down and reports the error; otherwise the last finished
 * request sorts the non-linear ads and signals onAdsFetched.
 */
package com.garvevo.mobilesdk.publisher.vast.provider;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.net.AdRequestURLFactory;
import com.garvevo.mobilesdk.publisher.compatibility.DeviceCompatibilities;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.NonLinearConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;
import com.garvevo.mobilesdk.publisher.vast.request.AdSpotType;
import com.garvevo.mobilesdk.publisher.vast.request.VastRequestException;
import com.garvevo.mobilesdk.publisher.vast.request.VastRequester;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default implementation of AdProvider - gets ads from the network.
 */
public class NetworkAdProvider extends AdProvider {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(NetworkAdProvider.class);

    /**
     * Public constructor.
     * @param context (see {@link AdProvider#AdProvider(Context, DeviceMonitors, boolean)})
     * @param deviceMonitors (see {@link AdProvider#AdProvider(Context, DeviceMonitors, boolean)})
     * @param loadAdsOnce (see {@link AdProvider#AdProvider(Context, DeviceMonitors, boolean)})
     */
    public NetworkAdProvider(final Context context, final DeviceMonitors deviceMonitors, boolean loadAdsOnce) {
        // All state used here (context, deviceMonitors, useNonLinears, the ad pools and maps,
        // executorService) is held by the AdProvider superclass.
        super(context, deviceMonitors, loadAdsOnce);
    }

    /**
     * Downloads the linear and non-linear ads of the given configuration.
     * @param configuration the video configuration describing the ads to load
     * @param callback notified once all ads have been downloaded or a download failed
     */
    @Override
    protected void performAdLoading(final BaseVideoConfiguration configuration, final VastAdProviderCallback callback) {
        // This count must equal the number of tasks submitted below, because completion fires only
        // when the downloaded-ad counter reaches exactly this value; for example, 2 roll types
        // plus 3 overlay configs give 5 tasks and completion on the fifth.
        final int adCount = getRollAds(configuration.getLinearAdTypes()).size() + (useNonLinears ? getNonLinearConfigs(configuration).size() : 0);

        // With nothing to download, the callback fires at once on the caller's thread and no
        // thread or pool is created.
        if (adCount == 0) {
            callback.onAdsFetched();
        } else {
            // Download the ads in parallel and notify once all ads have been downloaded
            final WeakReference<Context> weakContext = new WeakReference<>(context);
            // Creating the pool and submitting tasks happens off the caller's thread, so
            // performAdLoading returns before any request is made.
            Thread downLoaderThread = new Thread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    LOGGER.d("Download started: config: " + configuration);

                    // One worker per request, so every download runs in parallel; the pool is
                    // stored in the shared field so onError can stop it.
                    executorService = Executors.newFixedThreadPool(adCount);
                    // A single callback instance is shared by every task, so its counter and error
                    // flag cover the whole load.
                    AdDownloaderCallback adDownloaderCallback = new AdDownloaderCallback(adCount, callback);

                    for (AdType adType : getRollAds(configuration.getLinearAdTypes())) {
                        executorService.execute(new DownloadLinearTask(configuration, adType, adDownloaderCallback, weakContext));
                    }

                    // Non-linear tasks are submitted only under the same flag that counted them
                    // into adCount.
                    if (useNonLinears) {
                        for (NonLinearConfiguration nonLinearConfiguration : getNonLinearConfigs(configuration)) {
                            executorService.execute(new DownloadNonLinearTask(configuration, nonLinearConfiguration, adDownloaderCallback, weakContext));
                        }
                    }
                }
            });

            LOGGER.d("Downloading ads.");
            downLoaderThread.start();
        }
    }

    /**
     * Returns an empty set for configurations of any other class, so they add nothing to the count
     * or the submitted tasks.
     */
    private Set<NonLinearConfiguration> getNonLinearConfigs(final BaseVideoConfiguration configuration) {
        // Only GarvevoVideoConfiguration carries non-linear configurations. Other configurations
        // contribute no overlays.
        return configuration instanceof GarvevoVideoConfiguration ? ((GarvevoVideoConfiguration) configuration).getNonLinearConfigs() : new HashSet<NonLinearConfiguration>();
    }

    /**
     * Copies the collected overlays into a TreeMap so later readers see them ordered by ascending
     * start time in milliseconds.
     */
    private void onAdsDownloaded(final VastAdProviderCallback callback) {
        this.sortedNonLinearAds = new TreeMap<>(nonLinearAds);
        if (callback != null) {
            callback.onAdsFetched();
        }
    }

    /**
     * Returns null when the ad is usable as a linear ad, otherwise the VAST error type to report
     * for it; only the first creative is examined.
     */
    private VastErrorType validateLinear(final Ad ad) {
        VastErrorType error = null;
        try {
            Creative creative = ad.getInLine().getCreatives().get(0);

            if (creative instanceof Linear) {
                Linear linear = (Linear) creative;
                // A Linear creative is accepted only when it lists at least one media file.
                error = linear.getMediaFiles() == null || linear.getMediaFiles().isEmpty() ? VastErrorType.MEDIA_FILE_NOT_FOUND_ERROR : null;
            } else {
                error = VastErrorType.AD_TYPE_NOT_SUPPORTED_ERROR;
            }

        } catch (Exception e) {
            // A missing InLine or an empty creatives list throws here and is reported as a linear
            // fetch error rather than propagated.
            error = VastErrorType.LINEAR_FETCH_ERROR;
        }

        return error;
    }

    /**
     * Non-linear counterpart of validateLinear, again judging only the first creative of the ad.
     */
    private VastErrorType validateNonLinear(final Ad ad) {
        VastErrorType error = null;
        try {
            Creative creative = ad.getInLine().getCreatives().get(0);

            if (creative instanceof NonLinearAds) {
                NonLinearAds nonLinearAds = (NonLinearAds) creative;
                // An empty or missing NonLinear list is a fetch error; a non-empty one is accepted
                // only when a static resource is available.
                error = nonLinearAds.getNonLinears() == null || nonLinearAds.getNonLinears().isEmpty() ? VastErrorType.NON_LINEAR_FETCH_ERROR : (nonLinearAds.isStaticResourceAvaialble() ? null : VastErrorType.NON_LINEAR_RESOURCE_NOT_SUPPORTED_ERROR);
            } else {
                error = VastErrorType.AD_TYPE_NOT_SUPPORTED_ERROR;
            }
        } catch (Exception e) {
            // Exceptions such as a null InLine or an empty creatives list map to a non-linear
            // fetch error.
            error = VastErrorType.NON_LINEAR_FETCH_ERROR;
        }

        return error;
    }

    /**
     * Returns the configuration's private request URI, or null when reading it fails; null makes
     * the download tasks build the URL themselves.
     */
    private String getPrivateVastRequestURI(BaseVideoConfiguration configuration) {
        String result;
        try {
            result = configuration.privateRequestURI;
        } catch (Exception e) {
            LOGGER.e("Private VAST Request URI unavailable.", e);
            return null;
        }
        return result;
    }

    /**
     * Fetches the VAST response for one linear ad type and passes all of its ads to the shared
     * callback, or routes any failure to onError.
     */
    private class DownloadLinearTask extends SafeRunnable {
        private BaseVideoConfiguration configuration;
        private AdDownloaderCallback adDownloaderCallback;
        private AdType adType;
        private WeakReference<Context> weakContext;

        public DownloadLinearTask(BaseVideoConfiguration garvevoVideoConfiguration, AdType adType, final AdDownloaderCallback downloaderCallback, WeakReference<Context> weakContext) {
            this.configuration = garvevoVideoConfiguration;
            this.adDownloaderCallback = downloaderCallback;
            this.adType = adType;
            this.weakContext = weakContext;
        }

        @Override
        public void safeRun() {
            // We'll catch the exception ourselves to avoid leaving the task uncompleted,
            // because of this we won't use the default exception handler

            try {
                // The context is held weakly so queued tasks do not keep it alive; once it has
                // been collected the task fails and the whole load is reported as an error.
                Context context = weakContext.get();
                if (context == null) throw new IllegalStateException("Can't request device id after the context has been destroyed.");
                AdRequestURLFactory factory = new AdRequestURLFactory();
                DeviceInformationProvider deviceInformationProvider = new DeviceInformationProvider(context);
                String flashVer = DeviceCompatibilities.getFlashPlayerVersion(context.getPackageManager());
                String videoRequestUri = getPrivateVastRequestURI(configuration);
                String url;
                // A private request URI, when set, replaces the generated URL for every linear and
                // non-linear task of this configuration.
                if (videoRequestUri != null) {
                    url = videoRequestUri;
                } else {
                    url = factory.createLinearVideoAdURL(configuration, deviceInformationProvider, adType, flashVer, deviceMonitors.getLocationMonitor());
                }
                LOGGER.d("Requesting " + adType + " ad from: " + url);

                VastRequester requester = new VastRequester();

                // Listeners are handed to the requester so ads it rejects during fetching are
                // reported the same way as ads rejected by validation here.
                requester.addInvalidAdListeners(invalidAdListeners);
                requester.setMaxRedirects(configuration.getMaxRedirects());
                VastResponse vastDocument = requester.getVastResponse(url);
                // An empty response is turned into an exception so it takes the same error path as
                // a network failure instead of counting as a completed download.
                if (vastDocument.getAds().size() > 0) {
                    adDownloaderCallback.onLinearAdsFetched(vastDocument, vastDocument.getAds(), adType);
                } else {
                    throw new VastRequestException(ErrorCause.AD_NOT_RECEIVED, "The VAST document contains no ads.");
                }

            } catch (Exception exception) {
                LOGGER.e("Download failed.", exception);
                adDownloaderCallback.onError(exception);
            }
        }
    }

    /**
     * Fetches the VAST response for one non-linear configuration; only the first ad of the
     * response is passed on to the callback.
     */
    private class DownloadNonLinearTask extends SafeRunnable {
        private BaseVideoConfiguration configuration;
        private NonLinearConfiguration nonLinearConfig;
        private AdDownloaderCallback adDownloaderCallback;

        private WeakReference<Context> weakContext;

        public DownloadNonLinearTask(BaseVideoConfiguration configuration, NonLinearConfiguration nonLinearConfig, final AdDownloaderCallback downloaderCallback, final WeakReference<Context> weakContext) {
            this.configuration = configuration;
            this.nonLinearConfig = nonLinearConfig;
            this.adDownloaderCallback = downloaderCallback;
            this.weakContext = weakContext;
        }

        @Override
        public void safeRun() {
            // We'll catch the exception ourselves to avoid leaving the task uncompleted,
            // because of this we won't use the default exception handler
            try {
                Context context = weakContext.get();
                // Same weak-context rule as the linear task: a collected context ends the load
                // with an error.
                if (context == null) throw new IllegalStateException("Can't request device id after the context has been destroyed.");
                AdRequestURLFactory factory = new AdRequestURLFactory();
                DeviceInformationProvider deviceInformationProvider = new DeviceInformationProvider(context);
                String flashVer = DeviceCompatibilities.getFlashPlayerVersion(context.getPackageManager());
                String videoRequestUri = getPrivateVastRequestURI(configuration);
                String url;
                if (videoRequestUri != null) {
                    url = videoRequestUri;
                } else {
                    // The generated non-linear URL takes no ad type, unlike the linear one.
                    url = factory.createNonLinearVideoAdURL(configuration, deviceInformationProvider, flashVer, deviceMonitors.getLocationMonitor());
                }
                LOGGER.d("Requesting non-linear ad from: " + url);

                VastRequester requester = new VastRequester();

                requester.addInvalidAdListeners(invalidAdListeners);
                requester.setMaxRedirects(configuration.getMaxRedirects());
                VastResponse vastDocument = requester.getVastResponse(url);
                if (vastDocument.getAds().size() > 0) {
                    adDownloaderCallback.onNonLinearAdFetched(vastDocument.getAds().get(0), nonLinearConfig);
                } else {
                    throw new VastRequestException(ErrorCause.AD_NOT_RECEIVED, "The VAST document contains no ads.");
                }

            } catch (Exception exception) {
                LOGGER.e("Download failed.", exception);
                adDownloaderCallback.onError(exception);
            }
        }
    }

    /**
     * Collects results from all download tasks of one load, counts finished requests and decides
     * between the single completion signal and the single error report.
     */
    private class AdDownloaderCallback {
        /**
         * Number of requests that must finish before onAdsDownloaded runs; equals the number of
         * tasks submitted.
         */
        private int adCount;
        private VastAdProviderCallback callback;
        /**
         * Also used as the lock that serialises writes to the shared pools and maps.
         */
        private AtomicInteger numberOfDownloadedAds = new AtomicInteger(0);
        /**
         * Set by the first error so later failures from other tasks are ignored.
         */
        private final AtomicBoolean errorReported = new AtomicBoolean(false);

        public AdDownloaderCallback(int adCount, VastAdProviderCallback callback) {
            this.adCount = adCount;
            this.callback = callback;
        }

        /**
         * Validates every ad of one linear response, splits the valid ones into sequenced and
         * unsequenced lists and stores them under the ad type.
         */
        public void onLinearAdsFetched(final VastResponse vastResponse, final List<Ad> ads, final AdType adType) {
            // Several tasks can deliver at once; the lock keeps pool writes and the counter check
            // together so completion sees every stored result.
            synchronized (numberOfDownloadedAds) {
                ArrayList<Ad> adsToProcess = new ArrayList<Ad>();
                for (final Ad ad : ads) {
                    VastErrorType error = validateLinear(ad);
                    if (error == null) {
                        adsToProcess.add(ad);
                        LOGGER.d("Downloaded " + adType + " ad.");
                    } else {
                        LOGGER.e("Failed to download " + adType + " ad.");
                        // Invalid ads are reported and dropped but do not fail the load.
                        notifyInvalidAd(ad, error);
                    }
                }
                // Ads with a sequence are ordered by it, for example sequences 3, 1, 2 become 1,
                // 2, 3.
                ArrayList<Ad> sequenceAdsList = getSortedAdsWithSequenceNumbers(adsToProcess);
                LOGGER.d("we received " + sequenceAdsList.size() + " ads with sequence number");
                VastResponse sequenceResponse = new VastResponse();
                sequenceResponse.setErrors(vastResponse.getErrors());
                sequenceResponse.setVersion(vastResponse.getVersion());
                // The rebuilt response holds every valid ad, sequenced or not, together with the
                // original errors and version.
                sequenceResponse.setAds(adsToProcess);

                ArrayList<Ad> buffetAds = getAdsWithoutSequenceNumbers(adsToProcess);
                LOGGER.d("we received " + buffetAds.size() + " ads without sequence number");
                // Each map is keyed by ad type, so a later response for the same type replaces the
                // earlier entry.
                linearSequenceAdsPool.put(adType, sequenceAdsList);
                sequenceResponsePool.put(adType, sequenceResponse);
                linearBuffetAdsPool.put(adType, buffetAds);

                // incrementAndGet reaches adCount exactly once, so onAdsDownloaded runs once,
                // after the last request finishes.
                if (numberOfDownloadedAds.incrementAndGet() == adCount) {
                    onAdsDownloaded(callback);
                }
            }

        }

        /**
         * Returns the ads that have a sequence, sorted ascending by it; ads without one are left
         * out.
         */
        private ArrayList<Ad> getSortedAdsWithSequenceNumbers(List<Ad> ads) {
            // The TreeSet treats equal sequences as duplicates, so of two ads with sequence 2 only
            // the first one added is kept.
            TreeSet<Ad> ordered = new TreeSet<Ad>(new Comparator<Ad>() {
                @Override
                public int compare(Ad o1, Ad o2) {
                    return o1.getSequence().compareTo(o2.getSequence());
                }
            });

            for (Ad ad : ads) {
                if (ad.getSequence() != null) {
                    ordered.add(ad);
                }
            }
            return new ArrayList<>(ordered);
        }

        /**
         * Returns the ads without a sequence in their original response order.
         */
        private ArrayList<Ad> getAdsWithoutSequenceNumbers(List<Ad> ads) {
            ArrayList<Ad> result = new ArrayList<Ad>();

            for (Ad ad : ads) {
                if (ad.getSequence() == null) {
                    result.add(ad);
                }
            }
            return result;
        }

        /**
         * Validates the overlay ad, attaches its configuration and files it under its start time;
         * the request counts as finished whether or not the ad was kept.
         */
        public void onNonLinearAdFetched(final Ad ad, final NonLinearConfiguration nonLinearConfig) {
            synchronized (numberOfDownloadedAds) {
                VastErrorType error = validateNonLinear(ad);
                if (error == null) {
                    // The start time is multiplied by 1000 to form the millisecond key, so a start
                    // time of 5 is filed under 5000 and overlays sharing it share one list.
                    long startTimeMS = nonLinearConfig.getStartTime() * 1000;
                    List<Ad> ads = nonLinearAds.get(startTimeMS);
                    if (ads == null) {
                        ads = new ArrayList<>();
                        nonLinearAds.put(startTimeMS, ads);
                    }
                    // The cast fails when the first creative is not NonLinearAds; such an ad is
                    // reported as a general non-linear error.
                    try {
                        ((NonLinearAds) ad.getInLine().getCreatives().get(0)).setNonLinearConfig(nonLinearConfig);
                        ads.add(ad);
                        LOGGER.d("Downloaded " + AdSpotType.overlay + " ad.");
                    } catch (Exception exception) {
                        notifyInvalidAd(ad, VastErrorType.GENERAL_NON_LINEAR_ERROR);
                        LOGGER.e("Invalid non-linear.", exception);
                    }
                } else {
                    notifyInvalidAd(ad, error);
                }
                // Counted even for rejected overlays, so an invalid ad never blocks completion.
                if (numberOfDownloadedAds.incrementAndGet() == adCount) {
                    onAdsDownloaded(callback);
                }
            }
        }

        /**
         * Reports only the first failure of a load; later calls return at once.
         */
        public void onError(final Exception exception) {
            if (!errorReported.compareAndSet(false, true)) {
                return;
            }
            // Interrupts the remaining downloads so no further results are collected after the
            // error is reported.
            executorService.shutdownNow();
            if (callback != null) {
                callback.onError(exception);
            }
        }
    }
}
