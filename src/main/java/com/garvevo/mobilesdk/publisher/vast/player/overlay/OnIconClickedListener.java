package com.garvevo.mobilesdk.publisher.vast.player.overlay;

/**
 * Receives the click-through of a VAST icon that was touched.
 */
public interface OnIconClickedListener {

    /**
     * @param landingPageUrl the icon's click-through url.
     */
    void onIconClicked(String landingPageUrl);
}
