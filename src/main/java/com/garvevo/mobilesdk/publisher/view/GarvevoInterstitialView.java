/*
 * Specializes the base container for interstitials. It supplies the interstitial styleable for XML
 * attributes and the INTERSTITIAL placement type, which is written into every non-null
 * configuration. It also supplies a full-parent default size and an InterstitialAdController,
 * which the base class creates on construction and again on each setAdConfiguration.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.R;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.controller.AdController;
import com.garvevo.mobilesdk.publisher.controller.InterstitialAdController;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;

/**
 * An interstitial: shows one ad over the whole screen with a close button, which hides the view
 * again. {@link #loadAds()} shows the next one.
 */
public class GarvevoInterstitialView extends BaseGarvevoContainer {

    public GarvevoInterstitialView(Context context) {
        super(context);
    }

    public GarvevoInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarvevoInterstitialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] getStyleable() {
        return R.styleable.GarvevoInterstitialView;
    }

    @Override
    protected PlacementType getPlacementType() {
        // INTERSTITIAL placement makes RichMediaView add its top-right close button to this view
        // when the ad view is added here, and makes its close() dismiss the ad instead of hiding
        // it.
        return PlacementType.INTERSTITIAL;
    }

    @Override
    protected ViewGroup.LayoutParams createDefaultLayoutParams() {
        // Used only when the XML gives no size or the view is built in code: it fills the parent
        // both ways, so the ad covers the whole area the app gives it.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected AdController createController(Context context, BaseAdConfiguration configuration, DeviceMonitors monitors) {
        return new InterstitialAdController(context, configuration, monitors);
    }
}
