/*
 * Copies cookies from Set-Cookie response header values into the Android WebView CookieManager,
 * keyed by each cookie's domain without its leading dot. initCookieSyncManager must run first,
 * because it makes sure a CookieSyncManager instance exists, and persistCookies ends by calling
 * CookieSyncManager.getInstance().sync(), which depends on that instance.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Save cookies to their domain.
 */
public class CookieRepository {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(CookieRepository.class);
    /**
     * Used only to create the CookieSyncManager instance.
     */
    private Context context;

    public CookieRepository(Context context) {
        this.context = context;
    }

    /**
     * Save cookies received for domain.
     *
     * @param cookieHeader Values of the Set-Cookie response header
     */
    public void persistCookies(List<String> cookieHeader) {
        // A null header list saves nothing and skips the sync, while an empty list still syncs.
        if(cookieHeader != null) {
            // Loop through the cookie header and create cookies with the required data
            for (String cookie : cookieHeader) {
                // Parse cookies
                List<HttpCookie> httpCookieList = HttpCookie.parse(cookie);
                for(HttpCookie httpCookie : httpCookieList) {
                    //Parse cookie and save them
                    String cookieString = httpCookie.getName() + "=" + httpCookie.getValue() + "; domain=" + httpCookie.getDomain();
                    // getMaxAge is -1 when the header gave no max-age, so only a positive value
                    // adds an expires attribute and other cookies are stored without one. For
                    // max-age 3600 the expiry is now plus 3,600,000 ms, formatted as an HTTP date
                    // in GMT.
                    if(httpCookie.getMaxAge() > 0) {
                        long expiryTimestamp = System.currentTimeMillis() + httpCookie.getMaxAge() * 1000L;
                        SimpleDateFormat cookieDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                        cookieDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String expiryDate = cookieDateFormat.format(expiryTimestamp);
                        cookieString += "; " + "expires=" + expiryDate;
                    }
                    if(httpCookie.getDomain() != null) {
                        // removeLeadingDot turns ".example.com" into "example.com" for the URL
                        // argument, while the domain attribute inside cookieString keeps the dot
                        // as parsed.
                        CookieManager.getInstance().setCookie(removeLeadingDot(httpCookie.getDomain()), cookieString);
                        if(httpCookie.getMaxAge() > 0) {
                            LOGGER.d("Saving cookie for domain:" + removeLeadingDot(httpCookie.getDomain()) + ": " + cookieString + "; expires in " + httpCookie.getMaxAge() + " s");
                        } else {
                            LOGGER.d("Saving cookie for domain:" + removeLeadingDot(httpCookie.getDomain()) + ": " + cookieString + "; expires: not provided.");
                        }

                        // Reads the cookies back for the same domain; null means nothing is stored
                        // there, which is only logged.
                        if(CookieManager.getInstance().getCookie(removeLeadingDot(httpCookie.getDomain())) == null) {
                            LOGGER.e("Cookie not saved for domain: " + httpCookie.getDomain() );
                        }
                    } else {
                        LOGGER.e("Cookie not saved because domain is null");
                    }
                }
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    public void initCookieSyncManager() {
        // Start Cookie Sync Manager to handle cookies.
        try {
            // CookieSyncManager.getInstance has no null check. This can cause an IllegalStateException
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            // Both this branch and the catch path create the instance, so after this method
            // getInstance no longer throws.
            if(cookieSyncManager == null) {
                CookieSyncManager.createInstance(context);
            }
        } catch(IllegalStateException ise) {
            LOGGER.w("Cookie manager was not initialized. Initializing now.");
            CookieSyncManager.createInstance(context);
        }
    }

    private String removeLeadingDot(String domain) {
        String newDomain = domain;
        // A null domain is returned unchanged, and only one leading dot is stripped.
        if(newDomain != null && newDomain.startsWith(".")) {
            newDomain = newDomain.substring(1);
        }
        return newDomain;
    }
}
