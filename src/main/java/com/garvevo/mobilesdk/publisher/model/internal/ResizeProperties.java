/*
 * Carries the values a resize is done with: size, offsets, whether the ad may reach past the
 * screen, where the close area goes and how long the change is animated. Each value is read and
 * written through its own getter and setter with no checks, and toString prints them all for
 * logging.
 */
package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * Resize properties set by an MRAID creative (setResizeProperties) or by the publisher's resize
 * behaviour. Sizes and offsets are in density points unless a resizer says otherwise.
 */
public class ResizeProperties {

    /**
     * Where the close area sits within the resized ad.
     */
    public enum ClosePosition {
        TOP_LEFT, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER
    }

    /**
     * Width, height and both offsets start at 0 until set, and any value, negative included, is
     * stored as given.
     */
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    /**
     * Defaults to true, so unless a creative or behaviour turns it off the resized ad may extend
     * past the screen.
     */
    private boolean allowOffscrean = true;
    /**
     * Defaults to TOP_RIGHT; the setter does not check for null, and toString would then print
     * "null".
     */
    private ClosePosition customClosePosition = ClosePosition.TOP_RIGHT;
    /**
     * Stays 0 until set.
     */
    private long animationDuration;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public boolean isAllowOffscrean() {
        return allowOffscrean;
    }

    public void setAllowOffscrean(boolean allowOffscrean) {
        this.allowOffscrean = allowOffscrean;
    }

    public ClosePosition getCustomClosePosition() {
        return customClosePosition;
    }

    public void setCustomClosePosition(ClosePosition customClosePosition) {
        this.customClosePosition = customClosePosition;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    @Override
    public String toString() {
        // The label printed is allowOffscreen while the field and its accessors are named
        // allowOffscrean, so searching logs and code needs both spellings.
        return "ResizeProperties [width=" + width + ", height=" + height + ", offsetX=" + offsetX + ", offsetY=" + offsetY
                + ", allowOffscreen=" + allowOffscrean + ", customClosePosition=" + customClosePosition
                + ", animationDuration=" + animationDuration + "]";
    }
}
