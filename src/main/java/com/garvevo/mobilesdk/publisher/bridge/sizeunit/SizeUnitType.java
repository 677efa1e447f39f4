/*
 * The two units a SizeUnit can store and report a length in.
 */
package com.garvevo.mobilesdk.publisher.bridge.sizeunit;

public enum SizeUnitType {
    PIXEL(),
    DIP();
}
