package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.os.Bundle;

/**
 * Implementations read keys such as LINEAR_PROGRESS and LINEAR_DURATION from the update bundle.
 * dismiss() may be called more than once.
 */
public interface LinearOverlay {

    // overlays shown on top of a linear video (count-down timer, icons)
    // implement this interface so they can be shown and hidden the same way

    /**
     * Removes the overlay from screen.
     */
    void dismiss();

    /**
     * @param state a bundle holding the current player state.
     */
    void update(Bundle state);
}
