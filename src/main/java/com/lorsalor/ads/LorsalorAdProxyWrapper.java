/*
 * Lifecycle and view contract for the per-network wrappers the proxy holds as adView.
 */
package com.lorsalor.ads;

import android.view.View;

public interface LorsalorAdProxyWrapper {

    void pause ();
	void destroy ();
	void display();
	void resume ();
	View getView();
	
}
