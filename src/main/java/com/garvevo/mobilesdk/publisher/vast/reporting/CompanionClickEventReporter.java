/*
 * Sends a companion's click-tracking URLs when that companion is clicked. Each URL has its macros
 * filled by VastMacro and is passed to a UniqueVideoURLEventReporter that VastReporters builds
 * over its shared three-thread pool. VastReporters keeps one instance of this class per companion
 * UUID.
 */
package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.vast.controller.UniqueVideoURLEventReporter;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;

import java.util.List;

public class CompanionClickEventReporter {

    private UniqueVideoURLEventReporter eventReporter;
    private Companion companion;

    CompanionClickEventReporter(Companion companion, OfflineTrackingService offlineTrackingService) {
        this.eventReporter = VastReporters.getUrlEventReporter(offlineTrackingService);
        this.companion = companion;
    }

    public void reportClickEvent() {
        List<String> videoClicks = companion.getCompanionClickTrackings();
        if (videoClicks != null) {
            for (String currentLink : videoClicks) {
                // With no error code, playhead or asset URI given, those tokens become empty
                // strings and only the cache-busting token gets a value.
                String processedUrl = VastMacro.applyMacros(currentLink, null, null, null);
                eventReporter.reportEventAsynchronously(processedUrl, "CompanionVideoClick");
            }
        }
    }
}
