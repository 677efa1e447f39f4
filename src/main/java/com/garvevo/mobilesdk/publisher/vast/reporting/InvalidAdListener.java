package com.garvevo.mobilesdk.publisher.vast.reporting;

import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;

/**
 * This interface defines a callback used to signal that an invalid VAST Ad has been encountered.
 */
public interface InvalidAdListener {

    /**
     * Each overload carries as much context as is known: the whole response, one InLine, or an
     * InLine plus playback progress and media file.
     */
    void onInvalidAd(VastResponse response, VastErrorType errorType);

    void onInvalidAd(InLine inLine, VastErrorType errorType);

    void onInvalidAd(InLine inLine, VastErrorType errorType, Integer progress, MediaFile mediaFile);
}
