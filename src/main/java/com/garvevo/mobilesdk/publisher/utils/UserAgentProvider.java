/*
 * Keeps one provider per process, created by init or lazily by getInstance, and caches the WebView
 * user agent after its first successful lookup; init and getInstance lock the class and
 * getUserAgent locks the instance.
 */
package com.garvevo.mobilesdk.publisher.utils;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Gives the WebView's user agent for HTTP requests. Before {@link #init(Context)} ran, or where no
 * WebView can be asked, the platform's "http.agent" is used.
 */
public final class UserAgentProvider {

    private static UserAgentProvider instance;

    private Context context;
    private String userAgent;

    private UserAgentProvider(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        // A provider made without a context, for example by an earlier getInstance call, is
        // replaced; once a provider has a context, later init calls change nothing.
        if (instance == null || instance.context == null) {
            instance = new UserAgentProvider(context == null ? null : context.getApplicationContext());
        }
    }

    public static synchronized UserAgentProvider getInstance() {
        if (instance == null) {
            instance = new UserAgentProvider(null);
        }
        return instance;
    }

    public synchronized String getUserAgent() {
        // A lookup that throws leaves userAgent null, so the next call tries the WebView again.
        if (userAgent == null && context != null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                userAgent = null;
            }
        }
        if (userAgent != null) {
            return userAgent;
        }
        // This fallback is read again on each call and never cached.
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }
}
