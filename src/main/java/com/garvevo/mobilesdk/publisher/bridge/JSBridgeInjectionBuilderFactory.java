package com.garvevo.mobilesdk.publisher.bridge;

import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;

/**
 * Makes {@link JSBridgeInjectionBuilder}s that write sizes in one unit: the unit the page's
 * bridge (MRAID or ORMMA) expects.
 */
public class JSBridgeInjectionBuilderFactory {

    private final SizeUnitType sizeUnitType;

    public JSBridgeInjectionBuilderFactory(SizeUnitType sizeUnitType) {
        this.sizeUnitType = sizeUnitType;
    }

    public JSBridgeInjectionBuilder createJsBridgeInjectionBuilder() {
        return new JSBridgeInjectionBuilder(sizeUnitType);
    }
}
