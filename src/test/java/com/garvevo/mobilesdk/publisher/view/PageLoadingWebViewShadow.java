package com.garvevo.mobilesdk.publisher.view;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the browser engine, which Robolectric leaves out: every page a WebView loads finishes,
 * and its client hears onPageStarted/onPageFinished on the main looper.
 */
@Implements(WebView.class)
public class PageLoadingWebViewShadow extends ShadowWebView {

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadData(data, mimeType, encoding);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }
}
