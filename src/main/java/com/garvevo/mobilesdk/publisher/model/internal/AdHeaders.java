package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * HTTP response headers the ad model reads. The names must match the server's spelling exactly.
 */
enum AdHeaders {

    /**
     * The X-Refresh-Interval HTTP header, carrying the refresh interval of the
     * ad.
     */
    REFRESH_INTERVAL("X-Refresh-Interval"),

    /**
     * The X-Animation-Type HTTP header, carrying the type of the animation to
     * be performed when a new ad replaces the old one.
     */
    ANIMATION_TYPE("X-Animation-Type");

    private String httpHeaderName;

    private AdHeaders(String headerName) {
        httpHeaderName = headerName;
    }

    public String getHTTPHeaderName() {
        return httpHeaderName;
    }
}
