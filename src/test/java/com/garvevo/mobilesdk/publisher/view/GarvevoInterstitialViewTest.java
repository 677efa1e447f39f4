/*
 * A single Robolectric test of GarvevoInterstitialView. The interstitial loads from the fixture's
 * server without the app adding it to any layout, then appears in the activity's content frame at
 * full size, holding the ad and a close button. A click on close hides it, removes its children
 * and destroys the ad's WebView.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garvevo.mobilesdk.publisher.view.internal.RichMediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class GarvevoInterstitialViewTest extends AdServerFixture {

    @Test
    public void interstitialShowsFullScreenWithACloseButtonThatDismissesIt() throws Exception {
        GarvevoInterstitialView interstitial = new GarvevoInterstitialView(activity);
        interstitial.setAdConfiguration(configuration());
        interstitial.setGarvevoViewCallback(callback);
        interstitial.loadAds();
        waitForEvents("success", 1);

        // Not put in a layout by the app, so it covers the activity's content.
        assertSame(activity.findViewById(android.R.id.content), interstitial.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, interstitial.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, interstitial.getLayoutParams().height);
        RichMediaView ad = (RichMediaView) interstitial.getChild();
        assertTrue(page(ad).contains(">ad-"));
        // Child 0 is the ad and child 1 is the close button.
        Button close = (Button) interstitial.getChildAt(1);

        close.performClick();
        // The test waits because the dismissal is checked only after the looper has run.
        waitUntil(() -> interstitial.getVisibility() == View.GONE);
        assertEquals(0, interstitial.getChildCount());
        assertTrue(shadowOf(ad).wasDestroyCalled());
    }
}
