/*
 * Plays a linear image ad: a still image stays on screen for the creative's duration with a skip
 * button, optional countdown and icon overlays, while impressions, quartiles, progress offsets,
 * clicks, skips, pauses and resumes go to registered listeners. Callers set the listener and the
 * ad before play(). PLAY drives a finite state machine whose play action loads and decodes the
 * image on a background thread, then shows it on the UI thread and starts a ProgressMachine. Each
 * progress tick from that machine lands in onProgressChanged, which reports tracking events,
 * refreshes the overlays and finishes the ad when the tick reports 100.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachine;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachineAction;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachineListener;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEvent;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.VideoClicks;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.IconPlayer;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.LinearCountdownView;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.LinearOverlay;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.OnIconClickedListener;
import com.garvevo.mobilesdk.publisher.vast.player.overlay.SkipButtonView;
import com.garvevo.mobilesdk.publisher.vast.reporting.InvalidAdListener;
import com.garvevo.mobilesdk.publisher.vast.reporting.TrackingEventReporter;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

// Video player ad image element
public class LinearImageAdPlayer extends RelativeLayout  implements ILinearAdPlayer, ProgressMachine.ProgressMachineListener {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(LinearImageAdPlayer.class);

    /**
     * Inputs to the state machine; PLAY starts loading from INIT and resumes from PAUSED, and
     * FINISH is accepted only while PLAYING.
     */
    private enum Event {
        PLAY, PAUSE, STOP, FINISH, ERROR, SKIP
    }

    /**
     * PROCESSING is never the target of any rule added below; it is only handed to the machine's
     * constructor.
     */
    private enum State {
        INIT, PLAYING, PAUSED, PROCESSING
    }

    private DeviceMonitors deviceMonitors;
    private BaseVideoConfiguration videoConfiguration;
    /**
     * Copy-on-write so the dismiss and update loops iterate over a snapshot even if an overlay is
     * added or removed while they run.
     */
    private CopyOnWriteArrayList<LinearOverlay> overlays;
    private LinearCountdownView remainingTimeView;

    private SkipButtonView skipButton;
    private Ad ad;
    private Linear linear;
    private MediaFile mediaFile;
    private ImageView imageView;
    private AdLinearPlayerListener adPlayerListener;
    private FiniteStateMachine<State, Event> stateMachine;
    private List<AdPlayer.TrackingListener> trackingListeners;
    private List<AdPlayer.ImpressionListener> impressionListeners;
    private List<InvalidAdListener> invalidAdListeners;
    private List<AdPlayer.AdClickListener> adClickListeners;
    /**
     * Once-only events sent for the current playback; cleared each time an image starts so a
     * replay reports start again.
     */
    private HashSet<TrackingEventType> reportedTrackingEvents = new HashSet<TrackingEventType>();
    /**
     * Elapsed time from the latest tick; null after setAd until the first tick, so a pause before
     * then reports null.
     */
    private Integer lastKnownProgress;
    private ProgressMachine progressMachine;
    /**
     * Reset to false in setAd and set to true on the first tick with non-negative progress.
     */
    private AtomicBoolean isAdVisible = new AtomicBoolean(false);
    private IconPlayer iconPlayer;
    /**
     * Both sets are sorted ascending so reportProgressTrackingEvent can stop at the first offset
     * not yet reached.
     */
    private TreeSet<Long> trackingEventTimeProgresses = new TreeSet<Long>();
    private TreeSet<Integer> trackingEventPercentageProgresses = new TreeSet<Integer>();

    // Index of the current ad and total number of ads
    private int adIndex;
    private int totalNumberOfAds;

    private View loadingView;

    /**
     * The state machine exists from construction, but setAd must run before play because the play
     * action reads mediaFile and the tracking calls read ad and linear.
     */
    public LinearImageAdPlayer(Context context, final BaseVideoConfiguration videoConfiguration, DeviceMonitors deviceMonitors) {
        super(context);
        this.overlays = new CopyOnWriteArrayList<LinearOverlay>();
        this.deviceMonitors = deviceMonitors;
        this.videoConfiguration = videoConfiguration;
        this.trackingListeners = new ArrayList<AdPlayer.TrackingListener>();
        this.impressionListeners = new ArrayList<AdPlayer.ImpressionListener>();
        this.invalidAdListeners = new ArrayList<InvalidAdListener>();
        this.adClickListeners = new ArrayList<AdPlayer.AdClickListener>();
        initStateMachine();
    }

    public void addTrackingListener(AdPlayer.TrackingListener trackingListener) {
        trackingListeners.add(trackingListener);
    }

    public void addImpressionListener(AdPlayer.ImpressionListener impressionListener) {
        impressionListeners.add(impressionListener);
    }

    public void addAdClickListener(AdPlayer.AdClickListener adClickListener) {
        adClickListeners.add(adClickListener);
    }

    public void addInvalidAdListener(InvalidAdListener invalidAdListener) {
        invalidAdListeners.add(invalidAdListener);
    }

    /**
     * Each ad gets a fresh skip button; the old one is detached from its parent and from overlays
     * so it is neither shown twice nor dismissed or updated again.
     */
    private void displayNewSkipButton() {
        // Remove old skip button
        if (skipButton != null) {
            ViewGroup oldParent = (ViewGroup) skipButton.getParent();
            if (oldParent != null) {
                oldParent.removeView(skipButton);
            }
            overlays.remove(skipButton);
        }

        skipButton = new SkipButtonView(getContext(), videoConfiguration);
        addView(skipButton);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        overlays.add(skipButton);
    }

    /**
     * Enabling reuses an existing countdown view and only brings it to the front; disabling
     * removes it from both the layout and the overlay list and drops the reference.
     */
    private void setCountDownViewEnabled(boolean enabled) {
        if (enabled) {
            if (remainingTimeView == null) {
                remainingTimeView = new LinearCountdownView(getContext());
                addView(remainingTimeView);
                overlays.add(remainingTimeView);
            }
            remainingTimeView.setVisibility(VISIBLE);
            remainingTimeView.bringToFront();
        }
        if (!enabled && remainingTimeView != null) {
            overlays.remove(remainingTimeView);
            removeView(remainingTimeView);
            remainingTimeView = null;
        }
    }

    /**
     * The image view is created once, full size, and reused across ads; only its bitmap and click
     * listener are replaced.
     */
    private void initializeImageAd(Bitmap bitmap) {

        if (imageView == null) {
            imageView = new ImageView(getContext());

            RelativeLayout.LayoutParams imageViewLayoutParams
                    = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            addView(imageView, imageViewLayoutParams);
        }

        imageView.setImageBitmap(bitmap);

        // A tap uses the first click-through of the first creative; with no VideoClicks or an
        // empty list the tap does nothing and no click event is sent.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Linear linear = (Linear) ad.getInLine().getCreatives().get(0);
                VideoClicks videoClicks = linear.getVideoClicks();
                if (videoClicks != null && videoClicks.getClickThroughs().size() > 0) {
                    VideoClicks.VideoClick videoClick = videoClicks.getClickThroughs().get(0);
                    adPlayerListener.onVideoClicked(videoClick.getUri());
                    iconPlayer.clearTemporaryOverlays();
                    notifyClickEvent();
                }
            }
        });
    }

    /**
     * Skip only halts progress; the overlays, tracking and image cleanup are done by skip()
     * itself.
     */
    private FiniteStateMachineAction<State, Event> actionSkip = new FiniteStateMachineAction<State, Event>() {
        @Override
        public ActionType doAction(ActionCallback<State, Event> callback) {
            if (progressMachine != null) {
                progressMachine.stop();
            }
            return ActionType.SYNC;
        }
    };

    /**
     * Resumes the progress ticks and reports resume with the last known elapsed time.
     */
    private FiniteStateMachineAction<State, Event> actionResume = new FiniteStateMachineAction<State, Event>() {
        @Override
        public ActionType doAction(ActionCallback<State, Event> callback) {
            if (progressMachine != null) {
                progressMachine.resume();
            }
            for (AdPlayer.TrackingListener trackingListener : trackingListeners) {
                trackingListener.onTrackingEvent(ad, linear, mediaFile, lastKnownProgress, null, TrackingEventType.resume);
            }
            return ActionType.SYNC;
        }
    };

    /**
     * Reached when loading fails; hides the loading view and stops any running progress.
     */
    private FiniteStateMachineAction<State, Event> actionError = new FiniteStateMachineAction<State, Event>() {
        @Override
        public ActionType doAction(ActionCallback<State, Event> callback) {
            hideLoadingView();
            if (progressMachine != null) {
                progressMachine.stop();
            }
            return ActionType.SYNC;
        }
    };

    /**
     * Halts ticks without discarding elapsed time, so a later PLAY from PAUSED continues through
     * actionResume rather than reloading the image.
     */
    private FiniteStateMachineAction<State, Event> actionPause = new FiniteStateMachineAction<State, Event>() {
        @Override
        public ActionType doAction(ActionCallback<State, Event> callback) {
            if (progressMachine != null) {
                progressMachine.pause();
            }
            for (AdPlayer.TrackingListener trackingListener : trackingListeners) {
                trackingListener.onTrackingEvent(ad, linear, mediaFile, lastKnownProgress, null, TrackingEventType.pause);
            }
            return ActionType.SYNC;
        }
    };

    /**
     * Shared by FINISH and STOP; both just stop progress, leaving image cleanup to the caller.
     */
    private FiniteStateMachineAction<State, Event> actionFinish = new FiniteStateMachineAction<State, Event>() {
        @Override
        public ActionType doAction(ActionCallback<State, Event> callback) {
            if (progressMachine != null) {
                progressMachine.stop();
            }
            return ActionType.SYNC;
        }
    };

    /**
     * Returns ASYNC and reports completion later through the callback, either from startImageAd on
     * the UI thread or from the catch block on failure.
     */
    private FiniteStateMachineAction<State, Event> actionPlay = new FiniteStateMachineAction<State, Event>() {
        @Override
        public ActionType doAction(final ActionCallback<State, Event> callback) {
            (new Thread() {
                public void run() {
                    try {
                        // A null mediaFile, as left by setAd when no image file exists, throws
                        // here and is handled by the catch block like any load failure.
                        String imageUrl = mediaFile.getUri();

                        // Any URI containing "http" anywhere is fetched over the network;
                        // everything else is opened as a local file path.
                        if (imageUrl.contains("http")) {
                            FollowRedirectHttpRequest requester = new FollowRedirectHttpRequest(imageUrl);

                            HttpResponse response = requester.performGetWithCookieSync(getContext(), null);

                            if (response == null || !response.isSuccessful()) {
                                throw new Exception("Did not receive successful response.");
                            }

                            startImageAd(response.getResponseInputStream(), callback);
                        } else {
                            // local file path

                            File imageFile = new File(mediaFile.getUri());
                            FileInputStream inputStream = new FileInputStream(imageFile);

                            startImageAd(inputStream, callback);
                        }
                    } catch (Exception e) {
                        LOGGER.e("Failed to load image", e);
                        adPlayerListener.onError(e);

                        // cleanup image if set
                        clearImage();

                        // The asynchronous action must always be reported as finished
                        callback.notifyActionFinished();

                        // Sending ERROR while PLAYING moves the machine back to INIT through
                        // actionError, which stops progress and hides the loading view.
                        stateMachine.processEvent(Event.ERROR);
                        notifyInvalidCurrentAd(VastErrorType.LINEAR_FETCH_ERROR);

                    }

                }
            }).start();

            return ActionType.ASYNC;
        }
    };

    /**
     * Decodes on the loading thread and always closes the stream, even when decoding throws; a
     * null bitmap throws, so the failure reaches actionPlay's catch block.
     */
    private void startImageAd(InputStream imageInputStream, final FiniteStateMachineAction.ActionCallback<State, Event> callback) {
        final Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(imageInputStream);
        } finally {
            try {
                imageInputStream.close();
            } catch (IOException e) {
                LOGGER.w("Failed to close image stream");
            }
        }
        if (bitmap == null) {
            throw new IllegalStateException("Could not decode image.");
        }

        // View changes must happen on the UI thread, so display, impression and the progress start
        // are posted together, with the callback released last.
        post(new SafeRunnable() {
            @Override
            public void safeRun() {
                for (AdPlayer.ImpressionListener impressionListener : impressionListeners) {
                    // The impression is sent before the image is shown, with 0 as its progress
                    // value.
                    impressionListener.onImpressionEvent(ad, 0, mediaFile);
                }

                initializeImageAd(bitmap);

                // Cleared before the new ProgressMachine starts so its first tick can send start
                // and creativeView again.
                reportedTrackingEvents.clear();

                progressMachine = new ProgressMachine(linear.getDuration(), 500, LinearImageAdPlayer.this);
                progressMachine.start();

                if (remainingTimeView != null) {
                    remainingTimeView.setVisibility(VISIBLE);
                    remainingTimeView.bringToFront();
                }
                callback.notifyActionFinished();
            }
        });
    }

    /**
     * Events with no matching rule, such as PAUSE in INIT or FINISH from PAUSED, are only logged
     * as warnings through onNoRuleForEvent.
     */
    private void initStateMachine() {
        stateMachine = new FiniteStateMachine<State, Event>(State.INIT, State.PROCESSING, "[lad]");
        stateMachine.setCallback(new FiniteStateMachineListener<State, Event>() {
            @Override
            public void onStateChanged(State oldState, State newState, Event triggerEvent) {
                LOGGER.d("Going from state " + oldState + " to state " + newState + " due to trigger " + triggerEvent);
            }

            @Override
            public void onNoRuleForEvent(State currentState, Event triggerEvent, String message) {
                LOGGER.w(message);
            }
        });

        // Only INIT accepts PLAY as a fresh load; every exit from PLAYING or PAUSED returns to
        // INIT, so the next PLAY reloads the image.
        stateMachine.addRule(State.INIT, Event.PLAY, State.PLAYING, actionPlay);

        // Add rules for PLAYING state
        stateMachine.addRule(State.PLAYING, Event.FINISH, State.INIT, actionFinish);
        stateMachine.addRule(State.PLAYING, Event.STOP, State.INIT, actionFinish);
        stateMachine.addRule(State.PLAYING, Event.PAUSE, State.PAUSED, actionPause);
        stateMachine.addRule(State.PLAYING, Event.ERROR, State.INIT, actionError);
        stateMachine.addRule(State.PLAYING, Event.SKIP, State.INIT, actionSkip);

        // Add rules for PAUSED state
        stateMachine.addRule(State.PAUSED, Event.PLAY, State.PLAYING, actionResume);
        stateMachine.addRule(State.PAUSED, Event.STOP, State.INIT, actionFinish);
        stateMachine.addRule(State.PAUSED, Event.ERROR, State.INIT, actionError);
        stateMachine.addRule(State.PAUSED, Event.SKIP, State.INIT, actionSkip);
    }

    /**
     * Resets per-ad state and rebuilds the overlays; the first creative of the inline ad is taken
     * as the Linear.
     */
    public void setAd(Ad ad, int adIndex, int totalNumberOfAds) {
        LOGGER.d("set ad " + ad.hashCode());
        this.ad = ad;
        this.adIndex = adIndex;
        this.totalNumberOfAds = totalNumberOfAds;
        this.lastKnownProgress = null;
        this.isAdVisible.set(false);
        linear = (Linear) ad.getInLine().getCreatives().get(0);
        displayNewSkipButton();
        skipButton.setAd(ad);
        // Progress offsets are rebuilt from this creative, discarding any not yet fired for the
        // previous ad.
        setTrackingEventProgresses();

        // Set the icons
        if (iconPlayer != null) {
            // The previous ad's icon player is dismissed and dropped from overlays before the new
            // one replaces it.
            iconPlayer.dismiss();
            overlays.remove(iconPlayer);
        }

        iconPlayer = new IconPlayer(getContext(), linear, deviceMonitors);
        iconPlayer.setOnIconClickedListener(new OnIconClickedListener() {
            @Override
            public void onIconClicked(String landinPageURL) {
                adPlayerListener.onLandingPage(landinPageURL);
            }
        });

        setCountDownViewEnabled(videoConfiguration.isLinearAdCountDownEnabled());

        iconPlayer.addToParent(this);
        overlays.add(iconPlayer);

        // Set the media file
        this.mediaFile = null;
        // The first media file of image type wins; if none qualifies mediaFile stays null and play
        // fails through the error path.
        for (MediaFile mediaFile : linear.getMediaFiles()) {
            if (MediaType.isMediaFileOfTypeImage(mediaFile)) {
                this.mediaFile = mediaFile;
                break;
            }
        }
    }

    @Override
    public String getSelectedMediaFileUri() {
        // Returns an empty string when no image file was chosen.
        return mediaFile != null ? mediaFile.getUri() : "";
    }

    /**
     * Only progress-type events are kept, split into percentage and time offsets; equal offsets
     * collapse in the sets, so two events with the same offset report once.
     */
    private void setTrackingEventProgresses() {
        this.trackingEventPercentageProgresses.clear();
        this.trackingEventTimeProgresses.clear();
        List<TrackingEvent> trackingEvents = linear.getTrackingEvents();
        if (trackingEvents != null) {
            for (TrackingEvent te : trackingEvents) {
                if (TrackingEventType.progress.equals(te.getEventType())) {
                    if (te.isOffsetPercentage()) {
                        this.trackingEventPercentageProgresses.add((int) te.getOffset());
                    } else {
                        this.trackingEventTimeProgresses.add(te.getOffset());
                    }
                }
            }
        }
    }

    /**
     * Overlays are dismissed and the SKIP event is sent first; the skip tracking event, the
     * listener call and the image cleanup happen whatever the state, even when SKIP has no rule,
     * as in INIT.
     */
    public void skip() {
        for(LinearOverlay linearOverlay : overlays) {
            linearOverlay.dismiss();
        }

        stateMachine.processEvent(Event.SKIP);

        notifyTrackingEvent(TrackingEventType.skip, null);

        adPlayerListener.onAdSkipped();

        // cleanup image
        clearImage();
    }

    public void setAdPlayerListener(AdLinearPlayerListener adPlayerListener) {
        this.adPlayerListener = adPlayerListener;
    }

    @Override
    public void pause() {
        stateMachine.processEvent(Event.PAUSE);
    }

    @Override
    public void play() {
        stateMachine.processEvent(Event.PLAY);

        // The loading view is shown after the event is processed; it is hidden again by the first
        // progress tick or by an error.
        showLoadingView();
    }

    @Override
    public void stop() {
        stateMachine.processEvent(Event.STOP);
    }

    public void setVideoConfiguration(BaseVideoConfiguration videoConfiguration) {
        this.videoConfiguration = videoConfiguration;
    }

    /**
     * A view whose parent is not a ViewGroup keeps its parent, so it is not added and the previous
     * loading view reference is kept.
     */
    public void setLoadingView(View loadingView) {

        final ViewParent loadingViewParent = loadingView.getParent();

        if (loadingViewParent != null && loadingViewParent instanceof ViewGroup) {
            ViewGroup loadingViewParentGroup = (ViewGroup) loadingViewParent;
            loadingViewParentGroup.removeView(loadingView);
        }

        if (loadingView.getParent() == null) {
            this.addView(loadingView);
            this.loadingView = loadingView;
        }
    }

    private void hideLoadingView() {
        setLoadingViewVisibilitySafely(View.GONE);
    }

    private void showLoadingView() {
        setLoadingViewVisibilitySafely(View.VISIBLE);
    }

    /**
     * Posts to the main looper so the loading thread and progress callbacks can call it; does
     * nothing when no loading view was set.
     */
    private void setLoadingViewVisibilitySafely(final int visibleState) {
        if (this.loadingView != null) {
            final Handler handler = new Handler(getContext().getMainLooper());
            handler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    LinearImageAdPlayer.this.loadingView.setVisibility(visibleState);
                }
            });
        }
    }

    /**
     * Order per tick: percentage offsets against the truncated percent, time offsets against the
     * elapsed time, quartile events, the listener, completion, then overlay updates. For example,
     * a tick at 50.4 percent fires every percentage offset up to 50 and the midpoint event.
     */
    @Override
    public void onProgressChanged(int duration, int elapsedTime, float progress) {
        hideLoadingView();

        LOGGER.d("onProgressChanged: progress=" + progress + "% elapsedTime=" + elapsedTime + "ms");

        lastKnownProgress = elapsedTime;

        reportProgressTrackingEvent((int) progress, true);
        reportProgressTrackingEvent(elapsedTime, false);

        reportTrackingEventForProgress(progress);

        if (!isAdVisible.get() && progress >= 0) {
            isAdVisible.set(true);
        }

        adPlayerListener.onAdProgressChanged(elapsedTime, duration);

        // Completion needs a tick reporting exactly 100; FINISH then returns the machine to INIT
        // before the image is cleared.
        if (progress == 100) {
            for(LinearOverlay linearOverlay : overlays) {
                linearOverlay.dismiss();
            }
            stateMachine.processEvent(Event.FINISH);
            adPlayerListener.onAdCompleted();

            // cleanup
            clearImage();

        }

        // The overlays still receive this bundle on the final tick, after they were dismissed.
        Bundle dataBundle = new Bundle();
        dataBundle.putLong("LINEAR_DURATION", duration);
        dataBundle.putLong("LINEAR_PROGRESS", elapsedTime);
        dataBundle.putInt("CURRENT_AD_INDEX", adIndex);
        dataBundle.putInt("TOTAL_NUMBER_OF_ADS", totalNumberOfAds);
        for(LinearOverlay linearOverlay : overlays) {
            linearOverlay.update(dataBundle);
        }
    }

    /**
     * Posted to the UI thread; the bitmap is recycled before the view switches to a transparent
     * resource.
     */
    private void clearImage() {
        post(new SafeRunnable() {
            @Override
            public void safeRun() {
                if (imageView != null) {
                    if (imageView.getDrawable() instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                        Bitmap usedBitmap = bitmapDrawable.getBitmap();

                        if (usedBitmap != null) {
                            usedBitmap.recycle();
                        }
                    }
                    imageView.setImageResource(android.R.color.transparent);
                }
            }
        });
    }

    /**
     * Each event is sent at most once per playback, as tracked in reportedTrackingEvents. The first
     * tick from 0 up to 25 sends both start and creativeView.
     */
    private void reportTrackingEventForProgress(float progress) {
        // Only the highest band reached fires per tick, so a tick jumping from 10 to 60 sends
        // midpoint and never firstQuartile.
        if (progress == 100) {
            notifyTrackingEventOnce(TrackingEventType.complete);
        } else if (progress >= 75) {
            notifyTrackingEventOnce(TrackingEventType.thirdQuartile);
        } else if (progress >= 50) {
            notifyTrackingEventOnce(TrackingEventType.midpoint);
        } else if (progress >= 25) {
            notifyTrackingEventOnce(TrackingEventType.firstQuartile);
        } else if (progress >= 0) {
            notifyTrackingEventOnce(TrackingEventType.start);
            notifyTrackingEventOnce(TrackingEventType.creativeView);
        }
    }

    private void notifyTrackingEventOnce(TrackingEventType trackingEventType) {
        // HashSet.add returns false for an event already sent during this playback, which
        // suppresses the duplicate.
        if (reportedTrackingEvents.add(trackingEventType)) {
            notifyTrackingEvent(trackingEventType, null);
        }
    }

    /**
     * Offsets are removed as they fire, so each fires once; with offsets {10, 30} and progress 25,
     * 10 fires and is removed, and 30 ends the loop.
     */
    private void reportProgressTrackingEvent(long progress, boolean isPercentage) {
        if (isPercentage){
            for (Iterator<Integer> iterator = this.trackingEventPercentageProgresses.iterator(); iterator.hasNext();) {
                Integer trackingEventProgress = iterator.next();
                if (trackingEventProgress <= progress) {
                    iterator.remove();
                    HashMap<TrackingEventReporter.TrackingEventParams, Object> params = new HashMap<TrackingEventReporter.TrackingEventParams, Object>();
                    // The percentage offset is widened to long so both branches report the same
                    // value type.
                    params.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE, (long) trackingEventProgress);
                    params.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE_IS_PERCENTAGE, isPercentage);
                    notifyTrackingEvent(TrackingEventType.progress, params);
                } else {
                    break;
                }
            }
        } else {
            for (Iterator<Long> iterator = this.trackingEventTimeProgresses.iterator(); iterator.hasNext();) {
                Long trackingEventProgress = iterator.next();
                if (trackingEventProgress <= progress) {
                    iterator.remove();
                    HashMap<TrackingEventReporter.TrackingEventParams, Object> params = new HashMap<TrackingEventReporter.TrackingEventParams, Object>();
                    params.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE, trackingEventProgress);
                    params.put(TrackingEventReporter.TrackingEventParams.PROGRESS_VALUE_IS_PERCENTAGE, isPercentage);
                    notifyTrackingEvent(TrackingEventType.progress, params);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Sends to every tracking listener without deduplication; params is null for every event
     * except progress offsets.
     */
    private void notifyTrackingEvent(TrackingEventType trackingEventType, HashMap<TrackingEventReporter.TrackingEventParams, Object> params) {
        for (AdPlayer.TrackingListener trackingListener : trackingListeners) {
            trackingListener.onTrackingEvent(ad, linear, mediaFile, lastKnownProgress, params, trackingEventType);
        }
    }

    /**
     * Reports the current ad's inline element with the error type to every invalid-ad listener.
     */
    private void notifyInvalidCurrentAd(VastErrorType errorType) {
        for (InvalidAdListener invalidAdListener : invalidAdListeners) {
            invalidAdListener.onInvalidAd(ad.getInLine(), errorType);
        }
    }

    /**
     * Passes the elapsed time of the latest tick, or null if the click comes before any tick.
     */
    private void notifyClickEvent() {
        for (AdPlayer.AdClickListener adClickListener : adClickListeners) {
            adClickListener.onAdClicked(ad, lastKnownProgress, mediaFile);
        }
    }
}
