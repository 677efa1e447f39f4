/*
 * Reuses the banner controller's notifications and cleanup. It overrides every method that would
 * start the refresh timer (display, keep and resume), so no refresh is ever scheduled and pause
 * has nothing to save. Showing the ad makes the container visible and tells the app the ad is
 * suspended. Dismissing it hides the container and tells the app the ad has resumed.
 */
package com.garvevo.mobilesdk.publisher.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * Controller of an interstitial: the ad is shown once, over the whole screen, until its close
 * button dismisses it. It does not refresh.
 */
public class InterstitialAdController extends BannerAdController {

    /**
     * This class has its own main-looper handler because the superclass's handler is private.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public InterstitialAdController(Context context, BaseAdConfiguration configuration, DeviceMonitors monitors) {
        super(context, configuration, monitors);
    }

    @Override
    protected void onAdSuccessfullyDisplayed() {
        // The view changes are posted so they run on the main thread, whichever thread reports the
        // display.
        mainHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                container.setVisibility(View.VISIBLE);
                // A view the app did not put in a layout is shown over the activity's content.
                if (container.getParent() == null && container.getContext() instanceof Activity) {
                    ((Activity) container.getContext()).addContentView(container,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        });
        // This is posted to the same main looper after the visibility task, so the app hears of
        // the suspension after the ad has been made visible.
        notifyAdSuspend();
    }

    @Override
    protected void keep() {
    }

    @Override
    protected void pause() {
    }

    @Override
    protected void resume() {
    }

    @Override
    public void onInterstitialDismiss(View sourceView) {
        mainHandler.post(new SafeRunnable() {
            @Override
            public void safeRun() {
                // currentAd is read when the task runs on the main thread. If there is no ad, only
                // the container is hidden.
                AdView ad = currentAd;
                if (ad != null) {
                    ad.dismiss();
                }
                container.setVisibility(View.GONE);
                notifyAdResume();
            }
        });
    }
}
