/*
 * Lets a host claim a companion's landing-page URL before the browser opens.
 */
package com.garvevo.mobilesdk.publisher.vast;

public interface CompanionViewListener {

    boolean  shouldInterceptLandingPageOpening(String url);

}
