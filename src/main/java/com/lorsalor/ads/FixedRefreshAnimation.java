/*
 * Plays a 600 ms cube turn from the old view to the new one about their shared vertical edge.
 * cube() sizes from the new view, pivots both on that edge, runs four animators together, then
 * calls the optional listener.
 */
package com.lorsalor.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns from the old fixed banner to the new one like the faces of a cube: both turn about the
 * edge they share, which travels from the right side to the left.
 */
public class FixedRefreshAnimation {

	public interface Listener {
		void onAnimationEnd();
	}

	private static final int DURATION = 600;

	private final View oldView;
	private final View newView;
	private Listener listener;

	public FixedRefreshAnimation(View oldView, View newView) {
		this.oldView = oldView;
		this.newView = newView;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void cube() {
		float width = size(newView.getWidth(), newView.getLayoutParams() == null ? 0 : newView.getLayoutParams().width);
		float height = size(newView.getHeight(), newView.getLayoutParams() == null ? 0 : newView.getLayoutParams().height);

		// Old turns about its right edge, new about its left; both shift by width, so the joined
		// edge moves from x=width to x=0.
		oldView.setPivotX(width);
		oldView.setPivotY(height / 2);
		newView.setPivotX(0);
		newView.setPivotY(height / 2);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(oldView, "rotationY", 0, -90),
				ObjectAnimator.ofFloat(oldView, "translationX", 0, -width),
				ObjectAnimator.ofFloat(newView, "rotationY", 90, 0),
				ObjectAnimator.ofFloat(newView, "translationX", width, 0));
		set.setDuration(DURATION);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Read at the end, so a listener set after cube() still fires.
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}
		});
		set.start();
	}

	/**
	 * Unmeasured views report 0, so the declared size is used; negative values like MATCH_PARENT
	 * give 0.
	 */
	private static float size(int measured, int declared) {
		return measured > 0 ? measured : Math.max(declared, 0);
	}
}
