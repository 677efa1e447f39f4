package com.garvevo.mobilesdk.publisher.vast;

/**
 * Ad Type.
 * 
 * In MobileSDK library it correlates parts of VAST template (MediaFile or Companion) with possible place of display on Ad screen.
 * 
 * <ul>
 *   <li>All linear ads (MediaFile tags) are displayed with PRE_ROLL, MID_ROLL, POST_ROLL presets in VAST tag.</li>
 *   <li>VAST tag can contain multiple Companions with COMPANION_* presets, so many or only one of them can be displayed depending on SDK configuration.</li>
 * </ul>
 */
public enum AdType {
    /**
     * Declaration order matters: getConfigurationSignature lists linear types in this order, so
     * reordering the constants changes every signature.
     */
    PRE_ROLL,
    MID_ROLL,
    POST_ROLL,
    COMPANION_TOP,
    COMPANION_BOTTOM,
    COMPANION_LEFT,
    COMPANION_RIGHT,
    COMPANION,;
}
