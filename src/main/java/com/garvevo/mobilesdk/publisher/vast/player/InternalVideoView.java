/*
 * A VideoView whose pause, start and stopPlayback calls go to a MediaControllerListener, so the
 * attached media controller drives an outside player. The exec methods perform the real VideoView
 * operations. The wasStarted flag, set only by execStart, lets wasDestroyed and isPrepared infer
 * state from buffer percentage and position.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import android.content.Context;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garvevo.mobilesdk.publisher.vast.controller.MediaControllerListener;

public class InternalVideoView extends VideoView {

    private MediaControllerListener listener;

    private boolean wasStarted = false;


    public InternalVideoView(Context context) {
        super(context);
    }


    public void setMediaController(MediaController mediaController, MediaControllerListener listener) {
        super.setMediaController(mediaController);
        this.listener = listener;
    }


    @Override
    public void pause() {
        // Without a listener this call does nothing, because super.pause runs only through
        // execPause.
        if (listener != null) {
            listener.pause();
        }
    }


    @Override
    public void start() {
        if (listener != null) {
            listener.play();
        }
    }


    @Override
    public void stopPlayback() {
        if (listener != null) {
            listener.stop();
        }
    }


    public void execPause() {
        super.pause();
    }


    public void execStart() {
        wasStarted = true;
        super.start();
    }


    public void execStop() {
        super.stopPlayback();
    }


    /**
     * Detects a VideoView that was started but then destroyed: both buffering and position read zero.
     *
     * @return true if playback was started and the view has since been reset
     */
    public boolean wasDestroyed() {
        return wasStarted && getBufferPercentage() == 0 && getCurrentPosition() == 0;
    }


    public boolean isPrepared() {
        // Counts as prepared when playback was never started, buffering has begun and the position
        // is still zero.
        return !wasStarted && getBufferPercentage() > 0 && getCurrentPosition() == 0;
    }
}
