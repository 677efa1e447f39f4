/*
 * Holds the values of one banner resize that cannot change after construction: the resize type,
 * plus pixel size and top-left position. Instances are handed to the app's onAdWillResize and
 * onAdDidResize callbacks.
 */
package com.garvevo.mobilesdk.publisher.view;

/**
 * Size and position of a resized banner, in pixels.
 */
public class BannerResizeProperties {

    private final BannerResizeType resizeType;
    private final int width;
    private final int height;
    /**
     * Top and left are pixel offsets stored exactly as given; nothing checks their range or sign.
     */
    private final int topPosition;
    private final int leftPosition;

    public BannerResizeProperties(BannerResizeType resizeType, int width, int height, int topPosition, int leftPosition) {
        this.resizeType = resizeType;
        this.width = width;
        this.height = height;
        this.topPosition = topPosition;
        this.leftPosition = leftPosition;
    }

    public BannerResizeType getResizeType() {
        return resizeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTopPosition() {
        return topPosition;
    }

    public int getLeftPosition() {
        return leftPosition;
    }
}
