package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

/**
 * Plays the audio an ORMMA page asks for (ormma.playAudio). Audio has no view of its own, so
 * controls, inline and the styles are only logged. A new request stops the one playing.
 */
public class AudioPlayer {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AudioPlayer.class);

    private final Context context;
    private MediaPlayer mediaPlayer;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    /**
     * Prepares in the background and starts when prepared if autoPlay is set. Without loop the
     * player is released when the audio ends.
     */
    public synchronized void playAudio(String url, final boolean autoPlay, boolean controls, boolean loop,
            boolean inline, String startStyle, String stopStyle) throws AudioPlaybackException {
        LOGGER.d("playAudio: url: " + url + " autoPlay: " + autoPlay + " controls: " + controls + " loop: " + loop
                + " inline: " + inline + " startStyle: " + startStyle + " stopStyle: " + stopStyle);
        if (url == null || url.length() == 0) {
            throw new AudioPlaybackException("No audio URL.", null);
        }
        release();
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(url));
            player.setLooping(loop);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (autoPlay) {
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!mp.isLooping()) {
                        release();
                    }
                }
            });
            player.prepareAsync();
            mediaPlayer = player;
        } catch (Exception e) {
            player.release();
            throw new AudioPlaybackException("Cannot play audio: " + url, e);
        }
    }

    private synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static class AudioPlaybackException extends Exception {
        private static final long serialVersionUID = 1L;

        public AudioPlaybackException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
