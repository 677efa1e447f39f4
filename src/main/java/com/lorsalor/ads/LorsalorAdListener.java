package com.lorsalor.ads;

/**
 * Passed to LorsalorAdView's setAdListener, this interface defines a set of callbacks
 * that are called during ad initialization and resolution.
 */
public interface LorsalorAdListener {

    /**
     * Called when the ad has finished loading.
     */
    boolean onAdLoaded(LorsalorAdView adView);

    /**
     * Called when an ad receives an error.
     */
    void onAdError(LorsalorAdView adView, int code);

    /**
     * Called when the user clicked an ad.
     */
    void onAdClick(LorsalorAdView adView);

    /**
     * Called when an ad is shown.
     */
    void onAdShow(LorsalorAdView adView);
    
    /**
     * Called when an ad is closing.
     */
    void onAdClose(LorsalorAdView adView);
}
