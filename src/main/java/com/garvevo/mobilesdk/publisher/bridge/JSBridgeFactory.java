/*
 * Creates the bridge object for a rich media view from the shared controllers; the Context and the
 * view callback reach only the MRAID bridge.
 */
package com.garvevo.mobilesdk.publisher.bridge;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.publisher.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.publisher.bridge.mraid.MRAIDBridgeImplementation;
import com.garvevo.mobilesdk.publisher.bridge.ormma.ORMMABridgeImplementation;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;

/**
 * Picks the bridge for an ad type: MRAID ads get the MRAID bridge, every other type the ORMMA one.
 */
public class JSBridgeFactory {

    public static JSBridge createBridge(AdType adType, UtilityController utilityController,
            DisplayController displayController, Context context, RichMediaViewCallback richMediaViewCallback) {
        // equals is called on the constant, so a null adType takes the ORMMA branch instead of
        // throwing.
        if (AdType.MRAID.equals(adType)) {
            return new MRAIDBridgeImplementation(utilityController, displayController, richMediaViewCallback, context);
        }
        // The ORMMA bridge is built from the two controllers alone.
        return new ORMMABridgeImplementation(utilityController, displayController);
    }
}
