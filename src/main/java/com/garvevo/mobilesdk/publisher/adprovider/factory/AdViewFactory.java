package com.garvevo.mobilesdk.publisher.adprovider.factory;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.AdProvider;
import com.garvevo.mobilesdk.publisher.adprovider.AdProviderException;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.custom.CustomMediationPlugin;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.GarvevoViewPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory class responsible for creating {@link AdView}s.
 * This factory allows to register {@link AdViewFactoryPlugin} as a builder used to build the ad's view.
 * The responsibility of choosing correct builder is this object's.
 */
public class AdViewFactory {

    //Map of possible ad view builders.
    //Builders must be registered in the registerBuilders() method.
    private Map<String, AdViewFactoryPlugin> builders;
    private Context context;
    /**
     * Set by the proxy callback: the built ad on success, null on error.
     */
    private Ad lastAd;

    /**
     * Factory constructor.
     */

    private AdViewFactory(Context context){
        this.builders = new HashMap<String,AdViewFactoryPlugin>();
        this.context = context;
    }

    /**
     * Static method used to create new Factory.
     * @return new instance of the AdViewFactory
     */
    public static AdViewFactory createFactory(Context context) {
        // registerBuilders must run before the factory is handed out; with an empty map every
        // createAdView call throws.
        AdViewFactory factory = new AdViewFactory(context);
        factory.registerBuilders();
        return factory;
    }

    public void setLastAd(Ad lastAd) {
        this.lastAd = lastAd;
    }

    /**
     * Register builders of all view types.
     */
    private void registerBuilders() {
        AdViewFactoryPlugin garvevoBuilder = new GarvevoViewPlugin(this);
        // The four GarveVo types share one plugin instance and are keyed by enum name, matching the
        // name() lookup in getBuilderForAd.
        builders.put(AdType.GARVEVO_RICH.name(), garvevoBuilder);
        builders.put(AdType.GARVEVO_SIMPLE.name(), garvevoBuilder);
        builders.put(AdType.MRAID.name(), garvevoBuilder);
        builders.put(AdType.ORMMA.name(), garvevoBuilder);
        // Mediation builders are keyed by partner name, not by type, so only the custom partner
        // can be built here.
        builders.put(MediationPartnerId.CUSTOM.getPartnerName(), new CustomMediationPlugin(this));
    }

    /**
     * Returns correct builder for given ad depending on its AdType and MediationPartnerId.
     *
     * @param ad object containing fetched ad
     * @return factory's builder for given ad.
     */
    private AdViewFactoryPlugin getBuilderForAd(Ad ad) {
        // Mediation ads are looked up by partner name, so they must carry a partner id.
        switch (ad.getAdType()) {
            case MEDIATION:
                return builders.get(ad.getMediationPartnerId().getPartnerName());

            default:
                return builders.get(ad.getAdType().name());
        }
    }

    /**
     * Method used to build the ad view based on Ad from the server.
     *
     *
     * @throws AdViewFactoryException if no builder was registered for the ad.
     */
    public void createAdView(AdProvider.OnAdCallback onAdCallback, Ad ad, BaseAdConfiguration adConfiguration,
                             DeviceMonitors monitors, Controller.Dimensions maxDimensions, PreviousAdDisplayStatus pads) throws AdViewFactoryException {
        AdViewFactoryPlugin builder = getBuilderForAd(ad);
        // Null when no key matches; the message adds the partner id only when one is set.
        if (builder == null) {
            throw new AdViewFactoryException(ErrorCause.UNDEFINED, "No builder registered for the " + ad.getAdType() +
                    (ad.getMediationPartnerId() == null ? "!" : ", partnerID: " + ad.getMediationPartnerId() + "!"));
        }
        // The plugin gets the proxy rather than the caller's callback, so lastAd follows every
        // outcome.
        builder.build(getProxyCallback(onAdCallback), context, ad, adConfiguration, monitors, maxDimensions, pads);
    }

    private AdProvider.OnAdCallback getProxyCallback(final AdProvider.OnAdCallback onAdCallback) {
        AdProvider.OnAdCallback onAdProxyCallback = new AdProvider.OnAdCallback() {
            @Override
            public void onError(AdProviderException cause) {
                // Cleared before forwarding so a failed build does not leave the previous ad
                // recorded.
                lastAd = null;
                onAdCallback.onError(cause);
            }

            @Override
            public void onAd(AdView adView) {
                lastAd = adView.getAd();
                onAdCallback.onAd(adView);
            }

            @Override
            public void onCustomUserEvent(String message) {
                // Passed straight through; user events do not change lastAd.
                onAdCallback.onCustomUserEvent(message);
            }
        };
        return onAdProxyCallback;
    }
}
