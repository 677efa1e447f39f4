/*
 * Loads previously cached VAST ads for a Garvevo configuration into the pools inherited from
 * AdProvider. performAdLoading checks the configuration and opens a VastPersistenceClient held in
 * a field. Unless no roll ad types are requested, it starts a thread that submits one
 * FetchCachedLinearAdTask to a fixed pool. The task reads the cached responses by configuration
 * signature, along with their linears, companions and icons, then closes the client. It hands the
 * first response to AdFetchedFromCacheCallback, which fills the response, group and sequence-ad
 * pools and reports to the caller's VastAdProviderCallback. A DAOException closes the client and
 * goes to onError, which also shuts the pool down.
 */
package com.garvevo.mobilesdk.publisher.vast.provider;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.VastPersistenceClient;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.AdGroup;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedCompanion;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedIcon;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedLinear;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedVastResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provider class used to fetch ads from cache.
 */
public class CacheAdProvider extends AdProvider {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(CacheAdProvider.class);
    private VastPersistenceClient persistenceClient;

    /**
     * loadAdsOnce is passed on to AdProvider. When it is true, a second loadAds call reports an
     * AdProviderException instead of reloading.
     */
    public CacheAdProvider(Context context, DeviceMonitors deviceMonitors, boolean loadAdsOnce) {
        super(context, deviceMonitors, loadAdsOnce);
    }

    @Override
    protected void performAdLoading(final BaseVideoConfiguration configuration, final VastAdProviderCallback vastAdProviderCallback) {
        // Only GarvevoVideoConfiguration provides the configuration signature that keys the cache
        // lookup.
        if (!(configuration instanceof GarvevoVideoConfiguration)) {
            LOGGER.e("Adap.tv configurations are not supported.");
            vastAdProviderCallback.onError(new IllegalArgumentException("Adap.tv configurations are not supported."));
            return;
        }
        // The client lives in a field because the task reads it from another thread. Each
        // completing path below closes it and resets it to null, so each load opens its own
        // client.
        this.persistenceClient = new VastPersistenceClient(context);
        // Companion types are left out of the count, so {PRE_ROLL, COMPANION} gives 1. With 0,
        // nothing is read and the caller is told the ads were fetched, leaving the pools as
        // loadAds cleared them.
        final int adCount = getRollAds(configuration.getLinearAdTypes()).size();
        if (adCount == 0) {
            persistenceClient.closeClient();
            persistenceClient = null;
            vastAdProviderCallback.onAdsFetched();
        } else {
            final Thread thread = new Thread(new SafeRunnable() {

                @Override
                public void safeRun() {
                    LOGGER.d("Retrieval from cache started: config: " + configuration);
                    // The pool is created before the task is submitted, so executorService is set
                    // by the time AdFetchedFromCacheCallback.onError shuts it down. Its size is
                    // adCount, while one task is submitted.
                    executorService = Executors.newFixedThreadPool(adCount);
                    AdFetchedFromCacheCallback fetchCallback = new AdFetchedFromCacheCallback(adCount, vastAdProviderCallback);
                    executorService.execute(new FetchCachedLinearAdTask((GarvevoVideoConfiguration) configuration, fetchCallback));
                }
            });
            LOGGER.d("Fetching cached ads.");
            thread.start();
        }
    }

    private class FetchCachedLinearAdTask extends SafeRunnable {

        private String configurationSignature;
        private AdFetchedFromCacheCallback callback;

        public FetchCachedLinearAdTask(GarvevoVideoConfiguration config, AdFetchedFromCacheCallback callback) {
            this.configurationSignature = config.getConfigurationSignature();
            this.callback = callback;
        }

        @Override
        public void safeRun() {
            try {
                // Fetches every response stored under this signature. Each response's linears are
                // then fetched by its database id and kept in the order the DAO returns them.
                List<CachedVastResponse> adsForConfig = persistenceClient.getCachedAdDAO().getCachedAdsForSignature(configurationSignature);
                LOGGER.d("database contains " + adsForConfig.size() + " ads for config " + configurationSignature);
                Map<Long, List<CachedLinear>> linearMap = new HashMap<>();
                List<CachedLinear> listOfLinears = new ArrayList<>();
                for (CachedVastResponse ad : adsForConfig) {
                    List<CachedLinear> linearsForAd = persistenceClient.getLinearDAO().getOrderedLinearsForAd(ad.getDatabaseId());
                    linearMap.put(ad.getDatabaseId(), linearsForAd);
                    LOGGER.d("ad with database id " + ad.getDatabaseId() + " has " + linearsForAd.size() + " linears");
                    listOfLinears.addAll(linearsForAd);
                }
                Map<Long, List<CachedCompanion>> companions = new HashMap<>();
                Map<Long, List<CachedIcon>> icons = new HashMap<>();
                // Companions and icons are looked up per linear and stored under that linear's
                // database id.
                for (CachedLinear cachedLinear : listOfLinears) {
                    List<CachedCompanion> companionsForLinear = persistenceClient.getCompanionDAO().getCompanionsForLinear(cachedLinear.getDatabaseId());
                    companions.put(cachedLinear.getDatabaseId(), companionsForLinear);
                    List<CachedIcon> iconsForLinear = persistenceClient.getIconDAO().getIconsForLinear(cachedLinear.getDatabaseId());
                    icons.put(cachedLinear.getDatabaseId(), iconsForLinear);
                }
                LOGGER.d("linearMap has " + linearMap.keySet().size() + " ads");
                for (Long adId : linearMap.keySet()) {
                    LOGGER.d(linearMap.get(adId).size() + " linears for ad with id " + adId);
                }
                // The client is closed before the callback runs, so the database is released
                // before the pools are filled. From here on, persistenceClient is null and no DAO
                // call can use it.
                closePersistenceClient();
                // Only the first cached response is passed on, and it is always reported as
                // PRE_ROLL. An empty result passes null, which the callback treats as success with
                // no ads.
                CachedVastResponse response = adsForConfig.isEmpty() ? null : adsForConfig.get(0);
                if (callback != null) {
                    callback.onAdsFetchedFromCache(response, AdType.PRE_ROLL);
                }
            } catch (DAOException e) {
                // A DAOException from the reads releases the client and ends the load through
                // onError instead of onAdsFetched.
                LOGGER.e("Error fetching ads from cache", e);
                closePersistenceClient();
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }

        private void closePersistenceClient() {
            persistenceClient.closeClient();
            persistenceClient = null;
        }
    }

    private class AdFetchedFromCacheCallback {

        private int adCount;
        private VastAdProviderCallback callback;
        /**
         * Serves only as the monitor that serializes pool writes. Its count is not changed in this
         * class.
         */
        private AtomicInteger numberOfDownloadedAds = new AtomicInteger(0);

        public AdFetchedFromCacheCallback(final int adCount, final VastAdProviderCallback callback) {
            this.adCount = adCount;
            this.callback = callback;
        }

        public void onAdsFetchedFromCache(final CachedVastResponse cachedVastResponse, final AdType linearAdType) throws DAOException {
            if (cachedVastResponse != null) {
                // The three pool writes for a type are made under one lock, so the response, its
                // group and its sequence list are stored together before the caller is notified.
                synchronized (numberOfDownloadedAds) {
                    sequenceResponsePool.put(linearAdType, cachedVastResponse);
                    // The group holds the sorted sequenced ads and the buffet ads. The buffet list
                    // is not put into linearBuffetAdsPool, so getBuffetAds returns null for a
                    // cache load.
                    final AdGroup group = new AdGroup(cachedVastResponse.getDatabaseId(), getSortedAdsWithSequenceNumbers(cachedVastResponse.getAds()),
                            getAdsWithoutSequenceNumbers(cachedVastResponse.getAds()));
                    adGroupPool.put(linearAdType, group);
                    linearSequenceAdsPool.put(linearAdType, getSortedAdsWithSequenceNumbers(cachedVastResponse.getAds()));
                    if (callback != null) {
                        callback.onAdsFetched();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onAdsFetched();
                }
            }
        }

        /**
         * Skips ads with a null sequence and sorts the rest by getSequence(). The TreeSet drops
         * any ad whose sequence equals one already added, so sequences 2, 1, null, 1 give the
         * first ad with 1, then the ad with 2.
         */
        private ArrayList<Ad> getSortedAdsWithSequenceNumbers(List<? extends Ad> ads) {
            TreeSet<Ad> adsWithSequenceNumbers = new TreeSet<>(new Comparator<Ad>() {

                @Override
                public int compare(Ad o1, Ad o2) {
                    return o1.getSequence().compareTo(o2.getSequence());
                }
            });
            for (Ad currentAd : ads) {
                if (currentAd.getSequence() != null) {
                    adsWithSequenceNumbers.add(currentAd);
                }
            }
            return new ArrayList<>(adsWithSequenceNumbers);
        }

        /**
         * Keeps the input order. For sequences 2, null, 1, null it returns the two null-sequence
         * ads, first to last.
         */
        private ArrayList<Ad> getAdsWithoutSequenceNumbers(List<Ad> ads) {
            ArrayList<Ad> buffetAds = new ArrayList<>();
            for (Ad currentAd : ads) {
                if (currentAd.getSequence() == null) {
                    buffetAds.add(currentAd);
                }
            }
            return buffetAds;
        }

        public void onError(final Exception e) {
            // shutdownNow interrupts any running task before the caller's onError is invoked.
            executorService.shutdownNow();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
