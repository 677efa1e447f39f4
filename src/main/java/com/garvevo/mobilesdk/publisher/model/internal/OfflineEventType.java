package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * The kind of an event kept for sending once the device is online. Stored by name().
 */
public enum OfflineEventType {

    /**
     * A tracking URL to be fetched with a plain GET.
     */
    TRACKING_URL
}
