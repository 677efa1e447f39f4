package com.garvevo.mobilesdk.publisher.model;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view from its current size to the width and height of the given layout params,
 * which are applied to the view at every step.
 */
public class DefaultResizeAnimation extends Animation {

    private final View view;
    private final ViewGroup.LayoutParams targetParams;
    private final int fromWidth;
    private final int fromHeight;
    private final int toWidth;
    private final int toHeight;

    public DefaultResizeAnimation(View view, ViewGroup.LayoutParams targetParams) {
        this.view = view;
        this.targetParams = targetParams;
        this.fromWidth = view.getWidth();
        this.fromHeight = view.getHeight();
        this.toWidth = targetParams.width;
        this.toHeight = targetParams.height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 1.0f) {
            targetParams.width = toWidth;
            targetParams.height = toHeight;
        } else {
            // MATCH_PARENT and WRAP_CONTENT are negative and cannot be interpolated, so they are
            // applied at the end only.
            targetParams.width = toWidth < 0 ? fromWidth : (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
            targetParams.height = toHeight < 0 ? fromHeight : (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        }
        view.setLayoutParams(targetParams);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
