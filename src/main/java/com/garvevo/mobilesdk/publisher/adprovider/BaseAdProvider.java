package com.garvevo.mobilesdk.publisher.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;

/**
 * Base class for all adproviders. Turns fetched ads into ad views.
 */
public abstract class BaseAdProvider implements AdProvider {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(BaseAdProvider.class);

    private AdViewFactory factory;
    private Ad lastAd;
    private PreviousAdDisplayStatus previousAdDisplayStatus;

    /**
     * Volatile, so a size set on one thread is seen when processAd reads it on another.
     */
    protected volatile Controller.Dimensions adDimensions;

    protected DeviceMonitors monitors;

    /**
     * Constructs a BaseAdProvider.
     *
     * @param monitors set of Monitor objects for this provider.
     */
    public BaseAdProvider(final DeviceMonitors monitors) {
        this.monitors = monitors;
    }

    @Override
    public void getNextAd(final BaseAdConfiguration adConfiguration,
                          final Context context,
                          final OnAdCallback callback,
                          final PreviousAdDisplayStatus status) {

        // This is stored per provider rather than per request, so a later getNextAd call replaces
        // the status that processAd passes to the factory.
        previousAdDisplayStatus = status;

        // The factory is only created here, so processAd requires getNextAd to have run at least
        // once before it.
        if (factory == null) {
            factory = AdViewFactory.createFactory(context);
        }

    }

    @Override
    public void setAdSize(final Controller.Dimensions bannerSize) {
        this.adDimensions = bannerSize;
    }


    /**
     * Process the incoming ad and calls back the caller.
     *
     * @param ad            New ad to process.
     * @param configuration Ad configuration for this new ad.
     * @param callback      Callback to invoke once the ad is ready.
     */
    protected void processAd(final Ad ad, final BaseAdConfiguration configuration, final OnAdCallback callback) {

        // Kept so that a failed display of a mediation ad can continue its transaction.
        setLastAd(ad);
        try {
            // Factory failures are not thrown on. They reach the caller through onError, keeping
            // the factory's ErrorCause.
            factory.createAdView(callback, ad, configuration, monitors, adDimensions, previousAdDisplayStatus);
        } catch (AdViewFactoryException e) {
            LOGGER.d("Sending error callback");
            callback.onError(new AdProviderException(e.getErrorCause(), "Failed to provide ad.", e));
        }
    }

    /**
     * Returns the lastAd used by this AdProvider.
     *
     * @return last seen ad.
     */
    public Ad getLastAd() {
        return lastAd;
    }

    /**
     * Sets the lastAd to be used by this AdProvider. Exchanged between mediation adProviders.
     *
     * @param ad last ad downloaded.
     */
    public void setLastAd(final Ad ad) {
        lastAd = ad;
        // If no factory exists yet, the ad is only stored here. Creating the factory later in
        // getNextAd does not hand this ad to it.
        if (factory != null) {
            factory.setLastAd(ad);
        }
    }
}
