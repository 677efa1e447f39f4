package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * How the previous ad of a banner ended, handed to the ad provider with each request for the next
 * ad. A mediation transaction only goes on after DISPLAY_ERROR.
 */
public enum PreviousAdDisplayStatus {

    /**
     * No ad has been requested yet.
     */
    DISPLAY_FIRST_AD,

    /**
     * The previous ad was shown.
     */
    DISPLAY_SUCCESS,

    /**
     * The previous ad was received but could not be shown.
     */
    DISPLAY_ERROR,

    /**
     * The previous ad could not be downloaded.
     */
    DOWNLOAD_ERROR
}
