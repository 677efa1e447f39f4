package com.garvevo.mobilesdk.publisher.compatibility;

import com.garvevo.mobilesdk.publisher.view.internal.ScreenSize;

/**
 * This class provides lookup table for different screen sizes using logical pixel values
 *
 */
public class ScreenSizeStandards {

    /**
     * Sizes are in logical pixels, largest first. NORMAL and SMALL share 320 and differ only in
     * the first value, 470 against 426.
     */
    public static final ScreenSize XLARGE = new ScreenSize(960, 720);
    public static final ScreenSize LARGE = new ScreenSize(640, 480);
    public static final ScreenSize NORMAL = new ScreenSize(470, 320);
    public static final ScreenSize SMALL = new ScreenSize(426, 320);
}
