package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * Enum representing all view states described in MRAID
 */
public enum ViewState {
    /**
     * Listed alphabetically, not in the order states occur.
     */
    DEFAULT,
    EXPANDED,
    HIDDEN,
    LOADING,
    RESIZED
}
