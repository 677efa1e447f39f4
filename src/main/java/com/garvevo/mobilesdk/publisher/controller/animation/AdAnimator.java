/*
 * Runs a two-view ad transition. animate picks a slide or a 3D flip from the AdAnimation value,
 * and the chosen helper brings viewIn into sight while viewOut leaves. A slide moves both views
 * together for 700 ms. A flip runs as two 350 ms halves chained through listeners: viewOut turns
 * away, then viewIn turns in. Both paths finish in notifyAnimationEnd, which calls the optional
 * AnimationEndedCallback. The six slide animations are instance fields reused on every call, so
 * each slide call resets their durations and the out-animation's listener.
 */
package com.garvevo.mobilesdk.publisher.controller.animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.view.BaseGarvevoContainer;

public class AdAnimator {

    /**
     * Offsets are fractions of the view's own size. The in-view starts one full width to the left
     * (-1.0) and slides to rest, while its OUT partner moves from rest one width to the right. A
     * 320-px-wide in-view travels from x=-320 to 0, and the out-view from 0 to 320.
     */
    private Animation TRANSLATE_LEFT_TO_RIGHT_VIEW_IN = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    private Animation TRANSLATE_LEFT_TO_RIGHT_VIEW_OUT = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

    /**
     * Mirror of the left-to-right pair: the in-view enters from one width to the right and the
     * out-view leaves one width to the left.
     */
    private Animation TRANSLATE_RIGHT_TO_LEFT_VIEW_IN = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    private Animation TRANSLATE_RIGHT_TO_LEFT_VIEW_OUT = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

    /**
     * Vertical pair: the in-view drops in from one height above and the out-view leaves one height
     * downward; only the Y offsets are non-zero.
     */
    private Animation TRANSLATE_TOP_TO_BOTTOM_VIEW_IN = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
    private Animation TRANSLATE_TOP_TO_BOTTOM_VIEW_OUT = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);

    public void animate(View viewIn, View viewOut, AdAnimation animationType, AnimationEndedCallback animationEndedCallback) {
    	Animation viewInAnimation;
    	Animation viewOutAnimation;
    	// A null animationType throws NullPointerException here. Any value without a case starts
    	// nothing and never calls the callback.
    	switch (animationType) {
    	case LEFT_TO_RIGHT:
	    	viewInAnimation = TRANSLATE_LEFT_TO_RIGHT_VIEW_IN;
	    	viewOutAnimation = TRANSLATE_LEFT_TO_RIGHT_VIEW_OUT;
	    	startTranslation(viewIn, viewOut, animationEndedCallback, viewInAnimation, viewOutAnimation);
			break;
		case RIGHT_TO_LEFT:
			viewInAnimation = TRANSLATE_RIGHT_TO_LEFT_VIEW_IN;
			viewOutAnimation = TRANSLATE_RIGHT_TO_LEFT_VIEW_OUT;
			startTranslation(viewIn, viewOut, animationEndedCallback, viewInAnimation, viewOutAnimation);
			break;
		case TOP_TO_BOTTOM:
			viewInAnimation = TRANSLATE_TOP_TO_BOTTOM_VIEW_IN;
			viewOutAnimation = TRANSLATE_TOP_TO_BOTTOM_VIEW_OUT;
			startTranslation(viewIn, viewOut, animationEndedCallback, viewInAnimation,  viewOutAnimation);
			break;
		case FLIP_FROM_RIGHT:
			// FLIP_FROM_RIGHT turns viewOut from 0 to -90 degrees. The second half then turns
			// viewIn from 90 back to 0, using the negated angles in reverse order.
			startFlip(viewIn, viewOut, 0, -90, animationEndedCallback);
			break;
		case FLIP_FROM_LEFT:
			startFlip(viewIn, viewOut, 0, 90, animationEndedCallback);
			break;
		default:
			break;
		}
    }
    


    private void startFlip(final View viewIn, final View viewOut, final int startAngle, final int stopAngle,  final AnimationEndedCallback animationEndedCallback) {
    	// The pivot is viewOut's centre, for example (160, 25) for a 320x50 view. Both halves use
    	// this pivot, including the half that turns viewIn.
    	final float centerX = viewOut.getWidth() / 2.0f;
    	final float centerY = viewOut.getHeight() / 2.0f;
    	
        final Rotate3dAnimation rotation = new Rotate3dAnimation(startAngle, stopAngle, centerX, centerY, 310.0f, true);
        rotation.setDuration(350);
        rotation.setInterpolator(new AccelerateInterpolator());
        // Hiding viewIn when the first half starts keeps it out of sight while viewOut turns; this
        // listener then chains the second half.
        rotation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				viewIn.setVisibility(View.INVISIBLE);
				viewOut.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
		    	viewOut.setVisibility(View.INVISIBLE);
				// Swapping and negating the angles makes viewIn start edge-on where viewOut
				// stopped and finish flat. The callback fires only when this half ends, about 700
				// ms after the flip began.
				Rotate3dAnimation rotation = new Rotate3dAnimation(stopAngle * -1, startAngle * -1, centerX, centerY, 310.0f, false);
		        rotation.setDuration(350);
		        rotation.setInterpolator(new DecelerateInterpolator());
		        rotation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						viewIn.setVisibility(View.VISIBLE);
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						notifyAnimationEnd(animationEndedCallback);
					}
				});

				viewIn.startAnimation(rotation);
			}
		});
		viewOut.startAnimation(rotation);
    }

    
    /**
     * Only the out-animation gets the listener, so its end alone hides viewOut and notifies the
     * callback. Both durations are 700 ms, so the in-animation finishes at the same moment.
     */
    private void startTranslation(final View viewIn, final View viewOut, final AnimationEndedCallback callback, Animation viewInAnimation, Animation viewOutAnimation) {
    	viewInAnimation.setDuration(700);
    	viewOutAnimation.setDuration(700);
    	AnimationListener animationListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				viewIn.setVisibility(View.VISIBLE);
				viewOut.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				viewOut.setVisibility(View.INVISIBLE);
				notifyAnimationEnd(callback);
			}
		};
		viewOutAnimation.setAnimationListener(animationListener);
		// The parent of viewOut must be a BaseGarvevoContainer, or the cast throws
		// ClassCastException.
		BaseGarvevoContainer garvevoContainer = (BaseGarvevoContainer)viewOut.getParent();
		// When the container is not visible, nothing is animated. The end handler is called
		// directly, which hides viewOut and notifies the callback before viewIn is made visible.
		if(garvevoContainer.getVisibility() == View.VISIBLE) {
			viewIn.startAnimation(viewInAnimation);
			viewOut.startAnimation(viewOutAnimation);
		} else {
			animationListener.onAnimationEnd(null);
			viewIn.setVisibility(View.VISIBLE);
		}
    }
    

    /**
     * A null callback is allowed and simply skipped.
     */
    private void notifyAnimationEnd(AnimationEndedCallback callback) {
    	if(callback != null) {
    		callback.onAnimationEnded();
    	}
    }
    

    /**
     * Receives the completion call from whichever animation path ran.
     */
    public interface AnimationEndedCallback {
    	public abstract void onAnimationEnded();
    }
}
