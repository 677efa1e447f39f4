/*
 * Fires every impression URL of an ad's InLine, filling each URL's playhead and asset URI tokens
 * from the caller's values before passing it to the URL event reporter; VastReporters keeps one
 * instance per ad UUID.
 */
package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.vast.controller.UniqueVideoURLEventReporter;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.Impression;

import java.util.List;

public class ImpressionReporter {

    private UniqueVideoURLEventReporter eventReporter;
    private Ad ad;

    ImpressionReporter(Ad ad, OfflineTrackingService offlineTrackingService) {
        this.ad = ad;
        this.eventReporter = VastReporters.getUrlEventReporter(offlineTrackingService);
    }

    public void reportImpression(Integer progress, String assetUri){
        List<Impression> impressions = ad.getInLine().getImpressions();
        for(Impression impression : impressions) {
            // A null progress or assetUri leaves the matching token as an empty string.
            String processedUrl = VastMacro.applyMacros(impression.getUrl(), null, progress, assetUri);
            eventReporter.reportEventAsynchronously(processedUrl, "LinearImpression");
        }
    }
}
