package com.garvevo.mobilesdk.publisher.vast;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseVideoConfiguration extends BaseConfiguration {

    public static final int DEFAULT_MAX_REDIRECTS = 3;

    private static final long serialVersionUID = 2832424207059314152L;
    private Set<AdType> adTypes = new HashSet<AdType>();
    public String privateRequestURI;
    private boolean countDownEnabled = false;
    private int maxRedirects = DEFAULT_MAX_REDIRECTS;

    /**
     * This returns a read-only view of the set. It reflects later changes but cannot be modified
     * through it.
     */
    public Set<AdType> getLinearAdTypes() {
        return Collections.unmodifiableSet(adTypes);
    }

    public void clearLienarAdTypes() {
        adTypes.clear();
    }

    /**
     * Sets linear ad types, replacing the previously set ones
     *
     * @param adTypes ad types to be set
     */
    public void setLinearAdTypes(AdType... adTypes) {
        // The existing types are replaced. Calling with no arguments clears them, and repeated
        // types collapse into one entry.
        this.adTypes.clear();
        for (AdType adType : adTypes) {
            this.adTypes.add(adType);
        }
    }

    /**
     * Limits the number of redirects followed - default limit is 3 redirects.
     * <p/>
     *
     * @param maxRedirects the maximum redirects that are allowed to be performed
     */
    public void setMaxRedirects(int maxRedirects) {
        // There is no range check, so zero or negative values are stored as given.
        this.maxRedirects = maxRedirects;
    }

    public void setLinearAdCountdownEnabled(boolean linearAdCountdownEnabled) {
        this.countDownEnabled = linearAdCountdownEnabled;
    }

    public boolean isLinearAdCountDownEnabled() {
        return countDownEnabled;
    }

    /**
     * @return the maxRedirects
     */
    public int getMaxRedirects() {
        return maxRedirects;
    }

}
