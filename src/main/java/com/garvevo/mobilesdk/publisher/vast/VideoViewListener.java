/*
 * Base listener with empty default callbacks for video ad events: preparation, linear ad start,
 * stop, error and skip, progress, and ad pod start, progress and stop. Subclasses override only
 * the events they need.
 */
package com.garvevo.mobilesdk.publisher.vast;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;

import java.util.List;
import java.util.Map;

public abstract class VideoViewListener extends OpenLandingPageListener {

    public void onAdsPrepared() {
    }

    /**
     * Two start overloads exist, one given companion views and the required mode, the other a map;
     * both do nothing by default.
     */
    public void onLinearAdStarted(AdType adType,List<CompanionView> companionViews,
            CompanionAds.Required required){

    }

    public void onLinearAdStarted(AdType adType,Map<String, Object> map) {
    }

    public void onLinearAdStopped(AdType adType){
    }

    public void onLinearAdError(AdType adType) {
    }

    @Override
    public boolean shouldInterceptLandingPageOpening(String url,
                                                     NonModalLandingPageHandlerCallback callback) {
        // Returns false, so landing pages are never intercepted unless a subclass overrides this.
        return false;
    }

    public void onAdProgressChanged(AdType adType, int currentVideoPosition, int duration) {
    }

    public void onAdPodStarted(AdType type, int total) {
    }

    public void onAdPodStopped(AdType type) {
    }

    public void onAdPodProgress(AdType type, int index, int total) {
    }

    public void onLinearSkipped(AdType type) {
    }
}
