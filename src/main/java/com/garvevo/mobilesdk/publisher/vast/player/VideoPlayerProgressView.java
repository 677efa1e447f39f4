package com.garvevo.mobilesdk.publisher.vast.player;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * This utility class is used for preparing the View that will be used as Progress View for the internal video player.
 */
public class VideoPlayerProgressView {

    /**
     * Returns a default View (native Android) that will be used when video is buffering.
     *
     * @param context The Android context of the current Activity.
     * @return The default Progress View for the video player.
     */
    public static View getDefaultLoadingView(Context context) {
        // The 50x50 minimum is in pixels, keeping the spinner visible when wrap_content measures
        // small.
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setMinimumWidth(50);
        progressBar.setMinimumHeight(50);
        progressBar.setLayoutParams(getDefaultLayoutParams());

        return progressBar;
    }

    /**
     * Prepares the custom Progress View for usage by the video player. The only thing that is done is to center it in the parent.
     * The responsibility for drawing the actual Progress View is by the user.
     *
     * @param loadingView The custom view for the Progress View.
     * @return The view.
     */
    public static View getCustomLoadingView(View loadingView) {
        // Null passes through unchanged, and setLoadingView ignores null.
        if (loadingView != null) {
            loadingView.setLayoutParams(getDefaultLayoutParams());
        }
        return loadingView;
    }

    /**
     * CENTER_IN_PARENT takes effect only inside a RelativeLayout, such as VideoPlayer, which adds
     * loading views directly to itself.
     */
    private static RelativeLayout.LayoutParams getDefaultLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        return lp;
    }
}
