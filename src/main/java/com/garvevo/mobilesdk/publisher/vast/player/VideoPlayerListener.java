/*
 * Callbacks for a video player's host: finish or skip, play/pause changes, errors, and overlay
 * failures or clicks on an Ad.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import com.garvevo.mobilesdk.publisher.vast.model.Ad;

public interface VideoPlayerListener {
    
    void onVideoFinished(boolean skipped);

    void onPlaybackChanged(boolean playing);

    void onError(Exception e);

    void onOverlayFailed(Ad ad);

    void onOverlayClicked(Ad ad);
}
