package com.garvevo.mobilesdk.publisher.adprovider.factory;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.adprovider.AdProvider;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * Abstract class that represents plug-in that can build and return appropriate {@link AdView} to the callback.
 */
public abstract class AdViewFactoryPlugin {
    private AdViewFactory factory;
    /**
     * Constructor of the object.
     *
     * @param factory creator of all factories.
     */
    public AdViewFactoryPlugin(AdViewFactory factory) {
        this.factory = factory;
    }

    /**
     * Sends the built {@link AdView} to the
     * callback provided.
     *
     * @param onAdCallback callback for the fetched ads.
     * @param context      context of the application.
     * @param ad           fetched ad that is now to be builded.
     * @param adConfiguration configuration of the ad.
     * @param monitors     device monitors.
     * @param maxDimensions the max dimensions of the view.
     */
    public void build(AdProvider.OnAdCallback onAdCallback, Context context, Ad ad, BaseAdConfiguration adConfiguration,
                      DeviceMonitors monitors, Controller.Dimensions maxDimensions, PreviousAdDisplayStatus pads) {
        // The default reports only success: whatever buildAdView returns goes to onAd, and pads is
        // not passed on. An exception from buildAdView reaches the caller of build, not onError.
        onAdCallback.onAd(buildAdView(context, ad, adConfiguration, monitors, maxDimensions));
    }

    /**
     * Builds {@link AdView} from the given
     * arguments.
     *
     * @param context      context of the application.
     * @param ad           object containing all necessary ad's data.
     * @param adConfiguration configuration of the ad to be built.
     * @param monitors     device monitors subscribed by the builder.
     * @param maxDimensions the max dimensions of the view.
     * @return custom {@link AdView} object.
     */
    protected abstract AdView buildAdView(Context context, Ad ad, BaseAdConfiguration adConfiguration,
                                          DeviceMonitors monitors, Controller.Dimensions maxDimensions);
}
