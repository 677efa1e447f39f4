/*
 * Runs the banner refresh cycle on top of AdController. When an ad is displayed or kept, it starts
 * a one-shot AdTimer for the current ad's refresh interval. When that timer fires, the state
 * machine gets LOAD, or AUTO_HIDE if the configuration asks to hide after the interval. pause
 * saves the time left and cancels the timer, and resume restarts it with that remainder.
 * refreshTimer, refreshDueAt and pausedRefreshLeft are guarded by the object's lock. Callbacks to
 * the app are posted to the main looper, except the resize question, which is answered at once.
 */
package com.garvevo.mobilesdk.publisher.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.GarvevoViewCallback;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;

/**
 * Controller of a banner: after an ad is shown it waits the ad's refresh interval and then loads
 * the next one (or hides the banner when hide-after-refresh is set). Pausing stops the wait and
 * resuming goes on with the time that was left. The app's {@link GarvevoViewCallback} is told on
 * the main thread.
 */
public class BannerAdController extends AdController {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(BannerAdController.class);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The pending refresh, or null when none is scheduled. It is nulled when it fires, on pause
     * and on destroy, so a non-null value means a refresh is still waiting.
     */
    private AdTimer refreshTimer;

    /** When the pending refresh is due, in uptime milliseconds. */
    private long refreshDueAt;

    /** The time left of a refresh stopped by pause, or null. */
    private Long pausedRefreshLeft;

    public BannerAdController(Context context, BaseAdConfiguration configuration, DeviceMonitors monitors) {
        super(context, configuration, monitors);
    }

    /**
     * Each displayed ad restarts the countdown from its own full interval and replaces any refresh
     * that is still pending.
     */
    @Override
    protected void onAdSuccessfullyDisplayed() {
        startRefreshTimer(getRefreshInterval(currentAd));
    }

    @Override
    protected void keep() {
        // The new ad is dropped and the current one stays for another interval.
        startRefreshTimer(getRefreshInterval(currentAd));
    }

    /**
     * Does nothing when no refresh is pending, so a second pause keeps the remainder saved by the
     * first one.
     */
    @Override
    protected synchronized void pause() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
            // The value is clamped at zero: if the due time has passed but the timer has not fired
            // yet, resume fires at once. Example: due at 100000 ms uptime and paused at 70000
            // gives 30000 ms left.
            pausedRefreshLeft = Math.max(0, refreshDueAt - SystemClock.uptimeMillis());
            LOGGER.d("Refresh paused, " + pausedRefreshLeft + " ms left.");
        }
    }

    @Override
    protected synchronized void resume() {
        // Only a paused refresh is restarted. A resume without a pause, a second resume, or a
        // resume after a new timer has started does nothing.
        if (pausedRefreshLeft != null && refreshTimer == null) {
            long left = pausedRefreshLeft;
            pausedRefreshLeft = null;
            startRefreshTimer(left);
        }
    }

    /**
     * Also forgets a paused remainder, so a later resume cannot restart the refresh.
     */
    @Override
    protected synchronized void destroyController() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        pausedRefreshLeft = null;
    }

    /**
     * The pending timer is cancelled first so that only one refresh is ever waiting. The saved
     * pause remainder is dropped because this new timer replaces it.
     */
    private synchronized void startRefreshTimer(long delay) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        pausedRefreshLeft = null;
        // The event is chosen when the timer starts, so a later change to the hide setting only
        // affects timers started after that change.
        final AdFSM.AdEvent event = adConfiguration != null && adConfiguration.isHideAfterRefreshIntervalEnabled()
                ? AdFSM.AdEvent.AUTO_HIDE : AdFSM.AdEvent.LOAD;
        // Uses uptime, the same clock as the Handler delay, so pause can work out the remainder
        // from it.
        refreshDueAt = SystemClock.uptimeMillis() + delay;
        refreshTimer = new AdTimer(delay, new AdTimer.OnTimeUpListener() {
            @Override
            public void onTimeUp() {
                // Cleared under the lock so that a later pause finds no pending timer to save. The
                // state machine then runs without this object's lock held.
                synchronized (BannerAdController.this) {
                    refreshTimer = null;
                }
                adFSM.processEvent(event);
            }
        });
        refreshTimer.run();
    }

    /** Runs the notification on the main thread when a callback is set. */
    private void notifyOnMainThread(final CallbackCall call) {
        // The callback is read when the notification is raised, not when it runs. With no
        // container or no callback, nothing is posted and the notification is dropped.
        final GarvevoViewCallback callback = container != null ? container.getGarvevoViewCallback() : null;
        if (callback != null) {
            mainHandler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    call.on(callback);
                }
            });
        }
    }

    private interface CallbackCall {
        void on(GarvevoViewCallback callback);
    }

    @Override
    protected void notifyFailure(final ErrorCause errorCause, final Ad ad) {
        notifyOnMainThread(new CallbackCall() {
            public void on(GarvevoViewCallback callback) {
                notifyFailureAndCheckForSignals(errorCause, ad, callback);
            }
        });
    }

    @Override
    protected void notifySuccess(final Ad ad) {
        notifyOnMainThread(new CallbackCall() {
            public void on(GarvevoViewCallback callback) {
                notifySuccessAndCheckForSignals(ad, callback);
            }
        });
    }

    @Override
    protected void notifyCustomUserEvent(final String customData) {
        notifyOnMainThread(new CallbackCall() {
            public void on(GarvevoViewCallback callback) {
                callback.onCustomEvent(customData);
            }
        });
    }

    @Override
    protected void notifyAdDidResize(final BannerResizeProperties resizeProperties) {
        notifyOnMainThread(new CallbackCall() {
            public void on(GarvevoViewCallback callback) {
                callback.onAdDidResize(resizeProperties);
            }
        });
    }

    @Override
    protected BannerResizeBehavior notifyAdWillResize(BannerResizeProperties resizeProperties) {
        // The answer is needed at once, so this one is asked on the calling thread.
        GarvevoViewCallback callback = container != null ? container.getGarvevoViewCallback() : null;
        // Returns null when there is no container or no callback.
        return callback != null ? callback.onAdWillResize(resizeProperties) : null;
    }

    @Override
    protected void notifyAdResume() {
        notifyOnMainThread(new CallbackCall() {
            public void on(GarvevoViewCallback callback) {
                callback.onAdResume();
            }
        });
    }

    @Override
    protected void notifyAdSuspend() {
        notifyOnMainThread(new CallbackCall() {
            public void on(GarvevoViewCallback callback) {
                callback.onAdSuspend();
            }
        });
    }

    /**
     * The superclass handles the expansion first, then the app is told the ad is suspended.
     * adViewDidClose pairs this with the resume notification.
     */
    @Override
    public void adViewDidExpand(View adView) {
        super.adViewDidExpand(adView);
        notifyAdSuspend();
    }

    @Override
    public void adViewDidClose(View adView) {
        super.adViewDidClose(adView);
        notifyAdResume();
    }

    @Override
    public boolean shouldInterceptLandingPageOpening(String url, OpenLandingPageListener.NonModalLandingPageHandlerCallback handlerCallback) {
        GarvevoViewCallback callback = container != null ? container.getGarvevoViewCallback() : null;
        // Returns false, so the landing page is not intercepted, when there is no container or no
        // callback.
        return callback != null && callback.shouldInterceptLandingPageOpening(url, handlerCallback);
    }

    @Override
    public void onInterstitialDismiss(View sourceView) {
        // Banners have no close button.
    }

    /**
     * Only logs; the app gets no callback for this.
     */
    @Override
    public void onLeave() {
        LOGGER.d("The user left the app through the ad.");
    }
}
