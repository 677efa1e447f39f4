/*
 * Process-wide holder of the device density that stamps it into every new SizeUnit. init has to
 * run before getInstance, which otherwise throws IllegalStateException.
 */
package com.garvevo.mobilesdk.publisher.bridge.sizeunit;

public class SizeUnitFactory {

    private static SizeUnitFactory INSTANCE;

    private float deviceDenisty;

    private SizeUnitFactory(float deviceDenisty) {
        this.deviceDenisty = deviceDenisty;
    }

    public static SizeUnitFactory getInstance() {

        if (INSTANCE == null) {
            throw new IllegalStateException("Please initialize the factory.");
        }

        return INSTANCE;
    }

    public static void init(float deviceDenisty) {

        // Later calls are ignored, so the density passed to the first call stays in use.
        if (INSTANCE == null) {
            INSTANCE = new SizeUnitFactory(deviceDenisty);
        }
    }

    public SizeUnit getNewSizeUnit(int value, SizeUnitType sizeUnitType) {

        SizeUnit sizeUnit = new SizeUnit(deviceDenisty);
        sizeUnit.setValue(value, sizeUnitType);

        return sizeUnit;
    }
}
