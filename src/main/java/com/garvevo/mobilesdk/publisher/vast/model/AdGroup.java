package com.garvevo.mobilesdk.publisher.vast.model;

import java.util.List;

/**
 * Group of ads wrapping all the ads needed for an AdPod (sequence ads list)
 * and the Buffet ads (buffetAds list). Buffet Ads are ads for which we do not
 * care about their sequence.
 */
public class AdGroup {

    private final long id;
    private final List<Ad> sequenceAds;
    private final List<Ad> buffetAds;

    /**
     * The lists are kept by reference, so later changes to them by the caller show through the
     * getters.
     */
    public AdGroup(long id, List<Ad> sequenceAds, List<Ad> buffetAds) {
        this.id = id;
        this.sequenceAds = sequenceAds;
        this.buffetAds = buffetAds;
    }

    public long getId() {
        return id;
    }

    public List<Ad> getSequenceAds() {
        return sequenceAds;
    }

    public List<Ad> getBuffetAds() {
        return buffetAds;
    }
}
