/*
 * Adds a midroll-reached notification to the player callbacks.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

public interface ContentPlayerListener extends VideoPlayerListener {

    void onMidrollStartTimeReached();
}
