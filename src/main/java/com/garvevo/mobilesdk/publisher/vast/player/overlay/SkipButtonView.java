package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.GarvevoExtension;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.parsing.VASTTimeFormat;
import com.garvevo.mobilesdk.publisher.view.closebutton.CloseButtonFactory;

/**
 * View used to display the skip button for skippable VAST ads.
 */
public class SkipButtonView extends RelativeLayout implements LinearOverlay {

    private VASTTimeFormat skipTime;
    private Button closeButton;

    /**
     * SkipButtonView constructor.
     *
     * @param context       Context of the hosting activity.
     * @param configuration Configuration providing the close button settings.
     */
    public SkipButtonView(Context context, BaseConfiguration configuration) {
        super(context);
        // Starts hidden; update() reveals the button only once playback has passed the skip
        // offset.
        setVisibility(View.INVISIBLE);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CloseButtonFactory closeButtonFactory = new CloseButtonFactory(configuration.getCloseButtonConfiguration());
        closeButton = closeButtonFactory.getTopRightCloseButton(context);
        this.addView(closeButton);
    }

    /**
     * Sets the OnClickListener on skip button.
     *
     * @param l The OnClickListener to set.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        closeButton.setOnClickListener(l);
    }

    /**
     * Sets the ad for which skip button is to be drawn.
     *
     * @param ad The ad for this view.
     */
    public void setAd(Ad ad) {
        // Hide again when a new ad is bound, so the previous ad's button does not stay up before
        // the new offset is reached.
        setVisibility(View.INVISIBLE);
        setSkipTime(ad);
    }

    /**
     * Later Linear creatives overwrite earlier ones, so the last Linear's offset wins, even when
     * it is null. The Garvevo extension is consulted only if skipTime is still null after the loop.
     */
    private void setSkipTime(Ad ad) {
        for (Creative creative : ad.getInLine().getCreatives()) {
            if (creative instanceof Linear) {
                skipTime = ((Linear) creative).getSkipOffset();
            }
        }
        if (skipTime == null) {
            GarvevoExtension extension = ad.getInLine().getGarvevoExtension();
            if (extension != null) {
                skipTime = VASTTimeFormat.parse(extension.getLinearSkipTime());
            }
        }
    }

    /**
     * Hides the skip button.
     */
    @Override
    public void dismiss() {
        // Nothing is posted if the button is already invisible. The change itself runs on the UI
        // thread, and getContext() must be an Activity for the cast to succeed.
        if (getVisibility() != INVISIBLE) {
            ((Activity) getContext()).runOnUiThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void show() {
        // Only act when not yet visible; toggle visibility and bring the view to the front
        if (getVisibility() != View.VISIBLE) {
            // Posted to the main looper because update() may be called off the UI thread. The
            // visibility check runs on the calling thread, so several posts can queue before the
            // first one runs; repeating them leaves the same state.
            Handler handler = new Handler(getContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // bringToFront raises this view to the top of its parent's z-order, so it
                    // draws above siblings added after it.
                    setVisibility(View.GONE);
                    invalidate();
                    setVisibility(View.VISIBLE);
                    bringToFront();
                }
            });
        }
    }

    /**
     * Updates the state of this view based on the ad's progress.
     *
     * @param updateParams Bundle containing progress of the current ad.
     */
    @Override
    public void update(Bundle updateParams) {
        // Bundle.getLong returns 0 for a missing key, so a zero skip offset shows the button even
        // without progress data.
        long linearProgress = updateParams.getLong("LINEAR_PROGRESS");
        long actualDuration = updateParams.getLong("LINEAR_DURATION");
        if (!VASTTimeFormat.isNullOrInvalid(skipTime)) {
            long timeToShow;
            if (skipTime.isPercentage()) {
                // A percentage offset is taken of the reported duration, e.g. 25 * 40000 / 100 =
                // 10000 ms. Multiplying before dividing keeps integer precision.
                timeToShow = skipTime.getIntegerPercentage() * actualDuration / 100;
            } else {
                timeToShow = skipTime.getTimeInMillis();
            }
            // This stays true on every update after the offset; show() ignores calls once the
            // button is visible.
            if (timeToShow <= linearProgress) {
                show();
            }
        }
    }
}
