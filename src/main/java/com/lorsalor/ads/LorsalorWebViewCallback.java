/*
 * Events a LorsalorWebView reports to its owner; returning true from shouldOverrideUrlLoading
 * stops the view's own routing.
 */
package com.lorsalor.ads;

public interface LorsalorWebViewCallback {
    void hasLorsalorProtocol (Boolean hasProtocol);
    void onOpen (String url);
    void onClose (boolean byUser);
    void onLoaded ();
    void onError ();
    void onData(String data);
    void onUrlChange (String url);
    boolean shouldOverrideUrlLoading(LorsalorWebView view, String url);
}
