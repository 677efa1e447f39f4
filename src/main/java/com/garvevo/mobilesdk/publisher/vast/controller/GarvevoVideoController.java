/*
 * Plays a content video with VAST pre-roll, mid-roll and post-roll ad pods by turning every public
 * call and every player callback into an event for one finite state machine, whose rules are built
 * once in initFSM. A configuration must be set to leave NOT_CONFIGURED, and a URI must be set
 * before playing, because only SET_VIDEO_URI creates the AdProvider. PLAY from IDLE loads the ads,
 * checks for a pre-roll, and then starts either the ad player or the content player. Content
 * callbacks raise MIDROLL, POSTROLL, ERROR or PLAYBACK_COMPLETE, and the end of an ad pod raises
 * PLAYBACK_COMPLETE, which hands the screen back to content. Player swaps are posted to the
 * main-thread handler and keep currentVideo on the visible player, while tracking, impression,
 * click and invalid-ad callbacks go to a VastReportingController and UI events go to the delegate.
 */
package com.garvevo.mobilesdk.publisher.vast.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineEventsReporter;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachine;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachineAction;
import com.garvevo.mobilesdk.publisher.statemachine.FiniteStateMachineListener;
import com.garvevo.mobilesdk.publisher.threading.RunOnMainThreadHandler;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.utils.UserAgentProvider;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.AdGroup;
import com.garvevo.mobilesdk.publisher.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.player.AdPlayer;
import com.garvevo.mobilesdk.publisher.vast.player.ContentPlayer;
import com.garvevo.mobilesdk.publisher.vast.player.ContentPlayerListener;
import com.garvevo.mobilesdk.publisher.vast.player.IMediaPlayer;
import com.garvevo.mobilesdk.publisher.vast.player.VideoCacheCleaner;
import com.garvevo.mobilesdk.publisher.vast.provider.AdProvider;
import com.garvevo.mobilesdk.publisher.vast.provider.AdProviderFactory;
import com.garvevo.mobilesdk.publisher.vast.reporting.InvalidAdListener;
import com.garvevo.mobilesdk.publisher.vast.reporting.TrackingEventReporter;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastErrorType;
import com.garvevo.mobilesdk.publisher.vast.reporting.VastReportingController;

import java.util.HashMap;
import java.util.List;

/**
 * Implements MediaControllerListener, so play, pause and stop from a media controller arrive here
 * as state-machine events and are not sent to the players directly.
 */
public class GarvevoVideoController implements MediaControllerListener {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoVideoController.class);

    private GarvevoVideoControllerCallback garvevoVideoViewDelegate;
    private ContentPlayer contentPlayer;
    private AdPlayer adPlayer;
    private RunOnMainThreadHandler uiThreadHandler;
    /**
     * Read by actionPrepare when ads are loaded, so the value stored most recently is the one
     * used.
     */
    private BaseVideoConfiguration configuration;
    /**
     * Read only inside actionSetVideoURI, which is why setVideoURI stores it before it fires the
     * event.
     */
    private String contentVideoURI;
    /**
     * Created only by actionSetVideoURI, so PLAY and any content-player callback that queries it
     * depend on setVideoURI having been called first. A new URI replaces the provider, and ads
     * loaded by the earlier provider can no longer be reached from here.
     */
    private AdProvider adProvider;
    /**
     * Tracks which player is on screen. It starts as the content player and is reassigned only
     * inside the two switch methods.
     */
    private IMediaPlayer currentVideo;
    private FiniteStateMachine<GarvevoVideoControllerState, GarvevoVideoControllerEvent> stateMachine;
    private DeviceMonitors deviceMonitors;
    private VastReportingController reportingController;

    /**
     * Action that switches back to the content player without starting it.
     */
    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> errorRunnable = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        // Runs only on the PLAYING_CONTENT + ERROR rule, ahead of actionStopContentPlayer. Passing
        // false brings the content view back without restarting a player that is stopped straight
        // afterwards.
        @Override
        public ActionType doAction(final ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            switchToContent(false);
            return ActionType.SYNC;
        }
    };

    /**
     * Action for setting the video uri to the content player.
     */
    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionSetVideoURI = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            // Runs for SET_VIDEO_URI in NOT_CONFIGURED and in IDLE. Each call builds a fresh
            // provider and gives it its own invalid-ad listener, so invalid ads found while
            // loading are reported as errors in the same way as those the ad player reports.
            contentPlayer.setVideoURI(contentVideoURI);
            adProvider = AdProviderFactory.forPlayback(adPlayer.getContext(), deviceMonitors);
            adProvider.addInvalidAdListener(createInvalidAdListener());
            return ActionType.SYNC;
        }
    };

    /**
     * Action which decides whether a pre roll or the content is played first.
     */
    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionPrePlay = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            // Chooses the next event but leaves the state at PRE_PLAYING. PREROLL then runs
            // actionPlayPreroll into PLAYING_AD, and PLAY runs actionPlayContent into
            // PLAYING_CONTENT; returning BREAK marks that a new event was raised in place of an
            // ordinary finish.
            if (adProvider.hasLinearAd(AdType.PRE_ROLL)) {
                LOGGER.d("Has PREROLL");
                callback.notifyActionFinishedWithNewEvent(GarvevoVideoControllerEvent.PREROLL, GarvevoVideoControllerState.PRE_PLAYING);
            } else {
                LOGGER.d("No PREROLL");
                callback.notifyActionFinishedWithNewEvent(GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PRE_PLAYING);
            }
            return ActionType.BREAK;
        }
    };

    /**
     * Action which handles the PREPARE event.
     */
    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionPrepare = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            // Ad loading finishes later, so the action completes from inside whichever provider
            // callback fires.
            adProvider.loadAds(configuration, new AdProvider.VastAdProviderCallback() {
                @Override
                public void onError(Exception exception) {
                    LOGGER.e("Failed to load ads.", exception);
                    // The delegate is told the player is prepared even when no ads could be
                    // loaded, so the host still gets onPrepared.
                    garvevoVideoViewDelegate.onPrepared();
                    // The ERROR event in PREPARED matches the PREPARED + ERROR rule, which runs
                    // actionPrePlay, so playback carries on through the pre-roll check even though
                    // loading failed.
                    callback.notifyActionFinishedWithNewEvent(GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.PREPARED);
                }

                @Override
                public void onAdsFetched() {
                    // Non-linear ads are handed to the content player here, before any playback
                    // starts.
                    contentPlayer.setNonLinearAds(adProvider.getNonLinearAds());
                    //	In case there is a mid roll set the start time to video player
                    if (adProvider.hasLinearAd(AdType.MID_ROLL)) {
                        List<Ad> adList = adProvider.getAllAds(AdType.MID_ROLL);
                        GarvevoExtension garvevoExtension = adList.get(0).getInLine().getGarvevoExtension();
                        // Only the first mid-roll ad's extension sets the time. Example: if that
                        // ad has no Garvevo extension, the content player is given -1; otherwise
                        // it gets the extension's mid-roll start time.
                        contentPlayer.setMidrollStartTime(garvevoExtension == null ? -1 : garvevoExtension.getMidRollStartTime());
                    }
                    // Finishing before onPrepared lets a chained action, such as actionPrePlay in
                    // the IDLE + PLAY rule, run before the delegate hears about the prepared
                    // state.
                    callback.notifyActionFinished();
                    garvevoVideoViewDelegate.onPrepared();
                }
            });
            return ActionType.ASYNC;
        }
    };

    /**
     * Action which runs when the ads of a pod have finished playing or failed.
     */
    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionAdFinished = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            FiniteStateMachineAction.ActionType actionType;
            // Uses the ad player's last running ad type to decide whether the content has already
            // ended.
            boolean wasLastAdPlayed = AdType.POST_ROLL.equals(adPlayer.getLastRunningAdType());
            if (wasLastAdPlayed) {
                // After a post-roll the content has finished, so its view is shown again but not
                // started.
                switchToContent(false);
                LOGGER.v("The last ad was finished. Will not switch to content player.");
                // Trace: a post-roll pod ends, the machine sees PLAYBACK_COMPLETE in
                // PLAYING_CONTENT, and that rule moves it to IDLE. After a pre-roll or mid-roll,
                // the else branch resumes the content, and the state stays PLAYING_CONTENT.
                callback.notifyActionFinishedWithNewEvent(GarvevoVideoControllerEvent.PLAYBACK_COMPLETE, GarvevoVideoControllerState.PLAYING_CONTENT);
                actionType = ActionType.BREAK;
            } else {
                switchToContent(true);
                LOGGER.v("Ad was finished, will switch to content player.");
                actionType = ActionType.SYNC;
            }
            return actionType;
        }
    };

    /**
     * Follows actionAdFinished on both the PLAYBACK_COMPLETE and the ERROR rules out of
     * PLAYING_AD, and only completes the chain.
     */
    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionNotifyAdConsumed = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        protected ActionType doAction(FiniteStateMachineAction.ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            // Intentionally does nothing.
            return ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionPlayPostroll = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(FiniteStateMachineAction.ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            // Uses the first non-null source: an ad group if there is one, otherwise the sequence
            // and buffet lists. The same steps for mid-roll and pre-roll differ only in the AdType
            // passed.
            AdGroup adGroup = adProvider.getAndRemoveAdGroupForAdType(AdType.POST_ROLL);
            List<Ad> sequenceAds = adProvider.getAndRemoveSequenceAds(AdType.POST_ROLL);
            List<Ad> buffetAds = adProvider.getAndRemoveBuffetAds(AdType.POST_ROLL);
            playAds(AdType.POST_ROLL, adGroup, sequenceAds, buffetAds);
            return ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionPlayMidroll = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(FiniteStateMachineAction.ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            AdGroup adGroup = adProvider.getAndRemoveAdGroupForAdType(AdType.MID_ROLL);
            List<Ad> sequenceAds = adProvider.getAndRemoveSequenceAds(AdType.MID_ROLL);
            List<Ad> buffetAds = adProvider.getAndRemoveBuffetAds(AdType.MID_ROLL);
            playAds(AdType.MID_ROLL, adGroup, sequenceAds, buffetAds);
            return ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionPlayPreroll = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(FiniteStateMachineAction.ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            AdGroup adGroup = adProvider.getAndRemoveAdGroupForAdType(AdType.PRE_ROLL);
            List<Ad> sequenceAds = adProvider.getAndRemoveSequenceAds(AdType.PRE_ROLL);
            List<Ad> buffetAds = adProvider.getAndRemoveBuffetAds(AdType.PRE_ROLL);
            playAds(AdType.PRE_ROLL, adGroup, sequenceAds, buffetAds);
            return ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionPlayContent = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final FiniteStateMachineAction.ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            // Player calls are made on the main thread. When runOnMainThread reports true, the
            // action returns ASYNC and is completed by the runnable's notifyActionFinished;
            // otherwise it returns SYNC. The pause, stop and ad-play actions below use the same
            // pattern.
            final boolean wasThreadChanged = uiThreadHandler.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    contentPlayer.play();
                    callback.notifyActionFinished();
                }
            });
            return wasThreadChanged ? ActionType.ASYNC : ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> startAdPlayerRunnable = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final FiniteStateMachineAction.ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            final boolean wasThreadChanged = uiThreadHandler.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    adPlayer.play();
                    callback.notifyActionFinished();
                }
            });
            return wasThreadChanged ? ActionType.ASYNC : ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionPauseContentPlayer = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final FiniteStateMachineAction.ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            final boolean wasThreadChanged = uiThreadHandler.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    contentPlayer.pause();
                    callback.notifyActionFinished();
                }
            });
            return wasThreadChanged ? ActionType.ASYNC : ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionPauseAd = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final FiniteStateMachineAction.ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            final boolean wasThreadChanged = uiThreadHandler.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    adPlayer.pause();
                    callback.notifyActionFinished();
                }
            });
            return wasThreadChanged ? ActionType.ASYNC : ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionStopAdPlayer = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            final boolean wasThreadChanged = uiThreadHandler.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // The ad player is stopped here and again inside the posted switchToContent.
                    // The content view is brought back without playing, and the STOP rules then
                    // run actionStopContentPlayer after this action.
                    adPlayer.stop();
                    switchToContent(false);
                    callback.notifyActionFinished();
                }
            });
            return wasThreadChanged ? ActionType.ASYNC : ActionType.SYNC;
        }
    };

    private FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent> actionStopContentPlayer = new FiniteStateMachineAction<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
        @Override
        public ActionType doAction(final ActionCallback<GarvevoVideoControllerState, GarvevoVideoControllerEvent> callback) {
            final boolean wasThreadChanged = uiThreadHandler.runOnMainThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    contentPlayer.stop();
                    callback.notifyActionFinished();
                }
            });
            return wasThreadChanged ? ActionType.ASYNC : ActionType.SYNC;
        }
    };

    public GarvevoVideoController(Context context, GarvevoVideoControllerCallback garvevoVideoViewDelegate,
                                 AdPlayer adPlayer, ContentPlayer contentPlayer) {
        this.garvevoVideoViewDelegate = garvevoVideoViewDelegate;
        this.adPlayer = adPlayer;
        this.contentPlayer = contentPlayer;
        // Player and state-machine work is sent to the main thread through this handler, which is
        // bound to the context's main looper.
        this.uiThreadHandler = new RunOnMainThreadHandler(context.getMainLooper());
        UserAgentProvider.init(context);
        this.deviceMonitors = new DeviceMonitors(context);
        // The state machine is built before the player listeners are registered, because those
        // listeners send events to it. The reporting controller is assigned last, so it must exist
        // before any tracking, impression, click or invalid-ad callback fires.
        initFSM();
        initPlayers(context);
        PersistenceClient.connect(context);
        OfflineEventsReporter.init(context);
        // The offline tracking service is given the network monitor from the DeviceMonitors
        // created above, and the same monitors are later handed to each AdProvider.
        OfflineTrackingService offlineTrackingService = new OfflineTrackingService(deviceMonitors.getNetworkMonitor());
        this.reportingController = new VastReportingController(offlineTrackingService);
    }

    private void initPlayers(Context context) {
        contentPlayer.setContentPlayerListener(createContentVideoListener());
        // The content player starts out as the visible player, which matches the ad player being
        // made invisible below.
        currentVideo = contentPlayer;

        adPlayer.addAdClickListener(createAdClickListener());
        adPlayer.addVideoClickedListener(createAdVideoListener());
        adPlayer.addPodPlaybackListener(createAdPodPlaybackListener());
        adPlayer.addErrorListener(createErrorListener());
        adPlayer.addLinearAdPlaybackListener(createLinearListener());
        // A second pod-playback listener, so each pod stop reaches both the controller's listener
        // and the cache cleaner.
        adPlayer.addPodPlaybackListener(new VideoCacheCleaner(context));
        adPlayer.addTrackingListener(createTrackingListener());
        adPlayer.addImpressionListener(createImpressionListener());
        adPlayer.addInvalidAdListener(createInvalidAdListener());

        // The ad player stays hidden until switchToAdPlayer shows it.
        adPlayer.setVisibility(View.INVISIBLE);
    }

    public void resetOverlays(Controller.Dimensions newDimensions) {
        // Only the content player's overlays are repositioned; the state machine is not involved.
        contentPlayer.resetOverlayPositions(newDimensions);
    }

    private void initFSM() {
        if (stateMachine == null) {
            //  init state machine
            stateMachine = new FiniteStateMachine<GarvevoVideoControllerState, GarvevoVideoControllerEvent>(GarvevoVideoControllerState.NOT_CONFIGURED, GarvevoVideoControllerState.PROCESSING, "[ctr]");
            stateMachine.setCallback(new FiniteStateMachineListener<GarvevoVideoControllerState, GarvevoVideoControllerEvent>() {
                @Override
                public void onStateChanged(GarvevoVideoControllerState oldState, GarvevoVideoControllerState newState, GarvevoVideoControllerEvent event) {
                    LOGGER.d("stateMachine.onStateChanged - from: " + oldState + " to: " + newState + (event == null ? "" : " via: " + event));
                }

                @Override
                public void onNoRuleForEvent(GarvevoVideoControllerState state, GarvevoVideoControllerEvent event, String action) {
                    LOGGER.d("stateMachine.onNoRuleForEvent - for: " + state + " when: " + event);
                }
            });
            // Any event without a matching rule below is only logged by onNoRuleForEvent. For
            // example, PAUSE in IDLE does nothing, and SET_CONFIGURATION after the first one only
            // updates the stored field.
            stateMachine.addRule(GarvevoVideoControllerState.NOT_CONFIGURED, GarvevoVideoControllerEvent.SET_CONFIGURATION, GarvevoVideoControllerState.IDLE);
            stateMachine.addRule(GarvevoVideoControllerState.NOT_CONFIGURED, GarvevoVideoControllerEvent.SET_VIDEO_URI, GarvevoVideoControllerState.NOT_CONFIGURED, actionSetVideoURI);
            stateMachine.addRule(GarvevoVideoControllerState.IDLE, GarvevoVideoControllerEvent.PREPARE, GarvevoVideoControllerState.PREPARED, actionPrepare);
            // PLAY straight from IDLE runs the prepare step and the pre-roll check in one rule, so
            // calling prepare first is not required.
            stateMachine.addRule(GarvevoVideoControllerState.IDLE, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PRE_PLAYING, actionPrepare, actionPrePlay);
            stateMachine.addRule(GarvevoVideoControllerState.IDLE, GarvevoVideoControllerEvent.SET_VIDEO_URI, GarvevoVideoControllerState.IDLE, actionSetVideoURI);
            stateMachine.addRule(GarvevoVideoControllerState.PREPARED, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PRE_PLAYING, actionPrePlay);
            // This is the path taken after ads fail to load: actionPrepare raises ERROR with the
            // state set to PREPARED.
            stateMachine.addRule(GarvevoVideoControllerState.PREPARED, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.PRE_PLAYING, actionPrePlay);
            stateMachine.addRule(GarvevoVideoControllerState.PRE_PLAYING, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PLAYING_CONTENT, actionPlayContent);
            stateMachine.addRule(GarvevoVideoControllerState.PRE_PLAYING, GarvevoVideoControllerEvent.PREROLL, GarvevoVideoControllerState.PLAYING_AD, actionPlayPreroll);
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.PLAYBACK_COMPLETE, GarvevoVideoControllerState.PLAYING_CONTENT, actionAdFinished, actionNotifyAdConsumed);
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.PAUSE, GarvevoVideoControllerState.PAUSED_AD, actionPauseAd);
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.PLAYING_CONTENT, actionAdFinished, actionNotifyAdConsumed);
            // STOP during an ad, playing or paused, stops the ad player before the content player
            // and ends in IDLE.
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.STOP, GarvevoVideoControllerState.IDLE, actionStopAdPlayer, actionStopContentPlayer);
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.PLAYBACK_COMPLETE, GarvevoVideoControllerState.IDLE);
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.PAUSE, GarvevoVideoControllerState.PAUSED_CONTENT, actionPauseContentPlayer);
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.STOP, GarvevoVideoControllerState.IDLE, actionStopContentPlayer);
            // The content is paused before the mid-roll pod is handed to the ad player; the
            // post-roll rule below uses the same order.
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.MIDROLL, GarvevoVideoControllerState.PLAYING_AD, actionPauseContentPlayer, actionPlayMidroll);
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.POSTROLL, GarvevoVideoControllerState.PLAYING_AD, actionPauseContentPlayer, actionPlayPostroll);
            // A content error ends in IDLE; errorRunnable restores the content view, and then the
            // content player is stopped.
            stateMachine.addRule(GarvevoVideoControllerState.PLAYING_CONTENT, GarvevoVideoControllerEvent.ERROR, GarvevoVideoControllerState.IDLE, errorRunnable, actionStopContentPlayer);
            stateMachine.addRule(GarvevoVideoControllerState.PAUSED_CONTENT, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PLAYING_CONTENT, actionPlayContent);
            stateMachine.addRule(GarvevoVideoControllerState.PAUSED_CONTENT, GarvevoVideoControllerEvent.STOP, GarvevoVideoControllerState.IDLE, actionStopContentPlayer);
            stateMachine.addRule(GarvevoVideoControllerState.PAUSED_AD, GarvevoVideoControllerEvent.PLAY, GarvevoVideoControllerState.PLAYING_AD, startAdPlayerRunnable);
            stateMachine.addRule(GarvevoVideoControllerState.PAUSED_AD, GarvevoVideoControllerEvent.STOP, GarvevoVideoControllerState.IDLE, actionStopAdPlayer, actionStopContentPlayer);
        }
    }

    private void playAds(final AdType adType, final AdGroup adGroup, List<Ad> sequenceAds, List<Ad> buffetAds) {
        // Order of precedence: a non-null group wins, then a non-empty sequence list with the
        // buffet list as its fallback, and then buffet ads alone. Example: group null, sequence
        // empty, buffet holding two ads gives switchToAdPlayer(type, null, buffet, null).
        if (adGroup != null) {
            switchToAdPlayer(adType, adGroup, adGroup.getBuffetAds(), null);
        } else if (sequenceAds != null && !sequenceAds.isEmpty()) {
            switchToAdPlayer(adType, null, sequenceAds, buffetAds);
        } else {
            switchToAdPlayer(adType, null, buffetAds, null);
        }
    }

    private void switchToContent(final boolean startPlayer) {
        // The swap is posted to the main-thread handler rather than run inline. The ad player is
        // stopped and hidden before the content view is shown, and currentVideo is updated at the
        // same time.
        uiThreadHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                adPlayer.stop();
                adPlayer.hide();
                currentVideo = contentPlayer;
                contentPlayer.show();
                if (startPlayer) {
                    contentPlayer.play();
                }
            }
        });
    }

    private void switchToAdPlayer(final AdType adType, final AdGroup adGroup, final List<Ad> sequenceAds, final List<Ad> buffetAds) {
        uiThreadHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                // Content is paused and hidden before the ad player is loaded and started. When
                // the group is non-null, only the group is given to the ad player and the lists
                // are ignored.
                contentPlayer.pause();
                contentPlayer.hide();
                if (adGroup != null) {
                    adPlayer.setAdGroup(adType, adGroup);
                } else {
                    adPlayer.setAds(adType, sequenceAds, buffetAds);
                }

                adPlayer.show();
                adPlayer.play();
                currentVideo = adPlayer;
            }
        });
    }

    private AdPlayer.VideoClickedListener createAdVideoListener() {
        return new AdPlayer.VideoClickedListener() {

            @Override
            public void onVideoClicked(String clickThroughURL) {
                garvevoVideoViewDelegate.launchBrowser(clickThroughURL);
            }

            @Override
            public void onLandingPage(String landingPageURL) {
                garvevoVideoViewDelegate.launchBrowser(landingPageURL);
            }
        };
    }

    private AdPlayer.AdPodPlaybackListener createAdPodPlaybackListener() {
        return new AdPlayer.AdPodPlaybackListener() {
            @Override
            public void onAdPodStarted(AdType adType, AdGroup adGroup, int podDuration) {
                garvevoVideoViewDelegate.onAdPodStarted(adType, podDuration);
            }

            @Override
            public void onAdPodStopped(AdType adType, AdGroup adGroup) {
                LOGGER.d("PLAYBACK_COMPLETE onAdPodStopped");
                // The state machine sees the pod end before the delegate does; in PLAYING_AD this
                // leads to actionAdFinished.
                stateMachine.processEvent(GarvevoVideoControllerEvent.PLAYBACK_COMPLETE);
                garvevoVideoViewDelegate.onAdPodStopped(adType);
            }

            @Override
            public void onAdPodProgress(AdType adType, AdGroup adGroup, int adWeight, int totalPodWeight) {
                garvevoVideoViewDelegate.onAdPodProgress(adType, adWeight, totalPodWeight);
            }
        };
    }

    private AdPlayer.ErrorListener createErrorListener() {
        return new AdPlayer.ErrorListener() {
        };
    }

    private AdPlayer.LinearAdPlaybackListener createLinearListener() {
        return new AdPlayer.LinearAdPlaybackListener() {

            @Override
            public void onLinearAdSkipped(AdType adType) {
                garvevoVideoViewDelegate.onLinearSkipped(adType);
            }

            @Override
            public void onLinearAdStarted(AdType adType, Ad currentAd) {
                garvevoVideoViewDelegate.onAdStarted(currentAd, adType);
            }

            @Override
            public void onLinearAdStopped(AdType adType) {
                garvevoVideoViewDelegate.onAdStopped(adType);
            }

            @Override
            public void onLinearAdError(AdType adType) {
                garvevoVideoViewDelegate.onAdError(adType);
            }

            @Override
            public void onElapsedTimeChanged(AdType adType, int currentProgress, int duration) {
                garvevoVideoViewDelegate.onAdProgressChanged(adType, currentProgress, duration);
            }
        };
    }

    private ContentPlayerListener createContentVideoListener() {
        return new ContentPlayerListener() {
            @Override
            public void onError(Exception e) {
                LOGGER.e("Content player stopped with error.", e);
                // Guards against an error reported while the state machine is not yet built.
                if (stateMachine != null) {
                    stateMachine.processEvent(GarvevoVideoControllerEvent.ERROR);
                }
            }

            @Override
            public void onPlaybackChanged(boolean isPlaying) {

            }

            @Override
            public void onOverlayClicked(Ad ad) {
                // Only the first creative and its first NonLinear are used. The cast fails if the
                // first creative is not a NonLinearAds.
                NonLinearAds nonLinearAds = (NonLinearAds) ad.getInLine().getCreatives().get(0);
                NonLinear nonLinear = nonLinearAds.getNonLinears().get(0);
                garvevoVideoViewDelegate.launchBrowser(nonLinear.getNonLinearClickThrough());
            }

            @Override
            public void onOverlayFailed(Ad ad) {

            }

            @Override
            public void onVideoFinished(boolean stoppedByUser) {
                // A finish caused by the user stopping playback raises no event. A natural end
                // goes to the post-roll, if there is one, or else completes playback, taking
                // PLAYING_CONTENT to IDLE.
                if (!stoppedByUser) {
                    //	When the video is finished completely check to see if we have post roll and play it
                    if (adProvider.hasLinearAd(AdType.POST_ROLL)) {
                        LOGGER.d("Has POSTROLL");
                        stateMachine.processEvent(GarvevoVideoControllerEvent.POSTROLL);
                    } else {
                        stateMachine.processEvent(GarvevoVideoControllerEvent.PLAYBACK_COMPLETE);
                        LOGGER.d("No POSTROLL");
                    }
                }
            }

            @Override
            public void onMidrollStartTimeReached() {
                // MIDROLL is raised only when the provider still has a linear mid-roll ad, so
                // reaching the start time with none only logs.
                if (adProvider.hasLinearAd(AdType.MID_ROLL)) {
                    LOGGER.d("Has MIDROLL");
                    stateMachine.processEvent(GarvevoVideoControllerEvent.MIDROLL);
                } else {
                    LOGGER.d("No MIDROLL");
                }
            }
        };
    }

    private AdPlayer.TrackingListener createTrackingListener() {
        return new AdPlayer.TrackingListener() {
            @Override
            public void onTrackingEvent(Ad ad,
                                        Linear linear, MediaFile mediaFile,
                                        Integer progress,
                                        HashMap<TrackingEventReporter.TrackingEventParams, Object> customTrackingEventParams,
                                        TrackingEventType trackingEventType) {
                // Tracking events from the ad player are passed to the reporting controller
                // unchanged; impressions, invalid ads and clicks below are forwarded the same way.
                reportingController.reportTrackingEvent(ad, linear, mediaFile, progress, customTrackingEventParams, trackingEventType);
            }
        };
    }

    private AdPlayer.ImpressionListener createImpressionListener() {
        return new AdPlayer.ImpressionListener() {
            @Override
            public void onImpressionEvent(Ad ad, int offset, MediaFile mediaFile) {
                reportingController.reportImpression(ad, offset, mediaFile);
            }
        };
    }

    private InvalidAdListener createInvalidAdListener() {
        return new InvalidAdListener() {
            @Override
            public void onInvalidAd(VastResponse vastResponse, VastErrorType error) {
                reportingController.reportError(vastResponse, error);
            }

            @Override
            public void onInvalidAd(InLine inLine, VastErrorType error) {
                reportingController.reportError(inLine, error);
            }

            @Override
            public void onInvalidAd(InLine inLine, VastErrorType error, Integer progress, MediaFile mediaFile) {
                reportingController.reportError(inLine, error, progress, mediaFile);
            }
        };
    }

    private AdPlayer.AdClickListener createAdClickListener() {
        return new AdPlayer.AdClickListener() {
            @Override
            public void onAdClicked(Ad ad, Integer progress, MediaFile mediaFile) {
                reportingController.reportClick(ad, progress, mediaFile);
            }
        };
    }

    public void setVideoURI(String videoURI) {
        this.contentVideoURI = videoURI;
        // Acts only in NOT_CONFIGURED or IDLE. In other states the event has no rule, so only the
        // stored URI changes.
        stateMachine.processEvent(GarvevoVideoControllerEvent.SET_VIDEO_URI);
    }

    @Override
    public void play() {
        // What PLAY does depends on the state: from IDLE it loads ads, from PREPARED it checks for
        // a pre-roll, and from either paused state it resumes that player.
        stateMachine.processEvent(GarvevoVideoControllerEvent.PLAY);
    }

    @Override
    public void pause() {
        stateMachine.processEvent(GarvevoVideoControllerEvent.PAUSE);
    }

    @Override
    public void stop() {
        stateMachine.processEvent(GarvevoVideoControllerEvent.STOP);
    }

    public void setVideoConfiguration(BaseVideoConfiguration config) {
        // The configuration is stored before the event, so the transition out of NOT_CONFIGURED
        // and any later prepare step both see it.
        this.configuration = config;
        stateMachine.processEvent(GarvevoVideoControllerEvent.SET_CONFIGURATION);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        // These media-player listeners are attached to the content player only; the ad player
        // never receives them.
        contentPlayer.setOnPreparedListener(onPreparedListener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        contentPlayer.setOnCompletionListener(onCompletionListener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        contentPlayer.setOnErrorListener(onErrorListener);
    }

    /**
     * The states the machine moves between, starting at NOT_CONFIGURED.
     */
    private enum GarvevoVideoControllerState {
        NOT_CONFIGURED, IDLE, PLAYING_AD, PLAYING_CONTENT, PAUSED_AD, PAUSED_CONTENT,
        PREPARED, PRE_PLAYING, PROCESSING
    }

    /**
     * Events that come from public calls, from player callbacks, or that actions raise themselves,
     * such as PREROLL and ERROR.
     */
    private enum GarvevoVideoControllerEvent {
        SET_CONFIGURATION, SET_VIDEO_URI, PLAY, PAUSE, STOP, ERROR, PLAYBACK_COMPLETE,
        PREPARE, PREROLL, MIDROLL, POSTROLL
    }

}
