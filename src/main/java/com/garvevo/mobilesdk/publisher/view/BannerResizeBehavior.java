package com.garvevo.mobilesdk.publisher.view;

/**
 * How the app wants a banner resize done: the type (null keeps the ad's) and the animation
 * duration in milliseconds (0 for none).
 */
public class BannerResizeBehavior {

    private BannerResizeType resizeType;
    private long animationDuration;

    public BannerResizeBehavior(BannerResizeType resizeType, long animationDuration) {
        this.resizeType = resizeType;
        this.animationDuration = animationDuration;
    }

    /**
     * Copies another behavior; null gives no type and no animation.
     */
    public BannerResizeBehavior(BannerResizeBehavior other) {
        if (other != null) {
            this.resizeType = other.resizeType;
            this.animationDuration = other.animationDuration;
        }
    }

    public BannerResizeType getResizeType() {
        return resizeType;
    }

    public void setResizeType(BannerResizeType resizeType) {
        this.resizeType = resizeType;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }
}
