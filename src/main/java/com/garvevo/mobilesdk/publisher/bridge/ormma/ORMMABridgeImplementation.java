/*
 * Exposes ORMMA ad calls to a WebView's JavaScript and forwards each one unchanged to the utility
 * or display controller held by the JSBridgeImplementation base class. The @JavascriptInterface
 * annotation is what makes each method reachable from page script. Sizes for this bridge go
 * through an injection builder factory set to pixels.
 */
package com.garvevo.mobilesdk.publisher.bridge.ormma;

import android.webkit.JavascriptInterface;

import com.garvevo.mobilesdk.publisher.bridge.JSBridgeImplementation;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.publisher.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.publisher.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;

public class ORMMABridgeImplementation extends JSBridgeImplementation implements ORMMABridge {

	/**
	 * Built with PIXEL, so sizes injected for ORMMA ads use raw pixel values rather than
	 * density-independent units.
	 */
	private JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory = new JSBridgeInjectionBuilderFactory(SizeUnitType.PIXEL);

    /**
     * @param utilityController
     *            The UtilityController the calls are forwarded to.
     * @param displayController
     *            The DisplayController the calls are forwarded to.
     */
    public ORMMABridgeImplementation(UtilityController utilityController,
            DisplayController displayController) {
        super(utilityController, displayController);
    }

    @JavascriptInterface
    public void createEvent(String date, String title, String body) {
        // Calendar event creation goes to the utility controller, not the display controller; the
        // three strings are passed on as received.
        getUtilityController().createEvent(date, title, body);
    }

    @JavascriptInterface
    public void resize(int width, int height) {
        // Forwarded as given, with no bounds check in this method.
        getDisplayController().resize(width, height);
    }

    @JavascriptInterface
    public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean inline,
            String startStyle, String stopStyle) {
        getDisplayController().playAudio(url, autoPlay, controls, loop, inline, startStyle, stopStyle);
    }
    
    /**
	 * @return the jsBridgeInjectionBuilderFactory
	 */
	@Override
	public JSBridgeInjectionBuilderFactory getJSBridgeInjectionBuilderFactory() {
		// Overrides the base accessor so callers get this bridge's pixel-based factory.
		return jsBridgeInjectionBuilderFactory;
	}

	@JavascriptInterface	
	public void expandORMMA(String URL, String properties) {
        // Calls the display controller's expand with AdType.ORMMA fixed, so the script cannot
        // choose the ad type.
        getDisplayController().expand(URL, properties, AdType.ORMMA);
	}	
}
