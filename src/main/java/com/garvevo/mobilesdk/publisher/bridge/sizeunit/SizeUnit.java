/*
 * Holds one length in both pixels and density-independent pixels, converting with the density it
 * was built with whenever a value is set, so later reads need no arithmetic.
 */
package com.garvevo.mobilesdk.publisher.bridge.sizeunit;

public class SizeUnit {

    private float density;
    private int valueInDIP;
    private int valueInPixel;

    SizeUnit(float density) {
        this.density = density;
    }

    public void setValue(int value, SizeUnitType sizeUnitType) {

        switch (sizeUnitType) {
            case DIP:
                valueInDIP = value;
                // The cast truncates toward zero: density 1.5 and 11 DIP give 16 pixels, not 16.5.
                valueInPixel = (int) (value * density);
                break;

            case PIXEL:
                valueInPixel = value;
                // Division truncates too: density 2.0 and 101 pixels store 50 DIP, so converting
                // back gives 100 and a pixel is lost.
                valueInDIP = (int) (value / density);
                break;
            default:
                break;
        }
    }

    public int getValue(SizeUnitType sizeUnitType) {

        // Stays 0 for any type not matched below; before setValue is called, both stored values
        // are also 0.
        int value = 0;

        switch (sizeUnitType) {
            case DIP:
                value = valueInDIP;
                break;
            case PIXEL:
                value = valueInPixel;
                break;
            default:
                break;
        }

        return value;
    }
}
