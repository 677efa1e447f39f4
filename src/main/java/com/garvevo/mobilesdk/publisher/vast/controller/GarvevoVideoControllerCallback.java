package com.garvevo.mobilesdk.publisher.vast.controller;

import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;

/**
 * Callback definition called during video player controller events happening.
 */
public interface GarvevoVideoControllerCallback {

    /**
     * Callback called when the content video use case is ready to be played
     */
    void onPrepared();

    /**
     * Callback called when an ad is inserted
     * 
     * @param currentAd the Ad being played
     * @param adType the AdType of the current ad
     */
    void onAdStarted(Ad currentAd, AdType adType);

    /**
     * Callback called to notified about the ad progression
     * 
     * @param adType the AdType of the current ad
     * @param currentProgress current player position
     * @param totalProgress total player duration
     */
    void onAdProgressChanged(AdType adType, int currentProgress, int totalProgress);

    /**
     * Callback called when an ad has ended
     * 
     * @param adType the AdType of the ad
     */
    void onAdStopped(AdType adType);

    /**
     * Callback called when an error occurred during the playback of the ad
     * 
     * @param adType the AdType of the ad
     */
    void onAdError(AdType adType);

    /**
     * Callback called when the ad skip button has been pressed.
     * 
     * @param adType the AdType of the ad
     */
    void onLinearSkipped(AdType adType);

    /**
     * Callback called when an ad pod has started
     * 
     * @param adType the AdType of the pod
     * @param numberOfAds number of ads in the pod
     */
    void onAdPodStarted(AdType adType, int numberOfAds);

    /**
     * Callback called when an ad pod has ended
     * 
     * @param adType the AdType of the pod
     */
    void onAdPodStopped(AdType adType);

    /**
     * Callback called when the ad pod advances to the next ad.
     * 
     * @param adType the AdType of the pod
     * @param podRemainingSeconds time remaining in the pod
     * @param currentAdIndex index of the current Ad in the pod
     */
    void onAdPodProgress(AdType adType, int podRemainingSeconds, int currentAdIndex);

    /**
     * Callback called when the clickthrough url is pressed and needs the client to launch it.
     * 
     * @param targetUrl the clickthrough url to launch
     */
    void launchBrowser(String targetUrl);
}
