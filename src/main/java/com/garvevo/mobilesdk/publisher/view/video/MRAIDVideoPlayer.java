/*
 * Shows a full-screen video overlay on top of the activity's content frame. Each constructor
 * builds a black, touch-consuming layout holding a player view and a close button, then attaches
 * it to android.R.id.content. Playback properties and the callback only take effect through the
 * listeners and startVideo, so both should be in place before playback begins. Completion (when
 * enabled), the close button and errors all remove the overlay. The first two report onClose; an
 * error reports onError.
 */
package com.garvevo.mobilesdk.publisher.view.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.view.closebutton.CloseButtonFactory;

public class MRAIDVideoPlayer {

    /**
     * The overlay container; removing it from contentView is what closes the player.
     */
    private RelativeLayout videoLayout;
    /**
     * Found through root's root view, so the overlay covers the whole activity content rather than
     * just the ad container.
     */
    private FrameLayout contentView;
    /**
     * Stays null in the custom-view constructor; the close button and startVideo check for that.
     */
    private VideoView videoView;
    /**
     * Created only by the URL constructor, so controls can be shown only for that kind of player.
     */
    private MediaController mediaController;
    /**
     * Null means defaults: autoplay on, controls shown, closing when playback ends, no loop, sound
     * on.
     */
    private VideoPlaybackProperties videoPlaybackProperties;
    private MRAIDVideoPlayerCallback videoPlayerCallback;
    private BaseConfiguration configuration;

    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if(videoPlaybackProperties == null || videoPlaybackProperties.exitOnFinish) {
                close();
            }
        }
    };

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also fire the completion
     * listener.
     */
    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Removes the overlay directly rather than through close, so only onError is reported,
            // not onClose.
            contentView.removeView(videoLayout);
            if (videoPlayerCallback != null) {
                videoPlayerCallback.onError();
            }
            return true;
        }
    };

    /**
     * Loop and mute are applied here because the MediaPlayer only becomes available once the media
     * is prepared.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener(){
        @Override
        public void onPrepared(MediaPlayer mp) {
            if(videoPlaybackProperties != null && videoPlaybackProperties.loop) {
                mp.setLooping(true);
            }
            if(videoPlaybackProperties != null && videoPlaybackProperties.audioMuted) {
                mp.setVolume(0, 0);
            }
            if (videoPlayerCallback != null) {
                videoPlayerCallback.onStart();
            }
        }
    };

    /**
     * Must be set before startVideo for autoplay and controls, and before preparation for loop and
     * mute.
     */
    public void setVideoPlaybackProperties(VideoPlaybackProperties videoPlaybackProperties) {
        this.videoPlaybackProperties = videoPlaybackProperties;
    }

    public MRAIDVideoPlayer(ViewGroup root, final String url, BaseConfiguration configuration) {
        this.configuration = configuration;

        Drawable oldBackground = new ColorDrawable(root.getContext().getResources().getColor(android.R.color.black));
        videoView = new VideoView(root.getContext());
        contentView = (FrameLayout)root.getRootView().findViewById(android
                .R.id.content);

        videoLayout = new RelativeLayout(root.getContext());
        videoLayout.setBackgroundDrawable(oldBackground);
        //Disable touch ons layout , but not on parents
        videoLayout.setOnTouchListener(
           new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   return true;
               }
           }
        );
        RelativeLayout.LayoutParams relLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        videoLayout.addView(videoView, relLP);

        // Added after the video view, so the button is drawn above it.
        setCloseBtn(root.getContext());

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl.topMargin = 0;
        fl.leftMargin = 0;
        contentView.addView(videoLayout, fl);

        // Listeners are attached after the URI is set, and preparation completes asynchronously.
        videoView.setVideoURI(Uri.parse(url));

        mediaController = new MediaController(root.getContext());

        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(onCompletionListener);
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnPreparedListener(onPreparedListener);
        videoLayout.requestFocus();
    }

    /**
     * Sets no URI and creates no MediaController, so playback uses whatever source the given
     * VideoView has, and startVideo never shows controls.
     */
    public MRAIDVideoPlayer(ViewGroup root, final VideoView videoView, BaseConfiguration configuration) {
        this.configuration = configuration;

        Drawable oldBackground = new ColorDrawable(root.getContext().getResources().getColor(android.R.color.black));
        this.videoView = videoView;
        contentView = (FrameLayout)root.getRootView().findViewById(android.R.id.content);

        videoLayout = new RelativeLayout(root.getContext());
        videoLayout.setBackgroundDrawable(oldBackground);
        //Disable touch ons layout , but not on parents
        videoLayout.setOnTouchListener(
           new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   return true;
               }
           }
        );
        RelativeLayout.LayoutParams relLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        relLP.addRule(RelativeLayout.CENTER_IN_PARENT);

        // addView throws if the supplied VideoView already has a parent, so it must be detached
        // first.
        videoLayout.addView(videoView, relLP);

        setCloseBtn(root.getContext());

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl.topMargin = 0;
        fl.leftMargin = 0;
        contentView.addView(videoLayout, fl);

        videoView.setOnCompletionListener(onCompletionListener);
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnPreparedListener(onPreparedListener);
        videoLayout.requestFocus();
    }

    /**
     * videoView stays null here, so no media listeners are attached, startVideo neither starts nor
     * shows controls, and only the close button removes the overlay.
     */
    public MRAIDVideoPlayer(ViewGroup root, final View customHtml5Video, BaseConfiguration configuration) {

        this.configuration = configuration;

        Drawable oldBackground = new ColorDrawable(root.getContext().getResources().getColor(android.R.color.black));
        contentView = (FrameLayout)root.getRootView().findViewById(android.R.id.content);

        videoLayout = new RelativeLayout(root.getContext());
        videoLayout.setBackgroundDrawable(oldBackground);
        //Disable touch ons layout , but not on parents
        RelativeLayout.LayoutParams relLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoLayout.setOnTouchListener(
           new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   return true;
               }
           }
        );
        relLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoLayout.addView(customHtml5Video,relLP);

        setCloseBtn(root.getContext());


        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl.topMargin = 0;
        fl.leftMargin = 0;
        contentView.addView(videoLayout, fl);
        videoLayout.requestFocus();
    }

    /**
     * Does not stop playback itself; the close button does that before calling here.
     */
    private void close() {
        contentView.removeView(videoLayout);
        if(videoPlayerCallback != null) {
            videoPlayerCallback.onClose();
        }
    }

    private void setCloseBtn(Context context) {
        // Reads configuration, so each constructor must assign configuration before calling this
        // method.
        final CloseButtonFactory closeButtonFactory = new CloseButtonFactory(configuration.getCloseButtonConfiguration());
        Button closeBtn = closeButtonFactory.getTopRightCloseButtonWithMargins(context);
        videoLayout.addView(closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the player wraps a custom view, which has nothing to stop.
                if(videoView != null) {
                    videoView.stopPlayback();
                }
                close();
            }
        });
    }

    //-------------------------------------------------------------------------------------------------
    //Playback properties

    public static class VideoPlaybackProperties {
        /**
         * All flags default to false. A fresh VideoPlaybackProperties therefore disables autoplay,
         * controls and closing on finish, unlike passing null.
         */
        private boolean controlsVisible;
        private boolean autoPlay;
        private boolean loop;
        private boolean audioMuted;
        private boolean exitOnFinish;

        public void setControls(boolean controlsVisible) {
            this.controlsVisible = controlsVisible;
        }

        public void setAudioMuted(boolean audioMuted) {
            this.audioMuted = audioMuted;
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }

        public void setExitOnFinish(boolean exitOnFinish) {
            this.exitOnFinish = exitOnFinish;
        }
    }

    //-------------------------------------------------------------------------------------------------
    //Listener

    public interface MRAIDVideoPlayerCallback {
        void onClose();
        void onError();
        void onStart();
    }

    /**
     * The callback is stored before starting, so onStart from preparation can reach it. Example: a
     * URL player with autoPlay false and controls true shows the controller but does not start
     * playback.
     */
    public void startVideo(MRAIDVideoPlayerCallback videoPlayerCallback) {
        this.videoPlayerCallback = videoPlayerCallback;

        if(videoView != null && (videoPlaybackProperties == null || videoPlaybackProperties.autoPlay)) {
            videoView.start();
        }
        if(mediaController != null && (videoPlaybackProperties == null || videoPlaybackProperties.controlsVisible)) {
            mediaController.show();
        }
    }
}
