/*
 * Embeds an InternalVideoView in a RelativeLayout and drives its playback through a finite state
 * machine. The public play, pause and stop calls become events, and the machine's rules run
 * actions that prepare the view asynchronously, start it from zero, pause it while saving the
 * position, resume it, or tear it down. MediaPlayer callbacks feed back into the same machine:
 * completion sends FINISH and errors send ERROR. They are also reported to an optional
 * VideoPlayerListener. A Ticker started on the first play calls tick, which hides the loading view
 * and records the latest position for later resumes. setVideoURI must be called before the first
 * play, because preparation throws IllegalStateException without a URI.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachine;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachineAction;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachineListener;
import com.garvevo.mobilesdk.publisher.threading.RunOnMainThreadHandler;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.controller.MediaControllerListener;

/**
 * The player registers itself on the video view for completion and error in actionPrepareAsync,
 * and on the prepared MediaPlayer for buffering, seek, info and size changes in onPrepared.
 * Subclasses must supply getLogTag and may override getFSMName, onPause and onResume.
 */
public abstract class VideoPlayer extends RelativeLayout implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer, Ticker.TickerListener{

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VideoPlayer.class);
    protected InternalVideoView videoView;
    /**
     * Position to resume from. actionPause and tick set it, destroy and onCompletion reset it to
     * 0, and actionResume seeks to it.
     */
    private int currentVideoPosition;
    private View loadingView;
    private String videoUri;
    protected BaseVideoConfiguration videoConfiguration;
    private Ticker ticker;
    /**
     * Taken from the prepared MediaPlayer in onPrepared and reset to 0 by setVideoURI. A value of
     * 0 makes getVideoType report STREAMING and makes tick skip storing positions.
     */
    private int duration = 0;

    private FiniteStateMachine<VideoState, VideoEvent> stateMachine;
    private VideoPlayerListener videoPlayerListener;
    private MediaController mediaController;
    /**
     * True from the start of an asynchronous prepare until the video view reports it is prepared.
     */
    private boolean isPreparing;
    private RelativeLayout overlayLayout;

    /**
     * Controls the duration between the ticks.
     */
    private static final int TICK_DURATION = 500;

    protected RelativeLayout getOverlayLayout() {
        return overlayLayout;
    }

    /**
     * Playback starts at position 0. The view tree is built first, then the state machine whose
     * actions operate on it.
     */
    public VideoPlayer(Context context, BaseVideoConfiguration videoConfiguration) {
        super(context);
        currentVideoPosition = 0;
        this.videoConfiguration = videoConfiguration;
        initVideoView(context);
        initStateMachine();
    }

    private void initVideoView(Context context){
        // initVideoView is also called again when the video view was detached. Clearing the
        // children first makes a rebuild replace the video view and overlay instead of stacking a
        // second set.
        removeAllViews();
        //Add video view
        videoView = new InternalVideoView(context);
        videoView.setId(230018890);
        videoView.setKeepScreenOn(true);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The video view is added before the overlay, so the overlay is drawn above the video.
        addView(videoView, lp);
        //Add overlay layout
        overlayLayout = new RelativeLayout(context);
        addView(overlayLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            videoView.setVisibility(View.VISIBLE);
            videoView.invalidate();
        } else {
            videoView.setVisibility(View.INVISIBLE);
            videoView.invalidate();
        }
    }

    private void initStateMachine()
    {
        // The machine starts in INIT. onError treats PROCESSING as an in-between state and forces
        // it back to PLAYING so the ERROR rule can apply.
        stateMachine = new FiniteStateMachine<>(VideoState.INIT, VideoState.PROCESSING, getFSMName());
        stateMachine.setCallback(new FiniteStateMachineListener<VideoState, VideoEvent>()
        {
            @Override
            public void onStateChanged(VideoState oldState, VideoState newState, VideoEvent triggerEvent)
            {
                LOGGER.d("stateMachine.onStateChanged - from: " + oldState + " to: " + newState + " via: " + triggerEvent);
                // Without a listener, transitions still happen and only the notification is
                // skipped.
                if(videoPlayerListener == null){
                    return;
                }
                // Only entering PLAYING or PAUSED is reported. Returning to INIT through stop,
                // finish or error does not call onPlaybackChanged.
                if(newState == VideoState.PLAYING){
                    videoPlayerListener.onPlaybackChanged(true);
                } else if (newState == VideoState.PAUSED) {
                    videoPlayerListener.onPlaybackChanged(false);
                }
            }

            @Override
            public void onNoRuleForEvent(VideoState currentState, VideoEvent triggerEvent, String lastErrorMessage)
            {
                LOGGER.d("stateMachine.onNoRuleForEvent - for: " + currentState + " when: " + triggerEvent);
            }
        });

        // Each rule maps a state and an event to a target state plus the actions listed after it.
        // The first play prepares if needed and then starts from position 0.
        stateMachine.addRule(VideoState.INIT, VideoEvent.PLAY, VideoState.PLAYING, actionPrepare, actionPlay);
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.PAUSE, VideoState.PAUSED, actionPause);
        // RESET while playing first pauses, which saves the position. It then prepares only if
        // needed and resumes from the saved position, staying in PLAYING.
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.RESET, VideoState.PLAYING, actionPause, actionPrepare, actionResume);

        // FINISH, STOP and ERROR from PLAYING all return to INIT through actionFinish.
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.FINISH, VideoState.INIT, actionFinish);
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.STOP, VideoState.INIT, actionFinish);
        stateMachine.addRule(VideoState.PLAYING, VideoEvent.ERROR, VideoState.INIT, actionFinish);
        // From PAUSED, play prepares again if the view lost its preparation. It then resumes at
        // currentVideoPosition instead of seeking to 0 as the first play does.
        stateMachine.addRule(VideoState.PAUSED, VideoEvent.PLAY, VideoState.PLAYING, actionPrepare, actionResume);
        // PAUSED has rules only for PLAY, STOP and RESET.
        stateMachine.addRule(VideoState.PAUSED, VideoEvent.STOP, VideoState.INIT, actionFinish);
        stateMachine.addRule(VideoState.PAUSED, VideoEvent.RESET, VideoState.PAUSED, actionPrepare);
    }

    /**
     * Used both as the state machine's name and as a prefix in action log lines. Subclasses can
     * override it.
     */
    protected String getFSMName() {
        return "[vpl]";
    }

    /**
     * Prepare should be done when:
     *  - The videoView is not yet initialized OR:
     *  - The video view was destroyed externally OR:
     *  - The videoView is not prepared
     */
    private boolean preparationIsRequired()
    {
        // The null check comes first, so isPrepared and wasDestroyed are never called on a missing
        // view.
        return videoView == null || !videoView.isPrepared() || videoView.wasDestroyed();
    }

    private FiniteStateMachineAction<VideoState, VideoEvent> actionFinish = new FiniteStateMachineAction<VideoState, VideoEvent>() {
        @Override
        public ActionType doAction(ActionCallback<VideoState, VideoEvent> callback)
        {
            // destroy stops the ticker and clears the saved position, so the next play starts at
            // 0. The video view itself is stopped only when no media controller was set.
            destroy();
            if(reclaimVideoViewOnStop()){
                videoView.execStop();
            }
            return ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<VideoState, VideoEvent> actionPrepare = new FiniteStateMachineAction<VideoState, VideoEvent>() {
        @Override
        protected ActionType doAction(ActionCallback<VideoState, VideoEvent> callback) {
            ActionType ret;
            // When preparation is needed, the action returns ASYNC. It signals completion later
            // through callback.notifyActionFinished in the onPrepared listener installed by
            // actionPrepareAsync.
            if(preparationIsRequired()) {
                LOGGER.d(getFSMName() + "stateM should prepare async");
                actionPrepareAsync(callback);
                ret = ActionType.ASYNC;
            }else{
                LOGGER.d(getFSMName() + "stateM no prepare needed");
                //NOP, no prepare needed
                ret = ActionType.SYNC;
            }
            return ret;
        }
    };

    private FiniteStateMachineAction<VideoState, VideoEvent> actionPlay = new FiniteStateMachineAction<VideoState, VideoEvent>() {
        @Override
        public ActionType doAction(ActionCallback<VideoState, VideoEvent> callback){
            // Every first play from INIT creates a fresh Ticker before starting playback. The seek
            // to 0 makes the first play always start from the beginning.
            ticker = new Ticker(TICK_DURATION);
            ticker.start(VideoPlayer.this);
            videoView.seekTo(0);
            videoView.execStart();
            LOGGER.d(getFSMName() + " playing to:" + videoView.getCurrentPosition() + ", buffer: " + videoView.getBufferPercentage());
            return ActionType.SYNC;
        }
    };
    private FiniteStateMachineAction<VideoState, VideoEvent> actionResume = new FiniteStateMachineAction<VideoState, VideoEvent>() {
        @Override
        public ActionType doAction(ActionCallback<VideoState, VideoEvent> callback){
            // The seek and start are posted to the main looper of the video view's context. The
            // action returns SYNC without waiting for that posted work. It reuses the ticker that
            // actionPlay created.
            Handler handler = new Handler(videoView.getContext().getMainLooper());
            handler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    ticker.start(VideoPlayer.this);
                    // Seeking and starting happen only when the view is stopped, so an already
                    // running video does not jump. Example: paused at 12000 leads to seekTo(12000)
                    // and then execStart.
                    if(!videoView.isPlaying()){
                        videoView.seekTo(currentVideoPosition);
                        videoView.execStart();
                    }
                    LOGGER.d(getFSMName() + " resuming to:" + videoView.getCurrentPosition() + ", buffer: " + videoView.getBufferPercentage());
                    onResume();
                }
            });
            return ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<VideoState, VideoEvent> actionPause = new FiniteStateMachineAction<VideoState, VideoEvent>() {
        @Override
        public ActionType doAction(ActionCallback<VideoState, VideoEvent> callback)
        {
            // The position is read after pausing, so it is where playback stopped.
            // getCurrentPosition returns 0 when the read fails, which makes the next resume start
            // from the beginning.
            videoView.execPause();
            currentVideoPosition = getCurrentPosition();
            LOGGER.d(getFSMName() + " paused, pos: " + videoView.getCurrentPosition() + " buffer: " + videoView.getBufferPercentage());
            // Stopping the ticker keeps tick from overwriting the saved position while paused.
            ticker.stop();
            onPause();
            return ActionType.SYNC;
        }
    };

    private void actionPrepareAsync(final FiniteStateMachineAction.ActionCallback<VideoState, VideoEvent> callback)
    {
        // Views and the video view are touched only from the main looper. The missing-URI
        // exception is raised inside this runnable, not in the caller of play.
        new RunOnMainThreadHandler(Looper.getMainLooper()).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                isPreparing = true;
                if(videoUri == null) {
                    throw new IllegalStateException("No Video URI was provided for the player.");
                }

                //If the video view was detached, init the videoView again.
                if(videoView.getParent() == null){
                    initVideoView(getContext());
                }

                videoView.setOnCompletionListener(VideoPlayer.this);
                // This is a temporary listener. It first runs the class's onPrepared, so duration
                // and the remaining listeners are set before the machine continues. Only then does
                // it report the action finished and unbind itself, so later preparations do not
                // fire this callback.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        //Prepare here.
                        VideoPlayer.this.onPrepared(mp);
                        //Notify stateMachine - prepared.
                        callback.notifyActionFinished();
                        //Unbind the temporary listener.
                        videoView.setOnPreparedListener(null);
                        isPreparing = false;
                    }
                });
                videoView.setOnErrorListener(VideoPlayer.this);
                // Setting the URI starts loading. Readiness arrives in the listener above, and
                // failures arrive in onError.
                videoView.setVideoURI(Uri.parse(videoUri));
            }
        });
    }

    private void destroy(){
        // The ticker stays null until actionPlay first runs.
        if(ticker != null) {
            ticker.stop();
        }
        currentVideoPosition = 0;
    }

    /***********************************************************************************************
     * PUBLIC API
     **********************************************************************************************/

    public enum VideoType {
        STREAMING, PROGRESSIVE
    }

    public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    @Override
    public void pause() {
        LOGGER.d(getLogTag() + " pause");
        // The rules accept PAUSE only in PLAYING.
        stateMachine.processEvent(VideoEvent.PAUSE);
    }

    @Override
    public void play() {
        LOGGER.d(getLogTag() + " play");
        stateMachine.processEvent(VideoEvent.PLAY);
        // The loading view is shown after the event is processed. The first tick hides it, and so
        // does onError.
        showLoadingView();
    }

    @Override
    public void stop() {
        LOGGER.d(getLogTag() + " stop");
        stateMachine.processEvent(VideoEvent.STOP);

    }

    public void hide() {
        // Hiding collapses the layout to 0x0 instead of changing visibility, so the player stays
        // attached and its playback state is untouched. A showing media controller is hidden as
        // well.
        RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        playerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        setLayoutParams(playerLayoutParams);
        invalidate();
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }
    }

    /**
     * Restores a full-size centered layout. The setVisibility override also makes the inner video
     * view visible.
     */
    public void show() {
        RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        playerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(playerLayoutParams);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Sets the source (the video URI) of the video to play and resets the known duration.
     * @param uri The URI of the video.
     */
    public void setVideoURI(String uri) {
        this.videoUri = uri;
        // Resetting duration makes getVideoType report STREAMING until the next onPrepared.
        this.duration = 0;
        LOGGER.d(getLogTag() + " video uri set to: " + uri);
    }

    protected abstract String getLogTag();

    /**
     * Returns the type of the video (SDK type).
     */
    public VideoType getVideoType() {
        // This reads the stored field, not the live getDuration. A duration of 0 gives STREAMING
        // and any other value gives PROGRESSIVE.
        return duration == 0 ? VideoType.STREAMING : VideoType.PROGRESSIVE;
    }

    public BaseVideoConfiguration getVideoConfiguration() {
        return videoConfiguration;
    }

    public void setVideoConfiguration(BaseVideoConfiguration videoConfiguration) {
        this.videoConfiguration = videoConfiguration;
    }

    public void setLoadingView(View loadingView) {
        // A null view is ignored and the current loading view kept. Otherwise the new view is
        // detached from any ViewGroup parent and the old one removed, then the new one is added
        // and kept invisible until play. A view whose parent is not a ViewGroup stays attached
        // there and is not adopted.
        if (loadingView == null)
            return;
        removeViewFromParent(loadingView);
        if (this.loadingView != null)
            removeViewFromParent(this.loadingView);
        if (loadingView.getParent() == null) {
            addView(loadingView);
            this.loadingView = loadingView;
            this.loadingView.setVisibility(INVISIBLE);
        }
    }

    /**
     * This method bubbles the getBufferPercentage call to the internal video view.
     * @return The current position of the buffer in percent.
     */
    public int getBufferPercentage() {
            return videoView.getBufferPercentage();
    }

    /**
     * This method bubbles the getCurrentPosition call to the internal video view.
     * @return The current position of the video, or 0 if it could not be fetched.
     */
    public int getCurrentPosition() {
        int currentPosition;
        try{
            // Any exception while reading becomes 0. tick never stores a 0 as the resume position.
            currentPosition = videoView.getCurrentPosition();
        }catch (Exception e){
            LOGGER.i("Error while trying to fetch current video position. Will return 0.");
            currentPosition = 0;
        }
        return currentPosition;
    }

    /**
     * Calculates the progress of the video and returns it in percent.
     */
    public int getProgressAsPercentage() {
        int currentPosition = getCurrentPosition();
        int duration = getDuration();

        // The multiplication by 100f is done in float, so it cannot overflow int and keeps the
        // fraction until the cast truncates. Example: 29999 of 60000 gives 49.998, returned as 49.
        // A duration of zero or less returns 0 and avoids division by zero.
        return duration > 0 ? (int) ((currentPosition * 100f) / duration) : 0;
    }

    /**
     * Bubbles the getDuration call to the internal video view.
     * @return the duration of the video, or 0 if it could not be fetched.
     */
    public int getDuration() {
        int duration;
        try{
            duration = videoView.getDuration();
        }catch (Exception e){
            LOGGER.i("Error while trying to fetch current video duration. Will return 0.");
            duration = 0;
        }
        return duration;
    }

    public void setMediaController(MediaController controller,
                                   MediaControllerListener mPlayerListener) {
        LOGGER.d("setMediaController() called");
        // The controller is attached to the current video view. Once a controller is set,
        // actionFinish no longer calls execStop.
        videoView.setMediaController(controller, mPlayerListener);
        mediaController = controller;
    }

    /**
     * Hook called from actionPause after the ticker stops.
     */
    protected void onPause(){
        LOGGER.v("Video player was paused.");
    }

    /**
     * Hook called from the posted runnable in actionResume, after playback has restarted.
     */
    protected void onResume(){
        LOGGER.v("Video player was resumed.");
    }

    /***********************************************************************************************
     * PRIVATE PART
     **********************************************************************************************/

    private enum VideoState {INIT, PLAYING, PAUSED, PROCESSING}

    /**
     * PLAY, PAUSE and STOP come from the public API, FINISH from onCompletion and ERROR from
     * onError.
     */
    private enum VideoEvent {PLAY, PAUSE, STOP, FINISH, ERROR, RESET}

    private boolean reclaimVideoViewOnStop() {
        // The video view is stopped on finish only when no media controller was set.
        return mediaController == null;
    }

    private void hideLoadingView() {
        setLoadingViewVisibilitySafely(View.GONE);
    }

    private void showLoadingView() {
        setLoadingViewVisibilitySafely(View.VISIBLE);
    }

    /**
     * The visibility change is posted to the main looper, so callers on any thread can use it.
     * Without a loading view nothing happens. Hiding uses GONE, while setLoadingView starts the
     * view as INVISIBLE.
     */
    private void setLoadingViewVisibilitySafely(final int visibleState) {
        if (loadingView == null)
            return;
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                loadingView.setVisibility(visibleState);
            }
        });
    }

    private boolean removeViewFromParent(View loadingView) {
        boolean removed = false;
        ViewParent loadingViewParent = loadingView.getParent();
        // Only a ViewGroup parent can remove a child. Any other parent makes this return false.
        if (loadingViewParent != null && loadingViewParent instanceof ViewGroup) {
            ((ViewGroup) loadingViewParent).removeView(loadingView);
            removed = true;
        }
        return removed;
    }

    @Override
    public void tick() {
        // Every tick hides the loading view, so it disappears on the first tick after actionPlay
        // starts the ticker.
        hideLoadingView();
        LOGGER.d("tick - duration: " + getDuration() + " elapsedTime: " + getCurrentPosition() + " progress: " + getProgressAsPercentage() + "%");
        int elapsedTime = getCurrentPosition();
        // Keep the last non-zero position so that resuming
        // the video continues at the right time.
        if (duration != 0 && elapsedTime != 0) {
            currentVideoPosition = elapsedTime;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The duration in seconds uses integer division, so 61500 is logged as 61 seconds.
        LOGGER.d(getLogTag() + " player prepared; duration:" + mp.getDuration() / 1000 + "seconds; canSeekForward: "+videoView.canSeekForward());
        // The remaining listeners are attached to the prepared MediaPlayer here. Completion and
        // error were set on the video view before loading.
        duration = mp.getDuration();
        mp.setOnBufferingUpdateListener(this);
        mp.setOnSeekCompleteListener(this);
        mp.setOnInfoListener(this);
        mp.setOnVideoSizeChangedListener(this);
        LOGGER.d(getLogTag() + " VIDEO SIZE : " + mp.getVideoWidth() + "x" + mp.getVideoHeight());
    }


    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        LOGGER.e("fsm[aPly] - onError called");
        hideLoadingView();
        // The ERROR rule exists only from PLAYING, so PROCESSING is first forced to PLAYING. In
        // PAUSED or INIT there is no ERROR rule and no transition happens.
        if (stateMachine.getCurrentState() == VideoState.PROCESSING) {
            stateMachine.setState(VideoState.PLAYING);
        }
        stateMachine.processEvent(VideoEvent.ERROR);
        if (videoPlayerListener != null) {
            // The three known codes are named in the message, and any other code is reported as
            // its number. The extra value is appended in every case.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    videoPlayerListener.onError(new Exception("Error in media player: MEDIA_ERROR_UNKNOWN, " + extra));
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    videoPlayerListener.onError(new Exception("Error in media player: MEDIA_ERROR_SERVER_DIED, " + extra));
                    break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    videoPlayerListener.onError(new Exception("Error in media player: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, " + extra));
                    break;
                default:
                    videoPlayerListener.onError(new Exception("Error in media player: " + what + ", " + extra));
                    break;
            }
        } else {
            LOGGER.d(getLogTag() + " error: " + what + "," + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        LOGGER.d(getLogTag() + " playback complete");
        // The listener hears about completion, with skipped set to false, before the FINISH
        // transition runs actionFinish.
        if (videoPlayerListener != null) {
            videoPlayerListener.onVideoFinished(false);
        }
        videoView.seekTo(-1);
        currentVideoPosition = 0;
        stateMachine.processEvent(VideoEvent.FINISH);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LOGGER.d(getLogTag() + " buffering: " + percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        int currentPosition = mp.getCurrentPosition();
        LOGGER.d(getLogTag() + " seek complete: " + currentPosition);
    }


    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LOGGER.d(getLogTag() + " info: " + what + "," + extra);
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LOGGER.d(getLogTag() + " VIDEO SIZE CHANGED: " + width + "x" + height);
    }

    /**
     * Receives the result of a media file check.
     */
    interface MediaFileCheckListener {
        void onChecked(boolean mediaFileValid);
    }

}
