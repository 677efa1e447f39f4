package com.garvevo.mobilesdk.publisher.bridge;

import android.location.Location;

import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnit;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.view.internal.ViewState;

import java.util.Locale;

/**
 * Builds the JavaScript that tells the page's bridge about changed properties: one call of
 * {@code window.ormmaview.fireChangeEvent(properties)} with a JavaScript object literal holding
 * every property appended, in the order appended. Each append returns this builder.
 * <p>
 * The contract with the page's JavaScript (its property names and values):
 * <ul>
 * <li>{@code state}: the view state in lower case, e.g. {@code 'default'}, {@code 'expanded'},
 * {@code 'resized'}, {@code 'hidden'}, {@code 'loading'}</li>
 * <li>{@code network}: the network type string, e.g. {@code 'wifi'}; left out when null</li>
 * <li>{@code size}, {@code maxSize}, {@code screenSize}: {@code {width:W,height:H}}</li>
 * <li>{@code currentPosition}: {@code {x:X,y:Y,width:W,height:H}}</li>
 * <li>{@code orientation}: an int, e.g. {@code 0}, {@code 90}</li>
 * <li>{@code supports}: the given JavaScript array literal as it is, e.g.
 * {@code ['level-1','screen']}</li>
 * <li>{@code keyboardState}: {@code true} or {@code false}</li>
 * <li>{@code location}: {@code {lat:LAT,lon:LON,acc:ACCURACY}}</li>
 * <li>{@code tilt}: {@code {x:X,y:Y,z:Z}}</li>
 * <li>{@code heading}: an int in degrees</li>
 * </ul>
 * Sizes and positions are written in the unit given to the factory ({@link SizeUnitType#PIXEL} or
 * {@link SizeUnitType#DIP}), as whole numbers. Example:
 * {@code window.ormmaview.fireChangeEvent({state:'default',size:{width:320,height:50}});}
 */
public class JSBridgeInjectionBuilder {

    private final SizeUnitType sizeUnitType;
    private final StringBuilder properties = new StringBuilder();

    JSBridgeInjectionBuilder(SizeUnitType sizeUnitType) {
        this.sizeUnitType = sizeUnitType;
    }

    public JSBridgeInjectionBuilder appendState(ViewState state) {
        return appendProperty("state", quote(state.name().toLowerCase(Locale.ENGLISH)));
    }

    public JSBridgeInjectionBuilder appendNetwork(String network) {
        if (network == null) {
            return this;
        }
        return appendProperty("network", quote(network));
    }

    public JSBridgeInjectionBuilder appendSize(SizeUnit width, SizeUnit height) {
        return appendProperty("size", size(width, height));
    }

    public JSBridgeInjectionBuilder appendMaxSize(SizeUnit width, SizeUnit height) {
        return appendProperty("maxSize", size(width, height));
    }

    public JSBridgeInjectionBuilder appendScreenSize(SizeUnit width, SizeUnit height) {
        return appendProperty("screenSize", size(width, height));
    }

    public JSBridgeInjectionBuilder appendCurrentPosition(SizeUnit x, SizeUnit y, SizeUnit width, SizeUnit height) {
        return appendProperty("currentPosition", "{x:" + x.getValue(sizeUnitType) + ",y:" + y.getValue(sizeUnitType)
                + ",width:" + width.getValue(sizeUnitType) + ",height:" + height.getValue(sizeUnitType) + "}");
    }

    public JSBridgeInjectionBuilder appendOrientation(int orientation) {
        return appendProperty("orientation", String.valueOf(orientation));
    }

    /**
     * @param supports a JavaScript array literal, e.g. "[ 'level-1', 'screen' ]"
     */
    public JSBridgeInjectionBuilder appendSupports(String supports) {
        return appendProperty("supports", supports);
    }

    public JSBridgeInjectionBuilder appendKeyboardState(boolean isKeyboardOpen) {
        return appendProperty("keyboardState", String.valueOf(isKeyboardOpen));
    }

    public JSBridgeInjectionBuilder appendLocation(Location location) {
        return appendProperty("location", "{lat:" + location.getLatitude() + ",lon:" + location.getLongitude()
                + ",acc:" + location.getAccuracy() + "}");
    }

    public JSBridgeInjectionBuilder appendTilt(float x, float y, float z) {
        return appendProperty("tilt", "{x:" + x + ",y:" + y + ",z:" + z + "}");
    }

    public JSBridgeInjectionBuilder appendHeading(int heading) {
        return appendProperty("heading", String.valueOf(heading));
    }

    public String buildInjectionString() {
        return "window.ormmaview.fireChangeEvent({" + properties + "});";
    }

    private JSBridgeInjectionBuilder appendProperty(String name, String value) {
        if (properties.length() > 0) {
            properties.append(',');
        }
        properties.append(name).append(':').append(value);
        return this;
    }

    private String size(SizeUnit width, SizeUnit height) {
        return "{width:" + width.getValue(sizeUnitType) + ",height:" + height.getValue(sizeUnitType) + "}";
    }

    private static String quote(String value) {
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
