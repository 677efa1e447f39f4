/*
 * Reports an ad's linear click-tracking URLs. The constructor picks the ad's Linear creative once,
 * and each reportClickEvent call fills every ClickTracking URI with the given playhead and asset
 * URI before handing it to the URL event reporter.
 */
package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.vast.controller.UniqueVideoURLEventReporter;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.VideoClicks;

public class LinearClickEventReporter {

    private UniqueVideoURLEventReporter eventReporter;
    private Linear linear;

    LinearClickEventReporter(Ad ad, OfflineTrackingService offlineTrackingService) {
        this.eventReporter = VastReporters.getUrlEventReporter(offlineTrackingService);
        // When several creatives are Linear, each one overwrites the previous, so the last Linear
        // in the list is the one kept.
        for(Creative creative : ad.getInLine().getCreatives()) {
            if(creative instanceof Linear) {
                linear = (Linear) creative;
            }
        }
    }

    public void reportClickEvent(Integer progress, String assetUri) {
        VideoClicks videoClicks = linear.getVideoClicks();
        // Without a VideoClicks element nothing is sent.
        if(videoClicks != null) {
            for (VideoClicks.VideoClick click : videoClicks.getClickTrackings()) {
                String processedUrl = VastMacro.applyMacros(click.getUri(), null, progress, assetUri);
                eventReporter.reportEventAsynchronously(processedUrl, "LinearVideoClick");
            }
        }
    }
}
