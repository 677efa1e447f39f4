package com.garvevo.mobilesdk.publisher.adprovider.queue;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.AdRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.AdRequestException;
import com.garvevo.mobilesdk.publisher.cache.CacheService;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;

/**
 * Downloads one ad with an {@link AdRequest} on a background thread. A cacheable ad is stored in
 * the cache of its configuration, resources included, before it is handed on.
 */
public class AdDownloader {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdDownloader.class);

    private AdRequest adRequest;
    private DeviceMonitors monitors;

    /**
     * Receives the outcome of a download, on the download's background thread.
     */
    public interface AdDownloaderCallback {

        /**
         * @param e the reason the ad could not be downloaded.
         */
        void onDownloadFailed(AdRequestException e);

        /**
         * @param ad the downloaded ad; cached already if it is cacheable.
         */
        void onAdDownloaded(Ad ad);
    }

    /**
     * @param adRequest the request that fetches the ad.
     * @param monitors  the device monitors the request and the cache use.
     */
    public AdDownloader(AdRequest adRequest, DeviceMonitors monitors) {
        this.adRequest = adRequest;
        this.monitors = monitors;
    }

    /**
     * Starts the download on a new thread and returns at once. The callback is called exactly once.
     */
    public void startDownload(final AdDownloaderCallback callback, final BaseAdConfiguration adConfiguration,
                              final Context context) {
        Thread thread = new Thread(new SafeRunnable() {
            @Override
            public void safeRun() {
                download(callback, adConfiguration, context);
            }
        }, "AdDownloader");
        thread.start();
    }

    private void download(AdDownloaderCallback callback, BaseAdConfiguration adConfiguration, Context context) {
        Ad ad;
        try {
            ad = adRequest.getNextAd(adConfiguration, context, monitors);
        } catch (AdRequestException e) {
            LOGGER.w("Ad download failed.", e);
            callback.onDownloadFailed(e);
            return;
        } catch (Exception e) {
            LOGGER.w("Ad download failed.", e);
            callback.onDownloadFailed(new AdRequestException(ErrorCause.UNDEFINED, "Ad download failed.", e));
            return;
        }

        if (ad.isCacheable()) {
            CacheService cacheService = null;
            try {
                cacheService = new CacheService(adConfiguration, context, monitors);
                // Stores the ad row, writes its page and downloads its resources through AdCacher.
                cacheService.addToCache(ad);
            } catch (Exception e) {
                // The ad can still be shown online; it is just not kept for offline display.
                LOGGER.w("Could not cache the downloaded ad.", e);
                ad.setAllowOfflineDisplay(false);
                if (cacheService != null && ad.getId() > 0) {
                    try {
                        cacheService.removeFromCache(ad);
                    } catch (Exception removeFailure) {
                        LOGGER.w("Could not remove the half cached ad.", removeFailure);
                    }
                }
            }
        }

        callback.onAdDownloaded(ad);
    }
}
