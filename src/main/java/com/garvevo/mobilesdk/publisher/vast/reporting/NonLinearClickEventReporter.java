/*
 * Sends a non-linear creative's click-tracking URLs with their macros filled, through a URL event
 * reporter created from the given offline tracking service; VastReporters caches one instance per
 * NonLinear UUID.
 */
package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.vast.controller.UniqueVideoURLEventReporter;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;

import java.util.List;

public class NonLinearClickEventReporter {

    private UniqueVideoURLEventReporter eventReporter;
    private NonLinear nonLinear;

    NonLinearClickEventReporter(NonLinear nonLinear, OfflineTrackingService offlineTrackingService) {
        eventReporter = VastReporters.getUrlEventReporter(offlineTrackingService);
        this.nonLinear = nonLinear;
    }

    public void reportClickEvent() {
        List<String> videoClicks = nonLinear.getNonLinearClickTrackings();
        // A null tracking list sends nothing; each listed URL goes out with empty error, playhead
        // and asset tokens and a fresh cache-busting value.
        if (videoClicks != null) {
            for (String currentLink : videoClicks) {
                String processedUrl = VastMacro.applyMacros(currentLink, null, null, null);
                eventReporter.reportEventAsynchronously(processedUrl, "NonLinearVideoClick");
            }
        }
    }
}
