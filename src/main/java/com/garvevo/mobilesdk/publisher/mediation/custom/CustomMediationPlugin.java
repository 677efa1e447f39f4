/*
 * Handles ads whose mediation partner is custom. Instead of building a view, build reports the
 * partner name to the callback as a custom user event. Any exception is turned into an UNDEFINED
 * AdProviderException on the same callback.
 */
package com.garvevo.mobilesdk.publisher.mediation.custom;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.AdProvider;
import com.garvevo.mobilesdk.publisher.adprovider.AdProviderException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

public class CustomMediationPlugin extends AdViewFactoryPlugin {

    public CustomMediationPlugin(AdViewFactory adViewFactory) {
        super(adViewFactory);
    }

    @Override
    public void build(AdProvider.OnAdCallback adCallback, Context ctx, Ad ad, BaseAdConfiguration adConfiguration, DeviceMonitors deviceMonitors,
            Controller.Dimensions dimensions, PreviousAdDisplayStatus previousAdDisplayStatus) {
        try {
            // An ad with no mediation partner id makes getMediationPartnerId return null, and the
            // NullPointerException that follows is reported through onError.
            adCallback.onCustomUserEvent(ad.getMediationPartnerId().getPartnerName());
        } catch (Exception e) {
            adCallback.onError(new AdProviderException(ErrorCause.UNDEFINED, e));
        }
    }

    /**
     * The build override above never calls this method, and it returns no view.
     */
    @Override
    protected AdView buildAdView(Context ctx, Ad ad, BaseAdConfiguration adConfig, DeviceMonitors deviceMonitors, Controller.Dimensions dimensions) {
        return null;
    }

}
