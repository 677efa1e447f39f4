/*
 * Specializes the base container for banners. It supplies the banner styleable for XML attributes
 * and the INLINE placement type, which is written into every non-null configuration. It also
 * supplies a default size and a BannerAdController, which the base class creates on construction
 * and again on each setAdConfiguration.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.R;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.controller.AdController;
import com.garvevo.mobilesdk.publisher.controller.BannerAdController;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;

/**
 * A banner: shows an ad inline and replaces it with a new one after the refresh interval.
 */
public class GarvevoBannerView extends BaseGarvevoContainer {

    public GarvevoBannerView(Context context) {
        super(context);
    }

    public GarvevoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarvevoBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] getStyleable() {
        return R.styleable.GarvevoBannerView;
    }

    @Override
    protected PlacementType getPlacementType() {
        // INLINE placement means RichMediaView adds no close button of its own when this view
        // becomes its parent.
        return PlacementType.INLINE;
    }

    @Override
    protected ViewGroup.LayoutParams createDefaultLayoutParams() {
        // Used only when there are no XML attributes or they give no layout size: full parent
        // width, height of the content.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected AdController createController(Context context, BaseAdConfiguration configuration, DeviceMonitors monitors) {
        return new BannerAdController(context, configuration, monitors);
    }
}
