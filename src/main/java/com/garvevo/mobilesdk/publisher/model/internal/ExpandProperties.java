/*
 * A mutable holder for the expand properties of an ad. The background color and opacity setters
 * also raise flags, so callers can tell a set value from the field's default. Width and height
 * start at -1 until set. No setter checks its range.
 */
package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * Expand properties defined by the creative and applied in the display
 * 
 * 
 */
public class ExpandProperties {

    /**
     * Raised only by setBackgroundColor and never cleared. Since 0 is both the default and a value
     * a caller can set, this flag is the only way to tell the two apart.
     */
    private boolean backgorundColorSet = false; // used to determine whether the
                                                // background color has been
                                                // set or not

    private boolean backgroundOpacitySet = false; // used to determine whether
                                                  // the background opacity has
                                                  // been set or not

    private int backgroundColor;
    /**
     * Any double is accepted; backgroundOpacitySet records whether it was ever set.
     */
    private double backgroundOpacity;
    /**
     * lockOrientation and isModal have setters but no getters, so outside code sees them only
     * through toString.
     */
    private boolean lockOrientation;
    /**
     * Stays -1 until setWidth is called; any int, including negatives, is stored as given.
     */
    private int width = -1;
    private int height = -1;
    private boolean useCustomClose = false;
    private boolean useBackground; // governs the usage of a background option
    private boolean isModal = false;

    public boolean isBackgorundColorSet() {
        return backgorundColorSet;
    }

    public boolean isBackgroundOpacitySet() {
        return backgroundOpacitySet;
    }

    public boolean useBackground() {
        return useBackground;
    }

    public void setUseBackground(boolean useBackground) {
        this.useBackground = useBackground;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        backgorundColorSet = true;
        this.backgroundColor = backgroundColor;
    }

    public double getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public void setBackgroundOpacity(double backgroundOpacity) {
        backgroundOpacitySet = true;
        this.backgroundOpacity = backgroundOpacity;
    }

    public void setLockOrientation(boolean lockOrientation) {
        this.lockOrientation = lockOrientation;
    }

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

    public boolean useCustomClose() {
        return useCustomClose;
    }

    public void setUseCustomClose(boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

    public void setModal(boolean isModal) {
        this.isModal = isModal;
    }

    /**
     * Leaves out the two set flags, so an unset color prints as 0.
     */
    @Override
    public String toString() {
        return "ExpandProperties [backgroundColor=" + backgroundColor
                + ", backgroundOpacity=" + backgroundOpacity + ", height="
                + height + ", isModal=" + isModal + ", lockOrientation="
                + lockOrientation + ", useBackground=" + useBackground
                + ", useCustomClose=" + useCustomClose + ", width=" + width
                + "]";
    }
}
