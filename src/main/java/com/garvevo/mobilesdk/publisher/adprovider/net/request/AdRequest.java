package com.garvevo.mobilesdk.publisher.adprovider.net.request;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;

/**
 * Interface for objects making requests for ads to our server.
 */
public interface AdRequest {

    /**
     * Fetches an ad from the server
     *
     * @param adConfiguration {@link BaseAdConfiguration}
     * @param context         {@link Context}
     * @param deviceMonitors  {@link DeviceMonitors}
     * @return An ad {@link Ad}
     * @throws AdRequestException if the ad could not be fetched
     */
    Ad getNextAd(BaseAdConfiguration adConfiguration, Context context, DeviceMonitors deviceMonitors)
            throws AdRequestException;
}
