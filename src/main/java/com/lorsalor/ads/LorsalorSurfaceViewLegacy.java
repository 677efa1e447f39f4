/*
 * Static helper that forwards to SurfaceView.setZOrderOnTop.
 */
package com.lorsalor.ads;

import android.view.SurfaceView;

public class LorsalorSurfaceViewLegacy {
    public static void setZOrderOnTop(SurfaceView view, boolean onTop) {
        view.setZOrderOnTop(onTop);
    }
}
