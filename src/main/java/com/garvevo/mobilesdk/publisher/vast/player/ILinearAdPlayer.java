package com.garvevo.mobilesdk.publisher.vast.player;

/**
 * This interface defines methods for Linear Ad player. Implementations of Linear Ads should provide this interface so
 * that they are transparent to other components of the SDK.
 */
public interface ILinearAdPlayer extends IMediaPlayer {

    /**
     * Events a linear ad player reports to its owner. The clickThroughUrl arguments carry the
     * click target.
     */
    interface AdLinearPlayerListener {
        void onAdProgressChanged(final int progress, final int elapsed);

        void onAdSkipped();

        void onAdCompleted();

        void onError(Exception e);

        void onLandingPage(String clickThroughUrl);

        void onVideoClicked(String clickThroughUrl);
    }

    String getSelectedMediaFileUri();
}
