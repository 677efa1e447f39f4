/*
 * Static wrappers for API-annotated WebSettings calls: one turns on overview loading, and
 * setPlugins does nothing.
 */
package com.lorsalor.ads;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebSettings;

public class LorsalorWebViewLegacy {

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void setLoadWithOverviewMode (WebSettings s){
        s.setLoadWithOverviewMode(true);
    }
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void setPlugins (WebSettings s){
    }
}
