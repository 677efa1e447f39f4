/*
 * Plugin for the ad view factory that answers every build request with a RichMediaView. It passes
 * on the Activity context, default dimensions, ad configuration, device monitors and ad, while the
 * factory itself goes to the superclass constructor.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;

public class GarvevoViewPlugin extends AdViewFactoryPlugin {

	public GarvevoViewPlugin(AdViewFactory adViewFactory) {
		super(adViewFactory);
	}

	@Override
	public AdView buildAdView(Context activityContext, Ad newAd, BaseAdConfiguration usedAdConfiguration,
			DeviceMonitors newDeviceMonitors, Controller.Dimensions defaultDimensions) {
		
		return new RichMediaView(activityContext, defaultDimensions, usedAdConfiguration,
                newDeviceMonitors, newAd);
	}
}
