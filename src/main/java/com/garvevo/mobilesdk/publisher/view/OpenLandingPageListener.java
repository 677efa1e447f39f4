package com.garvevo.mobilesdk.publisher.view;

/**
 * Lets the app open an ad's landing page itself instead of the SDK.
 */
public abstract class OpenLandingPageListener {

    /**
     * Handed to the app together with an intercepted landing page.
     */
    public interface NonModalLandingPageHandlerCallback {
    }

    /**
     * @param url      the landing page the ad wants to open
     * @param callback handed to the app for the intercepted page
     * @return true if the app opens the page itself and the SDK must not
     */
    public abstract boolean shouldInterceptLandingPageOpening(String url, NonModalLandingPageHandlerCallback callback);
}
