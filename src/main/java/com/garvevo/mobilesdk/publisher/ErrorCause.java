package com.garvevo.mobilesdk.publisher;

/**
 * Possible causes for SDK exceptions.
 */
public enum ErrorCause {
    /**
     * Undefined.
     */
    UNDEFINED,

    /**
     * Banner not visible.
     */
    BANNER_NOT_VISIBLE,

    /**
     * Incomplete configuration.
     */
    INCOMPLETE_CONFIGURATION,

    /**
     * Ad not received.
     */
    AD_NOT_RECEIVED,

    /**
     * Default ad received.
     */
    DEFAULT_AD_RECEIVED,

    /**
     * network connection problem.
     */
    NETWORK_CONNECTION,

    /**
     * Insufficient storage space.
     */
    INSUFFICIENT_STORAGE_SPACE,

}
