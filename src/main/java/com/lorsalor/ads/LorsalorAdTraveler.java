/*
 * Takes a Context in its constructor but keeps no state and does no work.
 */
package com.lorsalor.ads;

import android.content.Context;

public class LorsalorAdTraveler {

	public LorsalorAdTraveler (Context context) {

	}
	
}
