package com.garvevo.mobilesdk.publisher.vast.controller;

/**
 * Abstraction provided to the GarvevoVideoController so it can interact with the media player.
 * 
 */
public interface MediaControllerListener {

    /**
     * Interacting with the media controller to launch the play of the media player.
     */
    void play();


    /**
     * Interacting with the media controller to launch the pause of the media player.
     */
    void pause();


    /**
     * Interacting with the media controller to stop the media player.
     */
    void stop();
}
