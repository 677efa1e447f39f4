package com.garvevo.mobilesdk.publisher.bridge;

/**
 * The object a rich media page reaches as window.GarvevoBridge. Each bridge builds its change
 * events in its own size unit.
 */
public interface JSBridge {

    JSBridgeInjectionBuilderFactory getJSBridgeInjectionBuilderFactory();
}
