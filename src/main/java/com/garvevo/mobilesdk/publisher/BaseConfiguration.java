package com.garvevo.mobilesdk.publisher;

import android.location.Location;

import com.garvevo.mobilesdk.publisher.configuration.CloseButtonConfiguration;
import com.garvevo.mobilesdk.publisher.utils.SDKVersionProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * All configurations should extend this class.
 */
public abstract class BaseConfiguration implements Serializable {
    private static final long serialVersionUID = 3201844924764726427L;

    private TimeZone userTimeZone;

    /**
     * Indicates if applications should open the landing url in a browser or
     * in an in-app browser
     */
    private boolean openLandingPagesThroughBrowser = true;

    /**
     * Transient, so this is not serialized: after deserialization it is null and the getter
     * creates a fresh default one, dropping any earlier settings.
     */
    private transient CloseButtonConfiguration closeButtonConfiguration;

    private Map<String, List<String>> extraKeyValueParams = new HashMap<String, List<String>>();

    /**
     * The location settings are static, so they are shared by every configuration in the process
     * and are not part of serialization, equals or hashCode.
     */
    private static LocationReportingMode locationReportingMode = LocationReportingMode.DISABLED;

    private static Location customLocation;

    private static LocationFilter locationFilter;

    /**
     * Adds a new parameter to the ad request.
     *
     * @param key    the key/value pair's key.
     * @param values the key/value pair's value.
     */
    public final void addKeyValueParameter(final String key, final String... values) {

        // Repeated calls with the same key append to the existing list rather than replacing it,
        // and duplicate values are kept. Calling with no values still creates an empty entry for
        // the key.
        List<String> paramsList = extraKeyValueParams.get(key);
        if (paramsList == null) {
            paramsList = new ArrayList<String>();
            extraKeyValueParams.put(key, paramsList);
        }

        for (String value : values) {
            paramsList.add(value);
        }
    }

    /**
     * Removes all keyValue parameters.
     */
    public final void clearKeyValueParameters() {
        // This swaps in a new map rather than clearing the old one, so a map obtained earlier from
        // getExtraKeyValueParams keeps its entries.
        extraKeyValueParams = new HashMap<String, List<String>>();
    }

    /**
     * Returns all keyValue parameters.
     *
     * @return Map object with keys and values.
     */
    public final Map<String, List<String>> getExtraKeyValueParams() {
        // This returns the live map, so changes made through it alter this configuration.
        return extraKeyValueParams;
    }

    /**
     * Check if this configuration is valid.
     *
     * @return true if configuration is valid, false otherwise.
     */
    public abstract boolean isValid();

    /**
     * Return the current mobile SDK version.
     *
     * @return the current mobile SDK version.
     */
    public static final String getMobileSdkVersion() {
        return SDKVersionProvider.getSDKVersion();
    }

    /**
     * Check if landing pages can be opened through an external browser. if this returns true then the user can
     * select which browser to use.
     *
     * @return true if landing pages can be opened through an external browser.
     */
    public final boolean openLandingPagesThroughBrowserAllowed() {
        return openLandingPagesThroughBrowser;
    }

    /**
     * Should landing pages be opened through the built-in browser or and external browser.
     *
     * @param openLandingPagesThroughBrowser if true then landing pages should be opened through an external browser.
     */
    public final void setOpenLandingPagesThroughBrowser(final boolean openLandingPagesThroughBrowser) {
        this.openLandingPagesThroughBrowser = openLandingPagesThroughBrowser;
    }

    /**
     * Returns a CloseButtonConfiguration object, creating it on first use.
     *
     * @return the close button configuration object.
     */
    public CloseButtonConfiguration getCloseButtonConfiguration() {
        if (closeButtonConfiguration == null) {
            closeButtonConfiguration = new CloseButtonConfiguration();
        }

        return closeButtonConfiguration;
    }

    public TimeZone getUserTimeZone() {
        return userTimeZone;
    }

    public void setUserTimeZone(TimeZone timeZone) {
        this.userTimeZone = timeZone;
    }

    public static void setLocationReportingMode(LocationReportingMode locationReportingMode) {
        BaseConfiguration.locationReportingMode = locationReportingMode;
    }

    public static void setLocationFilter(LocationFilter locationFilter) {
        BaseConfiguration.locationFilter = locationFilter;
    }

    public static LocationReportingMode getLocationReportingMode() {
        return locationReportingMode;
    }

    public static LocationFilter getLocationFilter() {
        return locationFilter;
    }

    public static void updateLocation(Location location) {
        customLocation = location;
    }

    public static Location getLastUpdatedLocation() {
        return customLocation;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the key/value parameters and the browser flag take part, matching equals. The time
        // zone and close button settings are ignored. 1231 and 1237 are the values
        // Boolean.hashCode uses.
        result = prime * result + ((extraKeyValueParams == null) ? 0 : extraKeyValueParams.hashCode());
        result = prime * result + (openLandingPagesThroughBrowser ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses an exact class match, so instances of two different subclasses are never equal,
        // even with the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        BaseConfiguration other = (BaseConfiguration) obj;
        if (extraKeyValueParams == null) {
            if (other.extraKeyValueParams != null) {
                return false;
            }
        } else if (!extraKeyValueParams.equals(other.extraKeyValueParams)) {
            return false;
        }
        if (openLandingPagesThroughBrowser != other.openLandingPagesThroughBrowser) {
            return false;
        }
        return true;
    }
}
