/*
 * Plays a pod of VAST linear ads in one full-size layout, switching between a video child player
 * and an image child player under a finite state machine. Callers pass sequence ads and optional
 * buffet ads with setAds or setAdGroup, then call play, pause and stop, which only feed events to
 * the machine. Each sequence ad is selected by the child its first Linear creative fits, its media
 * file is checked, and then it plays. An unsupported ad, a failed check or a playback error moves
 * on to the next buffet ad as a substitute. Callbacks from the active child come back through one
 * shared internal listener, which notifies the registered listeners and sends FINISH_AD,
 * SKIP_LINEAR or ERROR into the machine. The two index fields and adPodStarted are the state the
 * actions share, and setAds must be called before the first play.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachine;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachineAction;
import com.garvevo.mobilesdk.publisher.threading.RunOnMainThreadHandler;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.AdGroup;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.reporting.InvalidAdListener;
import com.garvevo.mobilesdk.publisher.vast.reporting.TrackingEventReporter;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Both children are added full-size and centered, and setVideoAd and setImageAd keep just one of
 * them visible at a time.
 */
public class AdPlayer extends RelativeLayout implements IMediaPlayer {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdPlayer.class);

    /**
     * Per-ad callbacks. In this class onLinearAdError and onLinearAdSkipped are always followed by
     * onLinearAdStopped on the same listener, and onElapsedTimeChanged passes on the child's
     * progress and total unchanged.
     */
    public interface LinearAdPlaybackListener {
        void onLinearAdSkipped(AdType adsType);
        void onLinearAdError(AdType adsType);
        void onLinearAdStarted(AdType adsType, Ad currentAd);
        void onLinearAdStopped(AdType adsType);
        void onElapsedTimeChanged(AdType adsType, int currentVideoPosition, int totalVideoPosition);
    }

    /**
     * Pod-level callbacks. onAdPodStarted is sent at most once per setAds call, when the first
     * sequence ad plays. currentAd in onAdPodProgress is the sequence index after the check has
     * advanced it, and totalAdsInPod counts sequence ads only.
     */
    public interface AdPodPlaybackListener {
        void onAdPodStopped(AdType adsType, AdGroup adGroup);
        void onAdPodStarted(AdType adsType, AdGroup adGroup, int totalAdsInPod);
        void onAdPodProgress(AdType adsType, AdGroup adGroup, int currentAd, int totalAdsInPod);
    }

    public interface ErrorListener {
    }

    public interface VideoClickedListener {
        void onVideoClicked(String clickThroughUrl);
        void onLandingPage(String landingPageUrl);
    }

    /**
     * TrackingListener, ImpressionListener and AdClickListener are only handed on to both
     * children; this class never calls them itself.
     */
    public interface TrackingListener {
        void onTrackingEvent(Ad ad, Linear linear, MediaFile mediaFile, Integer index,
                             HashMap<TrackingEventReporter.TrackingEventParams, Object> extraArgs, TrackingEventType eventType);
    }

    public interface ImpressionListener {
        void onImpressionEvent(Ad ad, int impressionId, MediaFile mediaFile);
    }

    public interface AdClickListener {
        void onAdClicked(Ad ad, Integer index, MediaFile mediaFile);
    }

    /**
     * The SEQUENCE_ and BUFFET_ variants keep the two ad lists on separate paths, so the same
     * event (PLAY or ERROR) can lead to different actions depending on which list is being served.
     */
    private enum VideoState {
        INIT,
        PLAYING,
        PAUSED,
        SEQUENCE_AD_SELECTED,
        BUFFET_AD_SELECTED,
        SEQUENCE_AD_CHECKED,
        BUFFET_AD_CHECKED,
        PROCESSING
    }

    /**
     * PLAY, PAUSE and STOP come from the public methods, and the actions also issue PLAY and ERROR
     * as follow-up events. FINISH_AD, SKIP_LINEAR and ERROR come from the child listener.
     * PLAY_BUFFET_AD and PLAY_SEQUENCE_AD come only from the selection actions, which use them to
     * hop between the lists.
     */
    private enum VideoEvent {
        PLAY,
        PAUSE,
        SKIP_LINEAR,
        STOP,
        FINISH_AD,
        ERROR,
        PLAY_BUFFET_AD,
        PLAY_SEQUENCE_AD
    }

    private LinearVideoAdPlayer linearVideoAdPlayer;
    private LinearImageAdPlayer linearImageAdPlayer;
    /**
     * The child that play, pause and stop act on. It starts as the video player and is switched
     * only by setVideoAd and setImageAd.
     */
    private ILinearAdPlayer currentLinearAdPlayer;
    private FiniteStateMachine<VideoState, VideoEvent> stateMachine;
    private AdGroup adGroup;
    /**
     * Must be non-null once playback starts, because its size is read throughout. buffetAds may be
     * null, and null counts as empty.
     */
    private List<Ad> sequenceAds;
    private List<Ad> buffetAds;
    /**
     * Index of the next sequence ad to select. It moves on when the check of the selected ad
     * finishes, pass or fail, or when the ad is unsupported, so while an ad plays it points one
     * past it. For example, the first ad is checked at 0, the index becomes 1, and actionPlay
     * reports sequenceAds.get(0).
     */
    private int indexOfCurrentSequenceAd;
    /**
     * Follows the same rule for buffet ads, which are taken in order and each used at most once
     * per setAds call.
     */
    private int indexOfCurrentBuffetAd;
    /**
     * Reset by setAds. It limits onAdPodStarted to one call per ad set.
     */
    private boolean adPodStarted;
    /**
     * The type from the last setAds call, passed to nearly every listener callback.
     */
    private AdType adsType;

    /**
     * Picks the next sequence ad or ends the pod. It first stops the current child, so a finished
     * or skipped ad is halted before another child may be chosen. Once every sequence ad is used,
     * buffet ads are played only if the sequence list was empty; otherwise STOP ends the pod. For
     * example, with sequence [A, B] both done, the index is 2, and STOP follows even if buffet ads
     * remain.
     */
    private FiniteStateMachineAction<VideoState, VideoEvent> actionSelectAd = new FiniteStateMachineAction<VideoState, VideoEvent>() {

        @Override
        public ActionType doAction(final ActionCallback<VideoState, VideoEvent> callback) {
            // Selection changes child view visibility, which Android requires on the main thread,
            // so it runs through the main-looper handler and reports its outcome through the
            // callback.
            RunOnMainThreadHandler smartHandler = new RunOnMainThreadHandler(getContext().getMainLooper());
            smartHandler.runOnMainThread(new SafeRunnable() {

                @Override
                public void safeRun() {
                    currentLinearAdPlayer.stop();
                    if (indexOfCurrentSequenceAd < sequenceAds.size()) {
                        boolean matchFound = chooseLinearPlayerForAd(sequenceAds.get(indexOfCurrentSequenceAd));
                        if (matchFound) {
                            callback.notifyActionFinishedWithNewEvent(VideoEvent.PLAY, VideoState.SEQUENCE_AD_SELECTED);
                        } else {
                            // The unsupported sequence slot is consumed here, and a buffet ad is
                            // offered in its place.
                            indexOfCurrentSequenceAd++;
                            callback.notifyActionFinishedWithNewEvent(VideoEvent.PLAY_BUFFET_AD, VideoState.SEQUENCE_AD_SELECTED);
                        }
                    } else {
                        // With an empty sequence list, this branch is reached again after each
                        // buffet ad finishes, so buffet ads then play one after another until
                        // indexOfCurrentBuffetAd reaches their count.
                        if (sequenceAds.size() == 0 && buffetAds != null && indexOfCurrentBuffetAd < buffetAds.size()) {
                            callback.notifyActionFinishedWithNewEvent(VideoEvent.PLAY_BUFFET_AD, VideoState.SEQUENCE_AD_SELECTED);
                        } else {
                            callback.notifyActionFinishedWithNewEvent(VideoEvent.STOP, VideoState.SEQUENCE_AD_SELECTED);
                        }
                    }
                }
            });
            return ActionType.BREAK;
        }
    };

    /**
     * Checks the selected child's media file URI asynchronously with MediaFileChecker. The
     * sequence index advances whether the check passes or fails, so a failed file is never tried
     * again. A pass leads to actionPlay, and a failure leads to actionSelectBuffetAd to fill the
     * slot.
     */
    private FiniteStateMachineAction<VideoState, VideoEvent> actionCheck = new FiniteStateMachineAction<VideoState, VideoEvent>() {

        @Override
        protected ActionType doAction(final ActionCallback<VideoState, VideoEvent> callback) {
            MediaFileChecker checker = new MediaFileChecker(currentLinearAdPlayer.getSelectedMediaFileUri(), new VideoPlayer.MediaFileCheckListener() {

                @Override
                public void onChecked(boolean valid) {
                    indexOfCurrentSequenceAd++;
                    // The async action finishes in SEQUENCE_AD_CHECKED together with the next
                    // event, which is then handled as a fresh transition. A STOP that came during
                    // the check has abandoned this run, and then neither goes in.
                    if (valid) {
                        LOGGER.d("check for file '" + currentLinearAdPlayer.getSelectedMediaFileUri() + "' passed");
                        callback.notifyActionFinishedWithNewEvent(VideoEvent.PLAY, VideoState.SEQUENCE_AD_CHECKED);
                    } else {
                        LOGGER.d("check for file '" + currentLinearAdPlayer.getSelectedMediaFileUri() + "' failed");
                        callback.notifyActionFinishedWithNewEvent(VideoEvent.ERROR, VideoState.SEQUENCE_AD_CHECKED);
                    }
                }
            });
            checker.startCheck();
            return ActionType.ASYNC;
        }

    };

    /**
     * Does for buffet ads what actionCheck does for sequence ads. A failure goes back to
     * actionSelectBuffetAd, which tries the next buffet ad, until the buffet list runs out and
     * control returns to actionSelectAd.
     */
    private FiniteStateMachineAction<VideoState, VideoEvent> actionCheckBuffetAd = new FiniteStateMachineAction<VideoState, VideoEvent>() {

        @Override
        protected ActionType doAction(final ActionCallback<VideoState, VideoEvent> callback) {
            MediaFileChecker checker = new MediaFileChecker(currentLinearAdPlayer.getSelectedMediaFileUri(), new VideoPlayer.MediaFileCheckListener() {

                @Override
                public void onChecked(boolean valid) {
                    indexOfCurrentBuffetAd++;
                    if (valid) {
                        LOGGER.d("check for file '" + currentLinearAdPlayer.getSelectedMediaFileUri() + "' passed");
                        callback.notifyActionFinishedWithNewEvent(VideoEvent.PLAY, VideoState.BUFFET_AD_CHECKED);
                    } else {
                        LOGGER.d("check for file '" + currentLinearAdPlayer.getSelectedMediaFileUri() + "' failed");
                        callback.notifyActionFinishedWithNewEvent(VideoEvent.ERROR, VideoState.BUFFET_AD_CHECKED);
                    }
                }
            });
            checker.startCheck();
            return ActionType.ASYNC;
        }

    };

    /**
     * Chooses the next buffet ad as a substitute. When no buffet ad is left, it sends
     * PLAY_SEQUENCE_AD, so the pod continues with the next sequence ad and the failed slot stays
     * unfilled. Each round through selection and check advances one of the two indexes, so the
     * fallback never returns to an ad already tried.
     */
    private FiniteStateMachineAction<VideoState, VideoEvent> actionSelectBuffetAd = new FiniteStateMachineAction<VideoState, VideoEvent>() {

        @Override
        public ActionType doAction(final ActionCallback<VideoState, VideoEvent> callback) {
            RunOnMainThreadHandler smartHandler = new RunOnMainThreadHandler(getContext().getMainLooper());
            smartHandler.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    if (buffetAds != null && indexOfCurrentBuffetAd < buffetAds.size()) {
                        boolean matchFound = chooseLinearPlayerForAd(buffetAds.get(indexOfCurrentBuffetAd));
                        if (matchFound) {
                            callback.notifyActionFinishedWithNewEvent(VideoEvent.PLAY, VideoState.BUFFET_AD_SELECTED);
                        } else {
                            // An unsupported buffet ad is passed over by moving the buffet index
                            // on before control returns to actionSelectAd. The sequence index has
                            // already moved on by then.
                            indexOfCurrentBuffetAd++;
                            callback.notifyActionFinishedWithNewEvent(VideoEvent.PLAY_SEQUENCE_AD, VideoState.BUFFET_AD_SELECTED);
                        }
                    } else {
                        callback.notifyActionFinishedWithNewEvent(VideoEvent.PLAY_SEQUENCE_AD, VideoState.BUFFET_AD_SELECTED);
                    }
                }
            });
            return ActionType.BREAK;
        }
    };

    /**
     * Starts the checked sequence ad, then posts the listener calls to the main thread. It reports
     * sequenceAds.get(index - 1) because actionCheck has already advanced the index. The
     * pod-started call goes out once per ad set, ahead of the first progress call.
     */
    private FiniteStateMachineAction<VideoState, VideoEvent> actionPlay = new FiniteStateMachineAction<VideoState, VideoEvent>() {

        @Override
        public ActionType doAction(final ActionCallback<VideoState, VideoEvent> callback) {
            currentLinearAdPlayer.play();
            final RunOnMainThreadHandler handler = new RunOnMainThreadHandler(Looper.getMainLooper());
            handler.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    if (!adPodStarted) {
                        adPodStarted = true;
                        notifyAdPodStarted();
                    }
                    notifyAdPodProgress();
                    notifyLinearAdStarted(adsType, sequenceAds.get(indexOfCurrentSequenceAd - 1));
                }
            });
            return ActionType.SYNC;
        }
    };

    /**
     * Plays a checked buffet ad. It never sends onAdPodStarted, and its progress call reports the
     * sequence index, so a buffet ad shows the number of the slot it fills. For example, if the
     * first of three sequence ads fails its check, the index is 1, and the buffet ad is reported
     * as 1 of 3.
     */
    private FiniteStateMachineAction<VideoState, VideoEvent> actionPlayBuffetAd = new FiniteStateMachineAction<VideoState, VideoEvent>() {

        @Override
        public ActionType doAction(ActionCallback<VideoState, VideoEvent> callback) {
            currentLinearAdPlayer.play();
            final RunOnMainThreadHandler handler = new RunOnMainThreadHandler(Looper.getMainLooper());
            handler.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    notifyLinearAdStarted(adsType, buffetAds.get(indexOfCurrentBuffetAd - 1));
                    notifyAdPodProgress();
                }
            });
            return ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<VideoState, VideoEvent> actionPause = new FiniteStateMachineAction<VideoState, VideoEvent> () {

        @Override
        public ActionType doAction(ActionCallback<VideoState, VideoEvent> callback) {
            currentLinearAdPlayer.pause();
            return ActionType.SYNC;
        }
    };

    /**
     * Resuming from PAUSED calls play on the same child; no selection or check runs again.
     */
    private FiniteStateMachineAction<VideoState, VideoEvent> actionResume = new FiniteStateMachineAction<VideoState, VideoEvent>() {

        @Override
        public ActionType doAction(ActionCallback<VideoState, VideoEvent> callback) {
            currentLinearAdPlayer.play();
            return ActionType.SYNC;
        }
    };

    /**
     * Used for STOP from PLAYING or PAUSED. It halts the child, then sends linear-stopped before
     * pod-stopped, so listeners see the ad close before the pod.
     */
    private FiniteStateMachineAction<VideoState, VideoEvent> actionStopUnfinishedAd = new FiniteStateMachineAction<VideoState, VideoEvent>() {

        @Override
        public ActionType doAction(ActionCallback<VideoState, VideoEvent> callback) {
            LOGGER.d("actionStopUnfinishedAd called");
            currentLinearAdPlayer.stop();
            notifyLinearAdStopped();
            notifyAdPodStopped();
            return ActionType.SYNC;
        }
    };


    /**
     * Used for STOP when no ad is on screen, including the end of the pod decided by
     * actionSelectAd, which has already stopped the child; only the pod-stopped call is sent.
     */
    private FiniteStateMachineAction<VideoState, VideoEvent> actionStop = new FiniteStateMachineAction<VideoState, VideoEvent>() {

        @Override
        public ActionType doAction(ActionCallback<VideoState, VideoEvent> callback) {
            LOGGER.d("actionStop called");
            notifyAdPodStopped();
            return ActionType.SYNC;
        }
    };

    /**
     * Shared by both children, so callbacks from whichever one is active arrive here. Error, skip
     * and completion first notify the linear listeners, then feed ERROR, SKIP_LINEAR or FINISH_AD
     * to the machine. The current state picks the next step: ERROR while PLAYING goes to a buffet
     * substitute, and FINISH_AD goes to the next sequence ad.
     */
    private ILinearAdPlayer.AdLinearPlayerListener internalAdPlayerListener = new ILinearAdPlayer.AdLinearPlayerListener() {

        @Override
        public void onVideoClicked(String clickThroughUrl) {
            for (VideoClickedListener adPodListener : videoClickedListeners) {
                adPodListener.onVideoClicked(clickThroughUrl);
            }
        }

        @Override
        public void onError(Exception error) {
            for (LinearAdPlaybackListener adPodListener : linearListeners) {
                adPodListener.onLinearAdError(adsType);
                adPodListener.onLinearAdStopped(adsType);
            }
            stateMachine.processEvent(VideoEvent.ERROR);
        }

        @Override
        public void onAdSkipped() {
            for (LinearAdPlaybackListener adPodListener : linearListeners) {
                adPodListener.onLinearAdSkipped(adsType);
                adPodListener.onLinearAdStopped(adsType);
            }
            stateMachine.processEvent(VideoEvent.SKIP_LINEAR);
        }

        @Override
        public void onAdCompleted() {
            notifyLinearAdStopped();
            stateMachine.processEvent(VideoEvent.FINISH_AD);
        }

        @Override
        public void onLandingPage(String landingPageUrl) {
            notifyOfLandingPage(landingPageUrl);
        }

        @Override
        public void onAdProgressChanged(int progress, int total) {
            notifyElapsedTimeChanged(progress, total);
        }

    };

    /**
     * CopyOnWriteArrayList lets each notify loop iterate over a snapshot, so a listener added
     * during a callback or from another thread does not disturb an iteration in progress.
     */
    private List<AdPodPlaybackListener> podListeners = new CopyOnWriteArrayList<>();
    private List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private List<LinearAdPlaybackListener> linearListeners = new CopyOnWriteArrayList<>();
    private List<VideoClickedListener> videoClickedListeners = new CopyOnWriteArrayList<>();
    private List<InvalidAdListener> invalidAdListeners = new CopyOnWriteArrayList<>();

    /**
     * The video child starts as the current, visible child. Even after construction, play must
     * wait for setAds or setAdGroup, because the first action reads sequenceAds.
     */
    public AdPlayer(Context context, BaseVideoConfiguration videoConfiguration, DeviceMonitors deviceMonitors) {
        super(context);
        linearVideoAdPlayer = new LinearVideoAdPlayer(context, videoConfiguration, deviceMonitors);
        linearImageAdPlayer = new LinearImageAdPlayer(context, videoConfiguration, deviceMonitors);
        currentLinearAdPlayer = linearVideoAdPlayer;
        RelativeLayout.LayoutParams adPlayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adPlayerParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        addView(linearVideoAdPlayer, adPlayerParams);
        addView(linearImageAdPlayer, adPlayerParams);
        // the image player stays hidden until an image ad is selected
        linearImageAdPlayer.setVisibility(View.INVISIBLE);
        linearImageAdPlayer.setAdPlayerListener(internalAdPlayerListener);
        linearVideoAdPlayer.setAdPlayerListener(internalAdPlayerListener);
        initStateMachine();
    }

    /*
    The state machine drives the playback:
    - an event is sent to the state machine
    - depending on the current state the state machine invokes an action, which may submit the next event
    - OR the next event is submitted in a callback when the current operation finishes
     */
    private void initStateMachine() {
        // The machine starts in INIT. PROCESSING is given as its second state and has its own STOP
        // rule below.
        this.stateMachine = new FiniteStateMachine<>(VideoState.INIT, VideoState.PROCESSING, "[ad]");
        // The normal path for one sequence ad is INIT, then SEQUENCE_AD_SELECTED, then
        // SEQUENCE_AD_CHECKED, then PLAYING, each step on PLAY. After that, FINISH_AD or
        // SKIP_LINEAR starts the next selection.
        this.stateMachine.addRule(VideoState.INIT, VideoEvent.PLAY, VideoState.SEQUENCE_AD_SELECTED, actionSelectAd);
        this.stateMachine.addRule(VideoState.SEQUENCE_AD_SELECTED, VideoEvent.PLAY, VideoState.SEQUENCE_AD_CHECKED, actionCheck);
        this.stateMachine.addRule(VideoState.SEQUENCE_AD_SELECTED, VideoEvent.PLAY_BUFFET_AD, VideoState.BUFFET_AD_SELECTED, actionSelectBuffetAd);
        this.stateMachine.addRule(VideoState.SEQUENCE_AD_SELECTED, VideoEvent.STOP, VideoState.INIT, actionStop);
        // So does STOP while a media file check or an ad selection is still running.
        this.stateMachine.addRule(VideoState.PROCESSING, VideoEvent.STOP, VideoState.INIT, actionStop);
        // The buffet path mirrors the sequence path, and ERROR from either check leads to buffet
        // selection.
        this.stateMachine.addRule(VideoState.BUFFET_AD_SELECTED, VideoEvent.PLAY, VideoState.BUFFET_AD_CHECKED, actionCheckBuffetAd);
        this.stateMachine.addRule(VideoState.BUFFET_AD_SELECTED, VideoEvent.PLAY_SEQUENCE_AD, VideoState.SEQUENCE_AD_SELECTED, actionSelectAd);
        this.stateMachine.addRule(VideoState.SEQUENCE_AD_CHECKED, VideoEvent.PLAY, VideoState.PLAYING, actionPlay);
        this.stateMachine.addRule(VideoState.SEQUENCE_AD_CHECKED, VideoEvent.ERROR, VideoState.BUFFET_AD_SELECTED, actionSelectBuffetAd);
        this.stateMachine.addRule(VideoState.BUFFET_AD_CHECKED, VideoEvent.PLAY, VideoState.PLAYING, actionPlayBuffetAd);
        this.stateMachine.addRule(VideoState.BUFFET_AD_CHECKED, VideoEvent.ERROR, VideoState.BUFFET_AD_SELECTED, actionSelectBuffetAd);
        this.stateMachine.addRule(VideoState.PLAYING, VideoEvent.PAUSE, VideoState.PAUSED, actionPause);
        this.stateMachine.addRule(VideoState.PLAYING, VideoEvent.SKIP_LINEAR, VideoState.SEQUENCE_AD_SELECTED, actionSelectAd);
        this.stateMachine.addRule(VideoState.PLAYING, VideoEvent.FINISH_AD, VideoState.SEQUENCE_AD_SELECTED, actionSelectAd);
        // STOP with an ad on screen uses actionStopUnfinishedAd, so the child is halted and
        // linear-stopped is sent.
        this.stateMachine.addRule(VideoState.PLAYING, VideoEvent.STOP, VideoState.INIT, actionStopUnfinishedAd);
        this.stateMachine.addRule(VideoState.PLAYING, VideoEvent.ERROR, VideoState.BUFFET_AD_SELECTED, actionSelectBuffetAd);
        this.stateMachine.addRule(VideoState.PAUSED, VideoEvent.PLAY, VideoState.PLAYING, actionResume);
        this.stateMachine.addRule(VideoState.PAUSED, VideoEvent.STOP, VideoState.INIT, actionStopUnfinishedAd);
        this.stateMachine.addRule(VideoState.PAUSED, VideoEvent.SKIP_LINEAR, VideoState.SEQUENCE_AD_SELECTED, actionSelectAd);
    }

    /**
     * Both children receive the configuration, whichever one is current.
     */
    public void setVideoConfiguration(BaseVideoConfiguration videoConfiguration) {
        this.linearVideoAdPlayer.setVideoConfiguration(videoConfiguration);
        this.linearImageAdPlayer.setVideoConfiguration(videoConfiguration);
    }

    public void addPodPlaybackListener(AdPodPlaybackListener listener) {
        this.podListeners.add(listener);
    }

    public void addErrorListener(ErrorListener listener) {
        this.errorListeners.add(listener);
    }

    public void addLinearAdPlaybackListener(LinearAdPlaybackListener listener) {
        this.linearListeners.add(listener);
    }

    public void addVideoClickedListener(VideoClickedListener videoClickedListener) {
        videoClickedListeners.add(videoClickedListener);
    }

    /**
     * Makes the video child current and the only visible one. The position passed is
     * indexOfCurrentSequenceAd + 1, because at selection time the check has not yet advanced the
     * index; the first ad of three goes in as 1 of 3.
     */
    private void setVideoAd(Ad ad) {
        currentLinearAdPlayer = linearVideoAdPlayer;
        linearVideoAdPlayer.setVisibility(View.VISIBLE);
        linearImageAdPlayer.setVisibility(View.INVISIBLE);
        linearVideoAdPlayer.setAd(ad, indexOfCurrentSequenceAd + 1, sequenceAds.size());
    }

    /**
     * Does for image ads what setVideoAd does for video ads.
     */
    private void setImageAd(Ad ad) {
        currentLinearAdPlayer = linearImageAdPlayer;
        linearVideoAdPlayer.setVisibility(View.INVISIBLE);
        linearImageAdPlayer.setVisibility(View.VISIBLE);
        linearImageAdPlayer.setAd(ad, indexOfCurrentSequenceAd + 1, sequenceAds.size());
    }

    /**
     * Stores the group for pod listener calls, then unpacks its sequence and buffet lists. adGroup
     * must be non-null, since its id is logged first.
     */
    public void setAdGroup(AdType adsType, AdGroup adGroup) {
        LOGGER.d("adGroup has database id " + adGroup.getId());
        this.adGroup = adGroup;
        setAds(adsType, adGroup.getSequenceAds(), adGroup.getBuffetAds());
    }

    /**
     * Resets both indexes and the pod-started flag, so the next play from INIT starts a new pod at
     * the first sequence ad. It leaves adGroup untouched, so a direct call keeps the group from an
     * earlier setAdGroup, or null.
     */
    public void setAds(AdType adsType, List<Ad> sequenceAds, List<Ad> buffetAds) {
        this.sequenceAds = sequenceAds;
        this.buffetAds = buffetAds;
        indexOfCurrentSequenceAd = 0;
        indexOfCurrentBuffetAd = 0;
        adPodStarted = false;
        this.adsType = adsType;
        int numberOfSequenceAds = sequenceAds.size();
        int numberOfBuffetAds = buffetAds != null ? buffetAds.size() : 0;
        LOGGER.d(String.format("%d sequence ads and %d buffet ads of type %s are now set.",
                numberOfSequenceAds, numberOfBuffetAds, adsType));
    }

    /**
     * Only the video child receives the loading view.
     */
    public void setLoadingView(View loadingView) {
        linearVideoAdPlayer.setLoadingView(loadingView);
    }

    /**
     * Returns the type from the last setAds or setAdGroup call, even after the pod has stopped.
     */
    public AdType getLastRunningAdType() {
        return adsType;
    }

    /**
     * Returns whether a child can play the ad, and if so makes that child current. A playable
     * video media file wins over an image one when the Linear has both. With neither, each linear
     * listener gets error then stopped, invalid-ad listeners get AD_TYPE_NOT_SUPPORTED_ERROR, and
     * the caller advances its index.
     */
    private boolean chooseLinearPlayerForAd(Ad ad) {
        boolean matchFound = true;
        // Only the first creative is looked at, and it must be a Linear. An ad whose creative list
        // is empty, or whose first creative is another type, is reported as not supported.
        List<?> creatives = ad.getInLine().getCreatives();
        Linear linear = !creatives.isEmpty() && creatives.get(0) instanceof Linear ? (Linear) creatives.get(0) : null;
        List<MediaFile> mediaFiles = linear != null ? linear.getMediaFiles() : null;
        boolean hasVideoCreative = linear != null && MediaType.hasVideoPlayableMediaFile(mediaFiles);
        boolean hasImageCreative = linear != null && MediaType.hasMediaFileOfTypeImage(mediaFiles);
        if (hasVideoCreative) {
            setVideoAd(ad);
        } else {
            if (hasImageCreative) {
                setImageAd(ad);
            } else {
                for (LinearAdPlaybackListener adPodListener : linearListeners) {
                    adPodListener.onLinearAdError(adsType);
                    adPodListener.onLinearAdStopped(adsType);
                }
                notifyInvalidAd(ad, VastErrorType.AD_TYPE_NOT_SUPPORTED_ERROR);
                matchFound = false;
            }
        }
        return matchFound;
    }

    /**
     * Hides the player by giving it zero-sized LayoutParams.
     */
    public void hide() {
        RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(0, 0);
        playerLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, TRUE);
        // Only the layout size changes here and visibility stays as it was; show restores the size
        // and sets VISIBLE.
        setLayoutParams(playerLayoutParams);
        invalidate();
    }

    /**
     * Shows the player by restoring full-size, centered LayoutParams and making it visible.
     */
    public void show() {
        RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        playerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        setLayoutParams(playerLayoutParams);
        setVisibility(View.VISIBLE);
        invalidate();
    }

    @Override
    public void stop() {
        // From PLAYING or PAUSED this halts the ad; from a selection state or PROCESSING it ends
        // the pod without halting a child.
        stateMachine.processEvent(VideoEvent.STOP);
    }

    @Override
    public void pause() {
        // PAUSE has a rule only in PLAYING.
        stateMachine.processEvent(VideoEvent.PAUSE);
    }

    @Override
    public void play() {
        // From INIT this starts the pod at the current indexes; from PAUSED it resumes the ad.
        stateMachine.processEvent(VideoEvent.PLAY);
    }

    public void addTrackingListener(AdPlayer.TrackingListener trackingListener) {
        // Registered on both children so events reach it whichever child is current;
        // addImpressionListener and addAdClickListener below do the same.
        linearImageAdPlayer.addTrackingListener(trackingListener);
        linearVideoAdPlayer.addTrackingListener(trackingListener);
    }

    public void addImpressionListener(ImpressionListener impressionListener) {
        linearVideoAdPlayer.addImpressionListener(impressionListener);
        linearImageAdPlayer.addImpressionListener(impressionListener);
    }

    public void addAdClickListener(AdClickListener adClickListener) {
        linearVideoAdPlayer.addAdClickListener(adClickListener);
        linearImageAdPlayer.addAdClickListener(adClickListener);
    }

    public void addInvalidAdListener(InvalidAdListener invalidAdListener) {
        // Stored here for unsupported-ad reports from chooseLinearPlayerForAd, and also given to
        // both children.
        invalidAdListeners.add(invalidAdListener);
        linearVideoAdPlayer.addInvalidAdListener(invalidAdListener);
        linearImageAdPlayer.addInvalidAdListener(invalidAdListener);
    }

    private void notifyAdPodProgress() {
        for (AdPodPlaybackListener adPodPlaybackListener : podListeners) {
            // Sends the sequence index after the check advanced it, so it reads as 1-based; the
            // second of three ads is reported as 2 of 3.
            adPodPlaybackListener.onAdPodProgress(adsType, adGroup, indexOfCurrentSequenceAd, sequenceAds.size());
        }
    }

    private void notifyAdPodStarted() {
        for (AdPodPlaybackListener adPodPlaybackListener : podListeners) {
            // The total counts sequence ads only; buffet ads are not included.
            adPodPlaybackListener.onAdPodStarted(adsType, adGroup, sequenceAds.size());
        }
    }

    private void notifyLinearAdStarted(AdType adType, Ad ad) {
        for (LinearAdPlaybackListener adPodListener : linearListeners) {
            adPodListener.onLinearAdStarted(adType, ad);
        }
    }

    private void notifyLinearAdStopped() {
        for (LinearAdPlaybackListener adPodListener : linearListeners) {
            adPodListener.onLinearAdStopped(adsType);
        }
    }

    private void notifyAdPodStopped() {
        for (AdPodPlaybackListener adPodPlaybackListener : podListeners) {
            adPodPlaybackListener.onAdPodStopped(adsType, adGroup);
        }
    }

    private void notifyElapsedTimeChanged(int currentVideoPosition, int totalVideoDuration) {
        for (LinearAdPlaybackListener adPodListener : linearListeners) {
            adPodListener.onElapsedTimeChanged(adsType, currentVideoPosition, totalVideoDuration);
        }
    }

    private void notifyOfLandingPage(String landingPageUrl) {
        for (VideoClickedListener adPodListener : videoClickedListeners) {
            adPodListener.onLandingPage(landingPageUrl);
        }
    }

    private void notifyInvalidAd(Ad ad, VastErrorType vastErrorType) {
        for (InvalidAdListener invalidAdListener : invalidAdListeners) {
            // Listeners receive the ad's InLine, not the Ad itself, so ad.getInLine() must be
            // non-null.
            invalidAdListener.onInvalidAd(ad.getInLine(), vastErrorType);
        }
    }

}
