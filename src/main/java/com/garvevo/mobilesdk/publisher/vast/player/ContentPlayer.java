/*
 * Plays the main content video and layers VAST non-linear overlay ads and a midroll cue on top of
 * the VideoPlayer base. Playback events pass through the proxy listener, which pauses or resumes
 * overlays with the video and clears them on error or finish while forwarding each event to the
 * ContentPlayerListener. setContentPlayerListener must be called before events arrive, because the
 * proxy dereferences that listener. Each tick loads the overlays whose trigger time has passed and
 * fires onMidrollStartTimeReached at most once per preparation.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.NonLinearOverlayCallback;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.NonLinearView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentPlayer extends VideoPlayer {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(ContentPlayer.class);
    /**
     * Overlays added to the layout. removeOverlay detaches a view but leaves it in this set until
     * clearNonLinearOverlays stops it and empties the set.
     */
    private Set<NonLinearView> overlays = new HashSet<>();
    /**
     * Maps trigger time to ads. Entries are removed as they fire, so each ad loads once. tick
     * stops at the first key not yet reached, so the keys should iterate in ascending order, as in
     * a sorted map.
     */
    private Map<Long, List<Ad>> nonLinearAds;
    /**
     * Reset in onPrepared, so the midroll cue fires at most once per preparation.
     */
    private boolean midrollAlreadyPresented = false;
    private ContentPlayerListener contentPlayerListener;
    private Controller.Dimensions dimensions = new Controller.Dimensions();
    /**
     * A value of -1 means halfway through the content, and a positive value is a position in
     * getCurrentPosition() units. Zero, the initial value, never triggers.
     */
    private long midrollStartTime;

    private MediaPlayer.OnPreparedListener userOnPreparedListener;
    private MediaPlayer.OnCompletionListener userOnCompletionListener;
    private MediaPlayer.OnErrorListener userOnErrorListener;

    /**
     * This is the only VideoPlayerListener given to the superclass. It forwards each event to
     * contentPlayerListener and keeps the overlays in step with playback.
     */
    private VideoPlayerListener proxy = new VideoPlayerListener() {
        @Override
        public void onPlaybackChanged(boolean isPlaying) {
            contentPlayerListener.onPlaybackChanged(isPlaying);

            if (isPlaying) {
                for (NonLinearView overlay : overlays) {
                    overlay.resume();
                }
            }
            else {
                for (NonLinearView overlay : overlays) {
                    overlay.pause();
                }
            }
        }


        @Override
        public void onError(Exception e) {
            // Overlays are cleared before the listener hears of the error.
            clearNonLinearOverlays();

            contentPlayerListener.onError(e);
        }


        @Override
        public void onOverlayClicked(Ad nonLinearAd) {
            contentPlayerListener.onOverlayClicked(nonLinearAd);

        }


        @Override
        public void onOverlayFailed(Ad nonLinearAd) {
            contentPlayerListener.onOverlayFailed(nonLinearAd);
        }


        @Override
        public void onVideoFinished(boolean wasStopped) {
            contentPlayerListener.onVideoFinished(wasStopped);
            clearNonLinearOverlays();
        }

    };


    public ContentPlayer(Context context, BaseVideoConfiguration videoConfiguration) {
        super(context, videoConfiguration);

        setClickable(true);
    }


    @Override
    protected String getFSMName() {
        return "[cPly]";
    }


    /**
     * Left empty so that callers cannot replace the proxy; setContentPlayerListener is the way to
     * receive events.
     */
    @Override
    @Deprecated
    public void setVideoPlayerListener(VideoPlayerListener videoPlayerListener) {
    }


    public void setContentPlayerListener(final ContentPlayerListener videoPlayerListener) {
        this.contentPlayerListener = videoPlayerListener;
        // The proxy, not the given listener, is registered with the superclass.
        super.setVideoPlayerListener(proxy);
    }


    public void setMidrollStartTime(int startTime) {
        // Example: -5 becomes -1, so the midroll comes at 50% progress. 30000 fires once the
        // position reaches 30000, and 0 disables the midroll.
        if (startTime < 0) {
            midrollStartTime = -1;
        }
        else {
            midrollStartTime = startTime;
        }
    }


    @Override
    protected String getLogTag() {
        return ContentPlayer.class.getSimpleName();
    }


    public void setNonLinearAds(Map<Long, List<Ad>> nonLinearAd) {
        this.nonLinearAds = nonLinearAd;
    }


    private void loadNonLinear(final Ad ad) {

        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Controller.Dimensions dimensions = new Controller.Dimensions();
                dimensions.width = getWidth();
                dimensions.height = getHeight();
                // Expects the first creative to be a NonLinearAds holding at least one NonLinear;
                // only that first NonLinear is shown.
                NonLinear nonLinear = (((NonLinearAds) ad.getInLine().getCreatives().get(0))).getNonLinears().get(0);
                StaticResource staticResource = nonLinear.getStaticResource();
                LOGGER.d("Triggering non-linear: " + staticResource.getCreativeType() + " at: " + staticResource
                        .getUri());
                NonLinearView overlay = new NonLinearView(getContext(), ad, dimensions, videoConfiguration);
                overlay.setNonLinearOverlayCallback(new NonLinearOverlayCallback() {

                    @Override
                    public void onClose(NonLinearView view) {
                        removeOverlay(view);
                    }


                    @Override
                    public void onExternalBrowserLaunched(NonLinearView view) {
                        // Content playback pauses while the click-through opens in the browser.
                        pause();
                        proxy.onOverlayClicked(view.getAd());
                    }


                    @Override
                    public void onFailed(NonLinearView view) {
                        removeOverlay(view);
                        proxy.onOverlayFailed(view.getAd());
                    }
                });
                overlays.add(overlay);
                getOverlayLayout().addView(overlay);
            }
        });

    }


    private void removeOverlay(final NonLinearView overlay) {
        // Removal is posted to the main looper's queue, so it runs after the current callback
        // returns.
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new SafeRunnable() {

            @Override
            public void safeRun() {
                // the overlay may already have been removed
                if (overlay.getParent() != null) {
                    getOverlayLayout().removeView(overlay);
                }
            }
        });
    }


    /**
     * Stops and then detaches every tracked overlay, including those removeOverlay already
     * detached, and empties the set.
     */
    private void clearNonLinearOverlays() {

        for (NonLinearView overlay : overlays) {
            overlay.stop();
            getOverlayLayout().removeView(overlay);
        }
        overlays.clear();
    }


    public void resetOverlayPositions(Controller.Dimensions dimensions) {
        for (NonLinearView overlay : overlays) {
            overlay.resetLayoutParams(dimensions);
        }
    }


    @Override
    public void stop() {
        super.stop();
        clearNonLinearOverlays();
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        if (userOnPreparedListener != null) {
            userOnPreparedListener.onPrepared(mp);
        }
        midrollAlreadyPresented = false;
    }


    @Override
    public void tick() {
        super.tick();

        // Overlays start only once playback reports a positive position.
        if (getCurrentPosition() > 0 && nonLinearAds != null && nonLinearAds.size() > 0) {
            // Keys are copied so that map entries can be removed during the loop. Example: with
            // keys 5000 and 10000 at position 7000, the 5000 ads load and the loop stops at 10000.
            List<Long> triggerTimes = new ArrayList<>(nonLinearAds.keySet());
            for (Long triggerTime : triggerTimes) {
                if (triggerTime <= getCurrentPosition()) {
                    List<Ad> ads = nonLinearAds.remove(triggerTime);
                    for (Ad ad : ads) {
                        loadNonLinear(ad);
                    }
                }
                else {
                    // if no time is satisfied then do not perform search anymore
                    break;
                }
            }
        }

        if (!midrollAlreadyPresented) {
            // Checked on every tick until the check first succeeds.
            boolean shouldDisplay = shouldDisplayMidRoll(getCurrentPosition(), getProgressAsPercentage());
            if (shouldDisplay) {
                midrollAlreadyPresented = true;
                contentPlayerListener.onMidrollStartTimeReached();
            }

        }
    }


    private boolean shouldDisplayMidRoll(long elapsedTime, float progressAsPercentage) {
        return (midrollStartTime == -1 && progressAsPercentage >= 50.f) || (midrollStartTime > 0 && elapsedTime >= midrollStartTime);
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Superclass handling runs before the user's completion listener.
        super.onCompletion(mp);
        if (userOnCompletionListener != null) {
            userOnCompletionListener.onCompletion(mp);
        }
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The user listener's return value is ignored, and the superclass result is what reports
        // whether the error was handled.
        if (userOnErrorListener != null) {
            userOnErrorListener.onError(mp, what, extra);
        }
        return super.onError(mp, what, extra);
    }


    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.userOnPreparedListener = preparedListener;
    }


    public void setOnCompletionListener(MediaPlayer.OnCompletionListener preparedListener) {
        this.userOnCompletionListener = preparedListener;
    }


    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.userOnErrorListener = onErrorListener;
    }
}
