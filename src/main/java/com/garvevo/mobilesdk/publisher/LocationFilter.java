package com.garvevo.mobilesdk.publisher;

import android.location.Criteria;

/**
* Provides filtering capabilities when reporting the location to the server via the sdk.
*/
public class LocationFilter {

    /**
     * Values are stored as given, with no range check. minTime is in milliseconds and minDistance
     * in meters.
     */
    private final long minTime;
    private final float minDistance;
    private final Criteria criteria;

    /**
     * Constructor.
     *
     * @param minTime The minimum time(in milliseconds) before location must be updated.
     * @param minDistance The minimum distance(in meters) before location must be updated.
     * @param criteria Criteria for choosing the location provider.
     */
    public LocationFilter(final long minTime, final float minDistance, final Criteria criteria) {
        this.minTime = minTime;
        this.minDistance = minDistance;
        // Only the reference is kept, so later changes to the passed Criteria show through
        // getCriteria.
        this.criteria = criteria;
    }

    public long getMinTime() {
        return minTime;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public Criteria getCriteria() {
        return criteria;
    }

}
