package com.garvevo.mobilesdk.publisher.controller;

import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.controller.animation.AdAnimator;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.view.BaseGarvevoContainer;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaView;
import com.garvevo.mobilesdk.publisher.view.internal.ViewState;

/**
 * Puts the next ad into the container in place of the shown one, with the new ad's animation.
 * Must run on the main thread.
 */
public class AdSwitcher {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdSwitcher.class);

    private final AdAnimator adAnimator = new AdAnimator();

    /**
     * @param nextAd        the ad to show
     * @param container     the container showing the ads
     * @param configuration the configuration the ad was loaded with
     * @param onShown       run once the new ad is shown and the old one is gone
     * @param onMustWait    run instead when the shown ad is expanded or resized and must stay
     */
    public void showNextAd(final AdView nextAd, final BaseGarvevoContainer container, BaseAdConfiguration configuration,
                           final Runnable onShown, final Runnable onMustWait) {
        final View oldView = container.getChild();

        if (oldView instanceof RichMediaView) {
            ViewState oldState = ((RichMediaView) oldView).getViewState();
            if (ViewState.EXPANDED.equals(oldState) || ViewState.RESIZED.equals(oldState)) {
                LOGGER.d("The shown ad is " + oldState + ", the new ad waits.");
                onMustWait.run();
                return;
            }
        }

        final View newView = (View) nextAd;
        if (newView.getParent() == null) {
            container.addView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            nextAd.onAddedToParent(container);
        }

        AdAnimation animation = nextAd.getAdAnimation();
        if (oldView == null || oldView == newView || animation == null || AdAnimation.ANIMATION_NONE.equals(animation)) {
            removeOldView(container, oldView, newView);
            onShown.run();
        } else {
            adAnimator.animate(newView, oldView, animation, new AdAnimator.AnimationEndedCallback() {
                @Override
                public void onAnimationEnded() {
                    removeOldView(container, oldView, newView);
                    onShown.run();
                }
            });
        }
    }

    private void removeOldView(BaseGarvevoContainer container, View oldView, View newView) {
        if (oldView == null || oldView == newView) {
            return;
        }
        if (oldView instanceof AdView) {
            ((AdView) oldView).dismiss();
        }
        container.removeView(oldView);
    }
}
