/*
 * Runs as an IntentService that fills the offline ad cache. registerForCaching stores a
 * configuration and starts the service. Each intent then builds its components and loops: it reads
 * a fresh CachingContext, asks CachingConditionValidator whether caching may run, and picks the
 * active config with the lowest cached-to-limit ratio. It then loads that config's ads
 * synchronously, turns the PRE_ROLL response into a CachedVastResponse through AdCachingHelper and
 * MediaStorage, and saves the ad, its linear, icons and companions. The loop ends on a failed
 * condition, no open slots, an empty response, a DAO error or a caching error, and the components
 * are then disposed.
 */
package com.garvevo.mobilesdk.publisher.vast.cache;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.persistence.FlagRepository;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.utils.NetworkInformation;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.CachingConditionValidator;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.CachingContext;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.VastPersistenceClient;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CacheableConfig;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedCompanion;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedIcon;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedLinear;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedVastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Icon;
import com.garvevo.mobilesdk.publisher.vast.player.AdMediaSelector;
import com.garvevo.mobilesdk.publisher.vast.provider.AdProviderFactory;
import com.garvevo.mobilesdk.publisher.vast.provider.NetworkAdProvider;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastReporters;

import java.util.List;

/**
 * Enables caching of VAST ads for offline display.
 */
public class VastCachingService extends IntentService {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VastCachingService.class);
    /**
     * These fields are set by initializeComponents for each intent and used only while
     * onHandleIntent's loop runs.
     */
    private DeviceMonitors monitors;
    private AdCachingHelper adCachingHelper;
    private VastPersistenceClient persistenceClient;
    private FlagRepository flagRepository;

    public VastCachingService() {
        super(VastCachingService.class.getSimpleName());
    }

    /**
     * Stores the configuration in the VideoAdCaches table, which the service reads its
     * configurations from, and starts the service to cache ads for it.
     */
    public static void registerForCaching(Context context, GarvevoVideoConfiguration configuration) {
        // Copies the active flag and the ad limit explicitly, because the selection strategy reads
        // both from the CacheableConfig.
        CacheableConfig cacheableConfig = new CacheableConfig(configuration);
        cacheableConfig.setIsCachingActive(configuration.isCachingActive());
        cacheableConfig.setMaxNumberOfCachedAds(configuration.getMaxNumberOfCachedAds());
        VastPersistenceClient client = new VastPersistenceClient(context);
        // The finally closes the client on both paths, and on a DAO failure it runs before the
        // early return, so the service is not started.
        try {
            client.getVideoAdConfigurationDAO().addConfiguration(cacheableConfig);
        } catch (DAOException e) {
            LOGGER.e("Could not register configuration for caching.", e);
            return;
        } finally {
            client.closeClient();
        }
        context.startService(new Intent(context, VastCachingService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LOGGER.d("onHandleIntent() called");

        // If setup throws, the intent does nothing, and disposeComponents is skipped.
        boolean componentsInitialized = initializeComponents();

        if (componentsInitialized) {
            // Built once per intent and reused on every pass of the loop.
            NetworkAdProvider adDownloader = AdProviderFactory.forSavingToCache(getApplicationContext(), monitors);
            CachingConditionValidator cachingConditionValidator = new CachingConditionValidator();

            // keeps caching ads until conditions stop it, no config has open slots or caching fails
            VastResponse preRollResponse = null;
            while (true) {
                try {
                    // Rebuilt on each pass so the fill counts include the ad saved on the previous
                    // pass; without this the same config would be chosen forever.
                    CachingContext cachingContext = getCachingContext(flagRepository);
                    NetworkInformation networkInformation = new NetworkInformation(this);
                    boolean shouldCachingProceed = cachingConditionValidator.shouldCachingProceed(cachingContext, networkInformation.isNetworkConnected(), networkInformation.getNetworkType());

                    if (!shouldCachingProceed) {
                        break;
                    }

                    VastCachingSelectionStrategy selectionStrategy = new VastCachingSelectionStrategy();
                    // Null when no active config has a ratio below 1, meaning every cache is full.
                    GarvevoVideoConfiguration configurationForWhichToDownloadAds = selectionStrategy.selectConfiguration(cachingContext.getFillMap());

                    if (null != configurationForWhichToDownloadAds) {
                        LOGGER.d("config selected for caching is " + configurationForWhichToDownloadAds.getConfigurationSignature());
                        LOGGER.d("loading ads for config...");
                    } else {
                        break;
                    }

                    // Blocks until the ads load. An InterruptedException is only logged, and the
                    // loop goes on to its next pass.
                    adDownloader.loadAdsSync(configurationForWhichToDownloadAds);

                    LOGGER.d("loaded ads for config");

                    // Only the PRE_ROLL sequence is cached; other ad types loaded for the config
                    // are not used here.
                    preRollResponse = adDownloader.getSequenceResponseForAdType(AdType.PRE_ROLL);

                    if (null == preRollResponse || preRollResponse.getAds().isEmpty()) {
                        LOGGER.e("PRE_ROLL response is empty");
                        break;
                    }

                    LOGGER.d("PRE_ROLL response has " + preRollResponse.getAds().size() + " ads");

                    DisplayMetrics screenSizeMetrics = getDisplayMetrics();
                    // Network type and screen size are passed so the helper can choose which media
                    // file to download for each ad.
                    CachedVastResponse cachedVastResponse = adCachingHelper.buildCachedAd(preRollResponse, networkInformation.getNetworkType(), screenSizeMetrics.widthPixels, screenSizeMetrics.heightPixels);
                    if (cachedVastResponse.getAds().isEmpty()) {
                        LOGGER.e("No ad of the PRE_ROLL response could be cached");
                        break;
                    }
                    // Saved under the config's signature, which is how the next CachingContext
                    // counts it toward that config's limit.
                    saveAdToDatabase(configurationForWhichToDownloadAds.getConfigurationSignature(), cachedVastResponse);

                } catch (InterruptedException ie) {
                    LOGGER.e("Interrupted while waiting for download.", ie);
                } catch (DAOException daoException) {
                    LOGGER.e("Could not retrieve configuration for which to download ads.", daoException);
                    // Unlike an interrupt, a DAO error ends the loop, since the next pass would
                    // need the same database reads.
                    break;
                } catch (CachingException ce) {
                    LOGGER.e("Failed to download files for offline viewing of ad. Dumping ad and reporting error.", ce);
                    // preRollResponse is declared outside the loop so this catch can still reach
                    // the response being cached. Any caching error ends the loop, since the
                    // next pass would select the same config again.
                    reportErrorForAllInlines(preRollResponse);
                    break;
                }
            }
            // Runs only after the loop ends, closing the persistence client that the whole loop
            // shared.
            disposeComponents();
        }
    }

    /**
     * Any exception during setup, including from PersistenceClient.connect, turns into a false
     * return and is not logged.
     */
    private boolean initializeComponents() {
        boolean componentsInitialized = true;

        try {
            CacheEnvironment env = new CacheEnvironment(this);

            persistenceClient = new VastPersistenceClient(this);

            monitors = new DeviceMonitors(this);
            MediaStorage mediaStorage = new MediaStorage(env, persistenceClient, MediaDownloadService.getInstance());

            AdMediaSelector adMediaSelector = new AdMediaSelector(true);

            adCachingHelper = new AdCachingHelper(mediaStorage, adMediaSelector);

            PersistenceClient.connect(this);
            flagRepository = PersistenceClient.getFlagRepository();

        } catch (Exception e) {
            componentsInitialized = false;
        }
        return componentsInitialized;
    }

    private void disposeComponents() {
        // The DeviceMonitors instance is not released here, only the persistence client, helper
        // and flag repository.
        persistenceClient.closeClient();
        adCachingHelper = null;
        flagRepository = null;
    }

    /**
     * Inserts the cached ad first to get its ID. For each Ad it then stores the first CachedLinear
     * with that ID, that linear's icons, and companions keyed by the linear's ID. An Ad without a
     * CachedLinear is logged, and its companions are not saved.
     */
    private long saveAdToDatabase(String config, CachedVastResponse ad) throws DAOException {

        ad.setConfigurationSignature(config);
        long databaseId = persistenceClient.getCachedAdDAO().addCachedAd(ad);
        ad.setDatabaseId(databaseId);
        LOGGER.d("added cached ad with database ID " + databaseId + " and " + ad.getAds().size() + " ads");
        for (Ad a : ad.getAds()) {
            List<Creative> creatives = a.getInLine().getCreatives();

            CachedLinear linearCached = cacheLinearWithIcons(databaseId, creatives);

            if (null != linearCached) {

                LOGGER.d("cached linear with id " + linearCached.getDatabaseId());

                for (Creative creative : creatives) {
                    if (creative instanceof CompanionAds) {
                        LOGGER.d("found CompanionAds in creatives for ad with database id " + databaseId + " and " + ((CompanionAds) creative).getCompanions().size() + " companions included");
                        cacheCompanions(linearCached.getDatabaseId(), ((CompanionAds) creative).getCompanions());
                    }
                }
            } else {
                LOGGER.e("couldn't cache linear");
            }
        }

        return databaseId;
    }

    /**
     * Only the first CachedLinear among the creatives is stored; the break skips any later ones.
     * Null means none was found.
     */
    private CachedLinear cacheLinearWithIcons(long databaseId, List<Creative> creatives) throws DAOException {
        CachedLinear linearCached = null;
        for (Creative creative : creatives) {
            if (creative instanceof CachedLinear) {
                LOGGER.d("found a CachedLinear creative with id " + creative.getId());

                CachedLinear linear = (CachedLinear) creative;

                long linearId = cacheLinear(databaseId, linear);
                // The new ID is written back so the caller can key companions to this linear.
                linear.setDatabaseId(linearId);
                linearCached = linear;

                List<Icon> icons = linear.getIcons();
                cacheIcons(linearId, icons);

                break;
            }
        }
        return linearCached;
    }

    private long cacheLinear(long databaseId, CachedLinear creative) throws DAOException {
        creative.setCachedAdId(databaseId);
        return persistenceClient.getLinearDAO().addLinear(creative);
    }

    private void cacheIcons(long linearCachedDbId, List<Icon> icons) throws DAOException {
        // Only CachedIcon instances are persisted; plain Icon objects are skipped without notice.
        for (Icon icon : icons) {
            if (icon instanceof CachedIcon) {
                CachedIcon cachedIcon = (CachedIcon) icon;
                cachedIcon.setLinearId(linearCachedDbId);
                persistenceClient.getIconDAO().addIcon(cachedIcon);
            }
        }
    }

    private void cacheCompanions(long linearCachedDbId, List<Companion> companions) throws DAOException {
        for (Companion companion : companions) {
            LOGGER.d("linear with db id " + linearCachedDbId + " has " + ((companion instanceof CachedCompanion) ? " cached companion" : "companion"));
            // Same rule as for icons: only CachedCompanion instances get a linear ID and a row.
            if (companion instanceof CachedCompanion) {
                CachedCompanion cachedCompanion = (CachedCompanion) companion;
                cachedCompanion.setLinearId(linearCachedDbId);
                persistenceClient.getCompanionDAO().addCompanion(cachedCompanion);
            }
        }
    }

    private DisplayMetrics getDisplayMetrics() {
        Resources resources = getResources();
        return resources.getDisplayMetrics();
    }

    /**
     * Gets an updated version of {@link CachingContext}.
     *
     * @return {@link CachingContext} instance with freshly retrieved data.
     * @throws DAOException If the data for the context cannot be retrieved.
     */
    public CachingContext getCachingContext(FlagRepository flagRepository) throws DAOException {
        // Each call builds a new context from the current database and flag state, so the result
        // is never stale across loop passes.
        return new CachingContext(persistenceClient, flagRepository);
    }

    /**
     * Reports GENERAL_LINEAR_ERROR once for every inline in the response, so every ad in the
     * sequence is reported, not just the one that failed.
     */
    private void reportErrorForAllInlines(VastResponse response) {
        for (InLine inline : response.getAllInLines()) {
            VastReporters.getOnlineErrorReporterForAds().reportErrorForInline(
                    inline,
                    VastErrorType.GENERAL_LINEAR_ERROR
            );
        }
    }

}
