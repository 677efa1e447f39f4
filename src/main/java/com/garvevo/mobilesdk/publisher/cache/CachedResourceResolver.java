/*
 * Maps a remote resource URL to the local file AdCacher downloaded for the given ad, using the
 * stored Resource rows. It returns null whenever it cannot map the URL, which lets ChainedResolver
 * move on to the next resolver.
 */
package com.garvevo.mobilesdk.publisher.cache;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.Resource;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;

public class CachedResourceResolver implements URLResolver {

    static final SDKLogger LOGGER = SDKLogger.getInstance(CachedResourceResolver.class);
    private Ad ad;

    public CachedResourceResolver(Ad ad) {
        this.ad = ad;
    }

    @Override
    public String resolveURL(String original) {

        // Only URLs starting with http, so https too, are looked up for cacheable ads; relative,
        // file or null URLs return null at once.
        if (ad != null && ad.isCacheable() && original != null && original.startsWith("http")) {
            try {
                Resource r = PersistenceClient.getResourceDAO().geResourceForURL(ad, original);
                if (r != null) {
                    return r.getLocalPath();
                }
            } catch (Exception e) {
                // Lookup errors are logged and treated as a miss, so this method does not throw.
                LOGGER.e("can not get the local path for: " + original);
            }
        }
        return null;
    }
}
