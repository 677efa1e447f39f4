package com.garvevo.mobilesdk.publisher.configuration;

import android.graphics.drawable.Drawable;

import com.garvevo.mobilesdk.publisher.view.closebutton.CloseButtonProvider;
import com.garvevo.mobilesdk.publisher.view.closebutton.ResourceBasedCloseButtonProvider;
import com.garvevo.mobilesdk.publisher.view.closebutton.SDKCloseButtonProvider;

import java.io.Serializable;

/**
 * This class holds all configuration for different Close Button Providers
 *
 */
public class CloseButtonConfiguration {

    /**
     * Implementations must be serializable, since this interface extends Serializable.
     */
    public interface CloseButtonDrawableProvider extends Serializable {

        /**
         * Method used to provide drawable for close button based on Drawable density
         *
         * @param density {@link CloseButtonDrawableDensity} - the density enum value which indicates the size of drawable
         * @return custom Drawable for the Close Button
         */
        Drawable provideDrawableFor(CloseButtonDrawableDensity density);
    }

    /**
     * The video variant supplies a playback-progress counter drawable in addition to the button
     * drawable.
     */
    public interface VideoCloseButtonDrawableProvider extends CloseButtonDrawableProvider {

        /**
         * Method used to provide counter drawable to indicate video ad playback progress
         *
         * @param density {@link CloseButtonDrawableDensity} - the density enum value which indicates the size of drawable
         * @return custom Drawable for video counter
         */
        Drawable providerCounterDrawableFor(CloseButtonDrawableDensity density);
    }

    /**
     * The SDK provider is used until setCloseButtonBackgroundResource replaces it. Each call
     * replaces the previous provider.
     */
    private CloseButtonProvider closeButtonProvider = new SDKCloseButtonProvider();

    public CloseButtonProvider getCloseButtonProvider() {
        return closeButtonProvider;
    }

    /**
     * The resource id, width and height are passed unchanged to the resource-based provider.
     */
    public void setCloseButtonBackgroundResource(final int closeButtonResourceId, final int width, final int height) {
        closeButtonProvider = new ResourceBasedCloseButtonProvider(closeButtonResourceId, width, height);
        buttonCreativeType = 1;
        backgroundResource = closeButtonResourceId;
    }

    /**
     * 0 while the SDK button is used, 1 after a background resource was set, 2 when a drawable
     * provider is used.
     */
    private int buttonCreativeType = 0;

    private int backgroundResource;

    private CloseButtonDrawableProvider closeButtonDrawableProvider;

    public int getButtonCreativeType() {
        return buttonCreativeType;
    }

    public int getBackgroundResource() {
        return backgroundResource;
    }

    public CloseButtonDrawableProvider getCloseButtonDrawableProvider() {
        return closeButtonDrawableProvider;
    }
}
