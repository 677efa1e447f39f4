/*
 * Holds the ad's signals array, storing and returning the same array reference.
 */
package com.garvevo.mobilesdk.publisher.model.internal;

public class AdMetadata {

    private int[] signals;

    public int[] getSignals() {
        return signals;
    }

    public void setSignals(int[] signals) {
        this.signals = signals;
    }
}
