/*
 * Applies a layer type to a view with a null Paint.
 */
package com.lorsalor.ads;

import android.view.View;

public class LorsalorMediaViewLegacy {
	
	public static void setLayerType(View view, int layerType) {
		view.setLayerType(layerType, null);
	}

}
