/*
 * Orders screen sizes by pixel area, but treats two sizes as equal when they match directly or
 * only by swapping width and height (a rotation).
 */
package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * Basic Screen size class that compares sizes by screen area
 *
 */
public class ScreenSize implements Comparable<ScreenSize> {

    private int width;
    private int height;

    /**
     * Takes height first, then width, which is the reverse of the field order.
     */
    public ScreenSize(int height, int width) {
        this.width = width;
        this.height = height;
    }

    public int compareTo(ScreenSize compareScreen) {
        int screenArea = width * height;
        int compareToArea = compareScreen.height * compareScreen.width;

        // Example: 320x480 against 480x320 matches the swapped case and returns 0, while 300x250
        // (area 75000) against 320x50 (area 16000) returns 1.
        if(compareScreen.height == this.height && compareScreen.width == this.width ||
                compareScreen.height == this.width && compareScreen.width == this.height)
            return 0;
        else
            return screenArea < compareToArea ? -1 : (screenArea == compareToArea ? 0 : 1);
    }
}
