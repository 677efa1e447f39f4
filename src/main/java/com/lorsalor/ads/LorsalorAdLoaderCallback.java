/*
 * Callbacks from an ad loader: ad JSON parsed into string fields or failed, assets loaded or
 * prepared, and asset or media errors.
 */
package com.lorsalor.ads;

import java.util.Hashtable;

public interface LorsalorAdLoaderCallback {
	/* Loader */
	public abstract void onJSONLoaded(Hashtable<String,String> ad);
	public abstract void onJSONError(int e);
	public abstract void onAssetsLoaded(LorsalorAd ad);
	public abstract void onAssetsError();
	public abstract void onAssetsPrepared(LorsalorAd ad);
	public abstract void onMediaError(int e);
}
