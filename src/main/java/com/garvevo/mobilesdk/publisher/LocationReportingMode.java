package com.garvevo.mobilesdk.publisher;

/**
 * Defines the reporting mode for sending the latitude and longitude to the server
 */
public enum LocationReportingMode {

    /**
     * Location is not reported. it's used by default.
     */
    DISABLED,

    /**
     * The application used by the ad view is responsible for providing the location updates to the.
     * SDK.
     */
    APPLICATION,

    /**
     * The sdk is responsible for retrieving the location updates.
     */
    SDK
}
