package com.garvevo.mobilesdk.publisher.adprovider.queue;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.AdRequestException;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.GarvevoRequest;
import com.garvevo.mobilesdk.publisher.cache.CacheCleaner;
import com.garvevo.mobilesdk.publisher.cache.CacheService;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.Cache;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.persistence.AdDAO;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;

import java.util.LinkedList;
import java.util.List;

/**
 * Queue of ads downloaded ahead for one placement. While the device is online, ads come from the
 * queue, which downloads new ones as it empties; while it is offline, the newest offline-enabled
 * ad kept by the {@link CacheService} of the placement is served instead.
 */
public class AdQueue {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdQueue.class);

    /**
     * Receives the polled ad.
     */
    public interface AsyncPollCallback {

        /**
         * @param ad the next ad, or null if none could be had.
         */
        void onPoll(Ad ad);
    }

    private final int maxQueueSize;
    private final int maxCachedAds;
    private final Context context;
    private final DeviceMonitors monitors;

    private final LinkedList<Ad> ads = new LinkedList<Ad>();
    private final LinkedList<AsyncPollCallback> waitingPolls = new LinkedList<AsyncPollCallback>();

    private BaseAdConfiguration adConfiguration;
    private String placementId;
    private CacheService cacheService;
    private int runningDownloads;
    private boolean paused;
    private boolean destroyed;

    /**
     * @param maxQueueSize    number of ads downloaded ahead.
     * @param maxCachedAds    number of ads kept in the offline cache of the placement.
     * @param context         context of the app.
     * @param monitors        device monitors.
     * @param adConfiguration configuration of the placement.
     */
    public AdQueue(int maxQueueSize, int maxCachedAds, Context context, DeviceMonitors monitors,
                   BaseAdConfiguration adConfiguration) {
        this.maxQueueSize = maxQueueSize;
        this.maxCachedAds = maxCachedAds;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.monitors = monitors;

        // The cache lives in the database, and the cleaner drops expired ads once per process;
        // polls wait for it to finish.
        PersistenceClient.connect(this.context);
        CacheCleaner.initCleaner();
        CacheCleaner.clean(this.context);

        updateAdConfiguration(adConfiguration);
    }

    /**
     * Starts downloads until the queue holds, or will hold, its maximum number of ads. Also ends a
     * pause.
     *
     * @param configuration the configuration to download for.
     */
    public synchronized void fillCache(BaseAdConfiguration configuration) {
        updateAdConfiguration(configuration);
        paused = false;
        startDownloads();
    }

    /**
     * Sets the configuration to download for. If it names another placement, the ads queued for
     * the old one are dropped.
     */
    public synchronized void updateAdConfiguration(BaseAdConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        String newPlacementId = new Cache(configuration).getPlacementId();
        if (adConfiguration != null && (newPlacementId == null ? placementId != null : !newPlacementId.equals(placementId))) {
            LOGGER.d("Placement changed, dropping queued ads.");
            ads.clear();
            cacheService = null;
        }
        adConfiguration = configuration;
        placementId = newPlacementId;
    }

    /**
     * Hands the next ad to the callback: at once if one is queued or the device is offline,
     * otherwise when the next download ends.
     */
    public void asyncPoll(AsyncPollCallback callback) {
        if (!monitors.getNetworkMonitor().isDeviceConnected()) {
            LOGGER.d("Device offline, polling the cache.");
            callback.onPoll(getOfflineAd());
            return;
        }

        Ad ad;
        synchronized (this) {
            if (destroyed) {
                ad = null;
            } else {
                ad = pollValidAd();
                if (ad == null) {
                    waitingPolls.add(callback);
                }
                startDownloads();
                if (ad == null) {
                    return;
                }
            }
        }
        callback.onPoll(ad);
    }

    /**
     * Stops downloading ahead. Polls still download the ads they need.
     */
    public synchronized void pause() {
        paused = true;
    }

    /**
     * Stops all downloads and drops the queued ads. Polls still waiting get no answer.
     */
    public synchronized void destroy() {
        destroyed = true;
        ads.clear();
        waitingPolls.clear();
    }

    /**
     * Takes the oldest queued ad that has not expired yet; expired ones are dropped.
     */
    private Ad pollValidAd() {
        long now = System.currentTimeMillis();
        while (!ads.isEmpty()) {
            Ad ad = ads.poll();
            if (ad.getExpirationDate() > now) {
                return ad;
            }
            LOGGER.d("Dropping an expired ad from the queue.");
        }
        return null;
    }

    /**
     * Every waiting poll gets a download of its own; beyond that, unless paused, the queue is
     * filled up to its maximum size.
     */
    private void startDownloads() {
        if (destroyed || adConfiguration == null) {
            return;
        }
        while (runningDownloads < waitingPolls.size()
                || (!paused && ads.size() + runningDownloads < maxQueueSize)) {
            runningDownloads++;
            final BaseAdConfiguration configuration = adConfiguration;
            AdDownloader downloader = new AdDownloader(new GarvevoRequest(null), monitors);
            downloader.startDownload(new AdDownloader.AdDownloaderCallback() {
                @Override
                public void onDownloadFailed(AdRequestException e) {
                    onDownloadDone(null, configuration);
                }

                @Override
                public void onAdDownloaded(Ad ad) {
                    onDownloadDone(ad, configuration);
                }
            }, configuration, context);
        }
    }

    private void onDownloadDone(Ad ad, BaseAdConfiguration configuration) {
        AsyncPollCallback waiting = null;
        synchronized (this) {
            runningDownloads--;
            if (destroyed) {
                return;
            }
            // An ad downloaded for a placement that is no longer current is not queued.
            boolean current = configuration == adConfiguration
                    || placementId != null && placementId.equals(new Cache(configuration).getPlacementId());
            if (ad != null && !current) {
                ad = null;
            }
            if (!waitingPolls.isEmpty() && (ad != null || runningDownloads < waitingPolls.size())) {
                waiting = waitingPolls.poll();
            } else if (ad != null) {
                ads.add(ad);
            }
        }
        if (ad != null && ad.isCacheable()) {
            trimCache(configuration);
        }
        if (waiting != null) {
            waiting.onPoll(ad);
        }
    }

    /**
     * The newest offline-enabled ad of the placement's cache, or null.
     */
    private Ad getOfflineAd() {
        try {
            Ad ad = getCacheService().getNextOfflineEnabledAd();
            if (ad != null && ad.isAllowOfflineDisplay() && ad.getExpirationDate() > System.currentTimeMillis()) {
                return ad;
            }
        } catch (Exception e) {
            LOGGER.w("Could not read the offline cache.", e);
        }
        return null;
    }

    private synchronized CacheService getCacheService() {
        if (cacheService == null) {
            cacheService = new CacheService(adConfiguration, context, monitors);
        }
        return cacheService;
    }

    /**
     * Keeps only the newest cached ads of the placement, with their files and resource rows.
     */
    private void trimCache(BaseAdConfiguration configuration) {
        try {
            AdDAO adDAO = PersistenceClient.getAdDAO();
            Cache cache = PersistenceClient.getCacheDAO().createCache(new Cache(configuration));
            List<Ad> cachedAds = adDAO.getAds(cache);
            for (int i = maxCachedAds; i < cachedAds.size(); i++) {
                Ad old = cachedAds.get(i);
                adDAO.deleteAd(old);
                PersistenceClient.getResourceDAO().deleteResourcesForAd(old);
                CacheCleaner.deleteAdCache(old);
            }
        } catch (Exception e) {
            LOGGER.w("Could not trim the ad cache.", e);
        }
    }
}
