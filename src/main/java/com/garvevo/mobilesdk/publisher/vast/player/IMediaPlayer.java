/*
 * Declares the pause, play and stop controls that players share.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

public interface IMediaPlayer {

    void pause();

    void play();

    void stop();
}
