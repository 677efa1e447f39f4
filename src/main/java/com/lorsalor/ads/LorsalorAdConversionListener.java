/*
 * Callbacks reporting an ad conversion or its failure with an error code.
 */
package com.lorsalor.ads;

public interface LorsalorAdConversionListener {
	public void onAdConversion();
	
	public void onAdConversionError(int errorCode);
}
