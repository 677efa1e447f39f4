package com.garvevo.mobilesdk.publisher.vast.provider;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.AdProviderException;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.AdGroup;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.reporting.InvalidAdListener;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * Base class for ad providers.
 */
public abstract class AdProvider {

    protected static final SDKLogger LOGGER = SDKLogger.getInstance(AdProvider.class);

    /**
     * Pools are keyed by ad type and cleared at the start of each load. The getAndRemove* methods
     * hand an entry to the caller, so a second call for the same type returns null.
     */
    protected ConcurrentHashMap<AdType, VastResponse> sequenceResponsePool = new ConcurrentHashMap<>();
    protected ConcurrentHashMap<AdType, AdGroup> adGroupPool = new ConcurrentHashMap<>();
    protected ConcurrentHashMap<AdType, List<Ad>> linearSequenceAdsPool = new ConcurrentHashMap<>();
    protected ConcurrentHashMap<AdType, List<Ad>> linearBuffetAdsPool = new ConcurrentHashMap<>();
    protected ConcurrentHashMap<Long, List<Ad>> nonLinearAds = new ConcurrentHashMap<>();
    /**
     * Returned as is by getNonLinearAds and never cleared by loadAds; it stays null unless a
     * subclass assigns it.
     */
    protected TreeMap<Long, List<Ad>> sortedNonLinearAds;
    protected Context context;
    protected DeviceMonitors deviceMonitors;
    protected boolean useNonLinears;
    protected List<InvalidAdListener> invalidAdListeners;
    protected ExecutorService executorService;
    private boolean loadedOnce;
    private boolean loadAdsOnce;

    public AdProvider(Context context, DeviceMonitors deviceMonitors, boolean loadAdsOnce) {
        this.context = context;
        this.deviceMonitors = deviceMonitors;
        this.invalidAdListeners = new ArrayList<>();
        this.loadedOnce = false;
        this.loadAdsOnce = loadAdsOnce;
    }

    /**
     * Adds a listener for invalid ads.
     *
     * @param invalidAdListener The listener that will receive callbacks.
     */
    public void addInvalidAdListener(InvalidAdListener invalidAdListener) {
        invalidAdListeners.add(invalidAdListener);
    }

    /**
     * Sets whether loading non linear ads is required or not.
     *
     * @param useNonLinears true to use non linear ads false otherwise
     */
    public void setUseNonLinears(boolean useNonLinears) {
        this.useNonLinears = useNonLinears;
    }

    /**
     * Loads ads asynchronously.
     * {@link VastAdProviderCallback#onAdsFetched()} will be called when task is finished.
     * If ads may be loaded only once and were already loaded, {@link VastAdProviderCallback#onError(Exception)}
     * is called with an {@link AdProviderException}.
     *
     * @param configuration     the video configuration to be used
     * @param vastAdProviderCallback    callback <b>onAdsFetched</b> will be called when ads are successfully fetched and parsed
     */
    public void loadAds(final BaseVideoConfiguration configuration, final VastAdProviderCallback vastAdProviderCallback) {
        // Equivalent to !loadAdsOnce || !loadedOnce. When loadAdsOnce is set, a second call
        // reports UNDEFINED instead of reloading.
        if((this.loadAdsOnce && !loadedOnce) || !loadAdsOnce) {
            // Set before loading starts, so a failed load still uses up the single allowed load.
            loadedOnce = true;
            // Results of the previous load are dropped here, before the new load has succeeded.
            adGroupPool.clear();
            sequenceResponsePool.clear();
            linearSequenceAdsPool.clear();
            linearBuffetAdsPool.clear();
            nonLinearAds.clear();
            performAdLoading(configuration, vastAdProviderCallback);
        }
        else {
            vastAdProviderCallback.onError(new AdProviderException(ErrorCause.UNDEFINED));
        }
    }

    /**
     * Loads ads synchronously.
     *
     * @param configuration     the video configuration to be used
     * @throws InterruptedException if loading ads is interrupted
     */
    public void loadAdsSync(final BaseVideoConfiguration configuration) throws InterruptedException {
        // Blocks the calling thread until either callback fires. Errors are swallowed, so callers
        // check the pools, e.g. via hasLinearAd, afterwards. If loadAds refuses, onError runs
        // synchronously and await returns at once.
        final CountDownLatch lock = new CountDownLatch(1);
        VastAdProviderCallback vastAdProviderCallback = createVastAdProviderCallback(lock);
        loadAds(configuration, vastAdProviderCallback);
        lock.await();
    }

    /**
     * Performs actual ad loading.
     *
     * @param configuration     the video configuration to be used
     * @param vastAdProviderCallback    callback onAdsFetched will be called when ads are successfully fetched and parsed,
     *                                  onError will be called in case of errors
     */
    protected abstract void performAdLoading(final BaseVideoConfiguration configuration, final VastAdProviderCallback vastAdProviderCallback);

    /**
     * Gets and removes the sequence of linear ads of a given {@link AdType} from the provider.
     *
     * @param adType Ad Type.
     * @return Sequence of linear ads after removing them from the provider.
     */
    public List<Ad> getAndRemoveSequenceAds(AdType adType) {
        // Returns null when nothing is stored for the type.
        return linearSequenceAdsPool.remove(adType);
    }

    /**
     * Gets the sequence of linear ads of a given {@link AdType} from the provider without removing them.
     *
     * @param adType Ad Type.
     * @return Sequence of linear ads.
     */
    public List<Ad> getSequenceAds(AdType adType) {
        return linearSequenceAdsPool.get(adType);
    }

    /**
     * Gets and removes the buffet of linear ads of a given {@link AdType} from the provider.
     *
     * @param adType Ad Type.
     * @return Buffet of linear ads after removing them from the provider.
     */
    public List<Ad> getAndRemoveBuffetAds(AdType adType) {
        return linearBuffetAdsPool.remove(adType);
    }

    /**
     * Gets the buffet of linear ads of a given {@link AdType} from the provider.
     *
     * @param adType Ad Type.
     * @return Buffet of linear ads.
     */
    public List<Ad> getBuffetAds(AdType adType) {
        return linearBuffetAdsPool.get(adType);
    }

    /**
     * Gets all linear ads of a give {@link AdType}, both sequence and buffet ones.
     *
     * @param adType Ad Type.
     * @return All the linear ads.
     */
    public List<Ad> getAllAds(AdType adType) {
        // Sequence ads come first, then buffet ads. A fresh list is returned, so changing it does
        // not touch the pools.
        List<Ad> allAds = new ArrayList<>();
        if (getSequenceAds(adType) != null) {
            allAds.addAll(getSequenceAds(adType));
        }
        if (getBuffetAds(adType) != null) {
            allAds.addAll(getBuffetAds(adType));
        }
        return allAds;
    }

    /**
     * Gets the {@link VastResponse} for the given {@link AdType}.
     *
     * @param adType Ad Type.
     * @return Vast Response for the given Ad Type.
     */
    public VastResponse getSequenceResponseForAdType(AdType adType) {
        return sequenceResponsePool.get(adType);
    }

    /**
     * Gets and removes the {@link AdGroup} for the given {@link AdType}.
     *
     * @param adType Ad Type.
     * @return Ad group for the given Ad Type.
     */
    public AdGroup getAndRemoveAdGroupForAdType(AdType adType) {
        return adGroupPool.remove(adType);
    }

    /**
     * Returns all non linear ads.
     *
     * @return Non-Linear ads in the provider sorted by their key.
     */
    public Map<Long, List<Ad>> getNonLinearAds() {
        return sortedNonLinearAds;
    }

    /**
     * Checks if at least one linear ad is available for the given ad type.
     *
     * @param adType adType to check
     * @return true if there is at least one linear ad
     */
    public boolean hasLinearAd(AdType adType) {
        // A group counts as soon as it holds any ad. A pooled list counts only if one of its ads
        // has a Linear first creative with media files.
        boolean hasResponse = containsValidGroupOfType(adType, adGroupPool);
        boolean hasSequenceAds = containsValidAdOfType(adType, linearSequenceAdsPool);
        boolean hasBuffetAds = containsValidAdOfType(adType, linearBuffetAdsPool);
        return hasResponse || hasSequenceAds || hasBuffetAds;
    }

    private boolean containsValidGroupOfType(AdType adType, Map<AdType, AdGroup> groupPool) {
        AdGroup response = groupPool.get(adType);
        return response != null && (response.getSequenceAds().size() > 0 || response.getBuffetAds().size() > 0);
    }

    /**
     * Only the first creative of each ad is examined. A null pool or a missing key yields false.
     */
    private boolean containsValidAdOfType(AdType adType, Map<AdType, List<Ad>> linearAdsPool) {
        if (linearAdsPool != null && linearAdsPool.containsKey(adType)) {
            for (Ad currentAd : linearAdsPool.get(adType)) {
                InLine inLine = currentAd.getInLine();
                if (inLine != null && inLine.getCreatives() != null && inLine.getCreatives().size() > 0 &&
                        inLine.getCreatives().get(0) instanceof Linear) {
                    Linear linear = (Linear) inLine.getCreatives().get(0);
                    if (linear.getMediaFiles() != null && linear.getMediaFiles().size() > 0) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * Gets all ad types for which ads can be loaded. {@link AdType#COMPANION},
     * {@link AdType#COMPANION_TOP}, {@link AdType#COMPANION_BOTTOM}, {@link AdType#COMPANION_LEFT},
     * {@link AdType#COMPANION_RIGHT} are filtered out.
     *
     * @param linearAds linear ads
     * @return all ad types to load ads for
     */
    protected Set<AdType> getRollAds(final Set<AdType> linearAds) {
        // Works on a copy, so the caller's set is never modified.
        Set<AdType> rollAds = new HashSet<>();
        rollAds.addAll(linearAds);
        rollAds.remove(AdType.COMPANION);
        rollAds.remove(AdType.COMPANION_TOP);
        rollAds.remove(AdType.COMPANION_BOTTOM);
        rollAds.remove(AdType.COMPANION_LEFT);
        rollAds.remove(AdType.COMPANION_RIGHT);
        return rollAds;
    }

    protected void notifyInvalidAd(final Ad currentAd, final VastErrorType type) {
        for (InvalidAdListener invalidAdListener : invalidAdListeners) {
            // Listeners receive the ad's InLine, not the Ad itself.
            invalidAdListener.onInvalidAd(currentAd.getInLine(), type);
        }
    }

    /**
     * Both outcomes release the latch; the exception passed to onError is discarded.
     */
    private  VastAdProviderCallback createVastAdProviderCallback(final CountDownLatch lock) {
        return new VastAdProviderCallback() {

            @Override
            public void onAdsFetched() {
                lock.countDown();
            }

            @Override
            public void onError(final Exception e) {
                lock.countDown();
            }
        };
    }

    /**
     * <p><b>Asynchronous</b> callback interface for loading ads.</p>
     */
    public interface VastAdProviderCallback {
        /**
         * Notifies that ads were successfully fetched and processed.
         */
        void onAdsFetched();

        /**
         * Notifies that fetching and processing potentially failed.
         * @param e {@link Exception} causing the notification
         */
        void onError(final Exception e);
    }
}
