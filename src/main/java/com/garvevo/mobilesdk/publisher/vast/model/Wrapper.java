package com.garvevo.mobilesdk.publisher.vast.model;

import java.io.Serializable;

/**
 * Wrapper response that points to a further ad server through vastAdTagURI. It inherits all InLine
 * ad fields, and its three flags default to true.
 */
public class Wrapper extends InLine implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * If true, then follow the VASTAdTagURI for subsequent ads; if false, ignore any additional VASTAdTagURI and provide fallback content if available. This attribute is
     * optional with a default value of true.
     */
    private boolean followAdditonalWrappers = true;

    /**
     * If true, then the video player can load multiple <code>Ad</code>s; if false, the first <code>Ad</code> element should load. This attribute is optional with a default value of
     * true.
     */
    private boolean allowMultipleAds = true;

    /**
     * If true, then in the case of a VAST response with no returned ads, allows the video player to call the ad server specified in the next VASTAdTagURI and, if it exists,
     * attempts to load the fallback ad; if false, the video player does not make a subsequent call and the fallback ad does not load. This attribute is optional with a default
     * value of true.
     */
    private boolean fallbackOnNoAd = true;

    /**
     * URI to a response in a subsequent ad server that illustrates the pattern available to the video player for subsequent calls to an ad server.The URI accomodates the use of
     * macros for the random number, timestamp, or both, which a video player can substitute before polling for the subsequent wrapper.
     */
    private String vastAdTagURI;

    public Wrapper() {
    }

    /**
     * wrapperToClone must be non-null. The InLine part is copied by the superclass into new lists
     * that share their elements; then the flags and the URI are copied.
     */
    public Wrapper(Wrapper wrapperToClone){
        super(wrapperToClone);
        this.followAdditonalWrappers = wrapperToClone.followAdditonalWrappers;
        this.allowMultipleAds = wrapperToClone.allowMultipleAds;
        this.fallbackOnNoAd = wrapperToClone.fallbackOnNoAd;
        this.vastAdTagURI = wrapperToClone.vastAdTagURI;
    }

    public String getVastAdTagURI() {
        return vastAdTagURI;
    }

    public void setVastAdTagURI(String vastAdTagURI) {
        this.vastAdTagURI = vastAdTagURI;
    }

    /**
     * The boolean getters are named after their attribute, with no "is" or "get" prefix.
     */
    public boolean followAdditonalWrappers() {
        return followAdditonalWrappers;
    }

    public void setFollowAdditonalWrappers(boolean followAdditonalWrappers) {
        this.followAdditonalWrappers = followAdditonalWrappers;
    }

    public boolean allowMultipleAds() {
        return allowMultipleAds;
    }

    public void setAllowMultipleAds(boolean allowMultipleAds) {
        this.allowMultipleAds = allowMultipleAds;
    }

    public boolean fallbackOnNoAd() {
        return fallbackOnNoAd;
    }

    public void setFallbackOnNoAd(boolean fallbackOnNoAd) {
        this.fallbackOnNoAd = fallbackOnNoAd;
    }

    @Override
    public String toString() {
        return "Wrapper [followAdditonalWrappers=" + followAdditonalWrappers + ", allowMultipleAds="
                + allowMultipleAds + ", fallbackOnNoAd=" + fallbackOnNoAd + ", vastAdTagURI=" + vastAdTagURI + "]";
    }

    @Override
    public boolean equals(Object o) {
        boolean out = true;
        if (this == o) {
            out = true;
        } else if (o == null || getClass() != o.getClass() || !super.equals(o)) {
            out = false;
        } else {
            Wrapper wrapper = (Wrapper) o;
            if (followAdditonalWrappers != wrapper.followAdditonalWrappers) {
                out = false;
            } else if (allowMultipleAds != wrapper.allowMultipleAds) {
                out = false;
            } else if (fallbackOnNoAd != wrapper.fallbackOnNoAd) {
                out = false;
            } else if (vastAdTagURI != null ? !vastAdTagURI.equals(wrapper.vastAdTagURI) : wrapper.vastAdTagURI != null) {
                out = false;
            }
        }
        return out;
    }

    @Override
    public int hashCode() {
        // Starts from the InLine hash; each flag adds 1 when true and 0 when false. Example: with
        // all flags true and a null URI, this gives (((h * 31 + 1) * 31 + 1) * 31 + 1) * 31, where
        // h is the InLine hash.
        int result = super.hashCode();
        result = 31 * result + (followAdditonalWrappers ? 1 : 0);
        result = 31 * result + (allowMultipleAds ? 1 : 0);
        result = 31 * result + (fallbackOnNoAd ? 1 : 0);
        result = 31 * result + (vastAdTagURI != null ? vastAdTagURI.hashCode() : 0);
        return result;
    }

}
