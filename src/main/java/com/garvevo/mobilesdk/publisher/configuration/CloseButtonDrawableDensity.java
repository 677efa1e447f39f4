package com.garvevo.mobilesdk.publisher.configuration;

/**
 * Enum provides different density buckets for {@link CloseButtonConfiguration.CloseButtonDrawableProvider}
 *
 * Based on device HDPI/LDPI/MDPI/XHDPI characteristics correct button size will be used in runtime.
 */
public enum CloseButtonDrawableDensity {
    /**
     * Constants are declared from highest to lowest density, so reordering them changes their
     * ordinal() values.
     */
    XHDPI,
    HDPI,
    MDPI,
    LDPI
}
