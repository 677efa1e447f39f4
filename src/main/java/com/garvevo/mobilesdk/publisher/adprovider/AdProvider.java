package com.garvevo.mobilesdk.publisher.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * Interface for Ad providers.
 */
public interface AdProvider {

    /**
     * Public interface that defines callback events for the caller of getAd.
     */
    interface OnAdCallback {

        /**
         * Called once the ad is ready for display.
         *
         * @param adView Fully populated AdView which is ready for display.
         */
        void onAd(AdView adView);

        /**
         * Called if ad provider encounters an error getting an ad.
         *
         * @param e AdProviderException with rootCause, and an appropriate error message.
         */
        void onError(AdProviderException e);

        /**
         * Called if ad wants to send a custom user-defined event.
         *
         * @param event User event string.
         */
        void onCustomUserEvent(String event);
    }

    /**
     * Gets an ad from the ad provider.
     *
     * @param adConfiguration Configuration information for the ad being requested.
     * @param context         Context for the app.
     * @param callback        Callback implemented by the caller that will receive the newly created AdView, or notification of an exception.
     * @param contentStatus   The status of the current banner when rotating ads.
     */
    void getNextAd(BaseAdConfiguration adConfiguration, Context context, final OnAdCallback callback, final PreviousAdDisplayStatus contentStatus);

    /**
     * Sets the AdProvider's ad size dimensions.
     *
     * @param bannerSize Dimensions of the banner space that will be shown.
     */
    void setAdSize(Controller.Dimensions bannerSize);

    /**
     * Destroys the ad provider.
     */
    void destroy();

    /**
     * Instructs the ad provider to pause processing.
     */
    void pause();

    /**
     * Instructs the ad provider to resume processing.
     */
    void resume();
}
