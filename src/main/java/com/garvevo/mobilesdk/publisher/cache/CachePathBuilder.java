/*
 * Builds the directory paths where ad resources are cached. getCachePath picks a root from the API
 * level, the app's external files dir and a storage flag, and always ends it with /cache.
 * buildCachePath adds a per-ad folder named from the ad's hash code and an expiry time, and
 * creates it on disk. CacheCleaner later reads that expiry from the folder name to decide when an
 * orphaned folder can be deleted.
 */
package com.garvevo.mobilesdk.publisher.cache;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;

import java.io.File;

public class CachePathBuilder {

    private String packageName;
    private File privateStorageFolder;

    public CachePathBuilder(Context context) {
        this.packageName = context.getPackageName();
        // Null when shared storage is unavailable, in which case the flag-based paths are used
        // even on API 23 and up.
        this.privateStorageFolder = context.getExternalFilesDir(null);
    }

    /**
     * On API 23 and up with an external files dir, that dir is used whatever the flag says.
     * Otherwise the flag picks <external>/Android/data/<package> or /data/data/<package>. "/cache" is always
     * appended.
     */
    public String getCachePath(boolean onExternalStorage) {
        StringBuilder adCachePathBuilder = new StringBuilder();
        // Null unless SDK_INT is 23 or higher and the external files dir exists.
        String cachePathOnAPI23 = getCachePathOnAPI23();

        if (null != cachePathOnAPI23) {
            adCachePathBuilder
                    .append(cachePathOnAPI23);
        } else {
            if (onExternalStorage) {
                adCachePathBuilder
                        .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append("/Android/data/")
                        .append(this.packageName);
            } else {
                // The internal root is built from the package name alone, e.g.
                // /data/data/com.example.app/cache.
                adCachePathBuilder
                        .append("/data/data/")
                        .append(this.packageName);
            }
        }

        adCachePathBuilder
                .append("/cache");

        return adCachePathBuilder.toString();
    }

    private String getCachePathOnAPI23() {
        String path = null;
        
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 23) {
            if (null != privateStorageFolder) {
                path = privateStorageFolder.getAbsolutePath();
            }
        }

        return path;
    }

    public String buildCachePath(boolean onExternalStorage, Ad ad) throws CouldNotCacheException {
        // folder name: <ad hash>_<expiry time, one week from now in ms>
        String cachePath = this.getCachePath(onExternalStorage) +
                "/" + ad.hashCode() +
                "_" + (System.currentTimeMillis() + 604800000L);

        // Example: hash 12345 at time 1000 gives <root>/cache/12345_604801000; two calls for the
        // same ad land in different folders unless made in the same millisecond.
        File cache = new File(cachePath);

        if (!cache.exists()) {

            // mkdirs also creates a missing /cache root; a false return becomes
            // CouldNotCacheException, so nothing is cached into a folder that does not exist.
            boolean created = cache.mkdirs();

            if (!created) {
                throw new CouldNotCacheException(ErrorCause.UNDEFINED, "Cache directory could not be created.");
            }
        }

        return cachePath;
    }
}
