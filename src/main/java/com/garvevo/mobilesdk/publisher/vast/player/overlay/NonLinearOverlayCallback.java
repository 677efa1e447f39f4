package com.garvevo.mobilesdk.publisher.vast.player.overlay;

/**
 * Receives callback events regarding non-linear player lifecycle.
 */
public interface NonLinearOverlayCallback {

    /**
     * Non-linear has been closed.
     * @param nonLinearPlayer The non-linear player instance.
     */
    void onClose(NonLinearView nonLinearPlayer);

    /**
     * Failed to load or present the resource.
     * @param nonLinearPlayer The non-linear player instance.
     */
    void onFailed(NonLinearView nonLinearPlayer);

    /**
     * External Browser launched
     * @param nonLinearPlayer The non-linear player instance.
     */
    void onExternalBrowserLaunched(NonLinearView nonLinearPlayer);
}
