package com.garvevo.mobilesdk.publisher.view;

import com.garvevo.mobilesdk.publisher.ErrorCause;

/**
 * Events of a {@link GarvevoBannerView} or {@link GarvevoInterstitialView}. Only
 * {@link #onAdSuccess()} and {@link #onAdFailure(ErrorCause)} must be written; every other event
 * does nothing by default. When a subclass overrides one of the "WithSignal" methods, that one is
 * called instead of the plain one.
 */
public abstract class GarvevoViewCallback extends OpenLandingPageListener {

    /** A new ad is shown. */
    public abstract void onAdSuccess();

    /** No ad could be shown. */
    public abstract void onAdFailure(ErrorCause cause);

    /** A new ad is shown; signals are the ad's signals, or null. */
    public void onAdSuccessWithSignal(int[] signals) {
    }

    /** No ad could be shown; signals are the ad's signals, or null. */
    public void onAdFailureWithSignal(ErrorCause cause, int[] signals) {
    }

    /** The ad server sent a custom event instead of an ad. */
    public void onCustomEvent(String customData) {
    }

    /**
     * The ad asks to resize its view.
     *
     * @return how to resize, or null to resize as the ad asks
     */
    public BannerResizeBehavior onAdWillResize(BannerResizeProperties resizeProperties) {
        return null;
    }

    /** The ad's view was resized. */
    public void onAdDidResize(BannerResizeProperties resizeProperties) {
    }

    /** The ad gave control back to the app (it closed its expanded or full screen content). */
    public void onAdResume() {
    }

    /** The ad took over the screen (it expanded or is shown full screen). */
    public void onAdSuspend() {
    }

    @Override
    public boolean shouldInterceptLandingPageOpening(String url, NonModalLandingPageHandlerCallback callback) {
        // By default landing pages are never intercepted, so the SDK opens them itself.
        return false;
    }
}
