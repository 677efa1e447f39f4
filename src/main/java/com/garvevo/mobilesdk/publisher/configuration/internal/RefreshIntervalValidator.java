package com.garvevo.mobilesdk.publisher.configuration.internal;

/**
 * Checks the refresh interval an ad brings, in seconds. An interval that is not valid is turned
 * into null, and a null interval makes the ad controller use its default.
 */
public class RefreshIntervalValidator {

    /**
     * @param refreshInterval the interval in seconds, or null when none is set (a stored -1 is
     *                        mapped to null before it gets here).
     * @return the interval when it is positive, otherwise null.
     */
    public Integer getRefreshIntervalFor(Integer refreshInterval) {
        if (refreshInterval == null || refreshInterval <= 0) {
            return null;
        }
        return refreshInterval;
    }
}
