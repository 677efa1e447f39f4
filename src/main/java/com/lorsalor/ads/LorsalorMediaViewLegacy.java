package com.lorsalor.ads;

import android.view.View;

public class LorsalorMediaViewLegacy {
	
	public static void setLayerType(View webView, int hardware) {
		webView.setLayerType(hardware, null);
	}

}
