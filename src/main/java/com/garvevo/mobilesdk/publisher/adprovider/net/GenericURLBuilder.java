/*
 * Assembles the ad-call URL from a GenericAdConfiguration plus device, location, time-zone and
 * flag data. The constructor does the fixed work at once, appending each parameter to
 * urlStringBuilder followed by ';', and throws AdRequestURLException when the domain, mpid or
 * application name is missing, so a constructed builder always holds a complete base URL. buildURL
 * then merges the configuration's extra key/value parameters through the base class, appends them
 * after the fixed part and drops the final separator.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net;

import android.location.Location;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.LocationReportingMode;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceID;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.LocationMonitor;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.utils.SDKVersionProvider;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TimeZone;

/**
 * {@link URLBuilder} which builds the calling URL using the parameters set on the {@link GenericAdConfiguration}.
 */
public class GenericURLBuilder extends BaseURLBuilder {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(GenericURLBuilder.class);

    /**
     * Holds the fixed part of the URL; written only by buildAdUrl during construction and read by
     * buildURL.
     */
    private StringBuilder urlStringBuilder = new StringBuilder();

    /**
     * Kept so buildURL can read the configuration's extra key/value parameters after construction.
     */
    private GenericAdConfiguration adConfiguration;

    public GenericURLBuilder(GenericAdConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider,
                      String flashVersion, String deliveryId, LocationMonitor locationMonitor) throws AdRequestURLException {
        this.adConfiguration = adConfiguration;
        buildAdUrl(adConfiguration, deviceInformationProvider, flashVersion, deliveryId, locationMonitor);
    }

    /**
     * Builds an ad call URL without parameterizing Key/Value params.
     *
     * @param adConfiguration           A {@link GenericAdConfiguration}
     * @param deviceInformationProvider A {@link DeviceInformationProvider}
     * @param flashVersion              The Flash player version, if available
     * @param deliveryId                The deliveryID.
     * @param locationMonitor           The {@link LocationMonitor} used when the SDK provides the location itself
     * @throws AdRequestURLException If there is an error in building the URL
     */
    private void buildAdUrl(GenericAdConfiguration adConfiguration, DeviceInformationProvider deviceInformationProvider,
                            String flashVersion, String deliveryId, LocationMonitor locationMonitor) throws AdRequestURLException {
        String schema = adConfiguration.getSchema();
        String domain = adConfiguration.getDomain();
        int port = adConfiguration.getPort();
        String appName = adConfiguration.getAppName();
        Integer groupId = adConfiguration.getGroupId();
        String mpID = adConfiguration.getMpID();

        // The required fields are checked in URL order, so a missing mpid or application name is
        // only reported once the domain has passed; when any check throws, the constructor fails
        // and the partly built string is never returned.
        if (domain == null) {
            LOGGER.w("The provided domain URL is null. Please provide a valid one.");
            throw new AdRequestURLException(ErrorCause.UNDEFINED);
        } else {
            urlStringBuilder.append(MessageFormat.format("{0}://{1}/adcall?",
                    schema, port != 0 ? domain + ":" + port : domain));
        }

        if (mpID == null) {
            LOGGER.w("Please provide an mpid (placement id).");
            throw new AdRequestURLException(ErrorCause.UNDEFINED);

        } else {
            urlStringBuilder.append(buildRegularParam("mpid", mpID)).append(";");
        }

        // appguid is sent only when device IDs are enabled and the provider found an ID source
        // other than NONE.
        if (adConfiguration.isDeviceIDEnabled()) {
            DeviceID deviceID = deviceInformationProvider.getDeviceId();
            if (!deviceID.getSource().equals(DeviceID.Source.NONE)) {
                urlStringBuilder.append(buildRegularParam("appguid", deviceID.getId())).append(";");

                if (DeviceID.Source.ADVERTISING_ID.equals(deviceID.getSource())) {
                    // It is only appropriate to append the limitadtracking parameter when using google advertising id source
                    urlStringBuilder.append(buildRegularParam("limitadtracking", Boolean.toString(deviceID.isLimitAdTrackingEnabled()))).append(";");
                }
            }
        }

        if (appName == null) {
            LOGGER.w("The provided application name is null. Please provide a valid value.");
            throw new AdRequestURLException(ErrorCause.UNDEFINED);

        } else {
            urlStringBuilder.append(buildKeyValueParam("appn", appName)).append(";");
        }

        // appbundle is optional and is left out when the provider has no application ID.
        if (deviceInformationProvider.getApplicationId() != null) {
            urlStringBuilder.append(buildRegularParam("appbundle", deviceInformationProvider.getApplicationId())).append(";");
        }

        urlStringBuilder.append(buildRegularParam("source", "sdk")).append(";");

        urlStringBuilder.append(buildRegularParam("screenwidth",
                deviceInformationProvider.getScreenWidth() + "")).append(";");

        urlStringBuilder.append(buildRegularParam("screenheight",
                deviceInformationProvider.getScreenHeight() + "")).append(";");

        urlStringBuilder.append(buildRegularParam("screendensity", DECIMAL_FORMATTER
                .format(deviceInformationProvider.getScreenDensity()))).append(";");

        urlStringBuilder.append(buildRegularParam("deviceos", deviceInformationProvider.getDeviceOS())).append(";");

        // Location parameters are added only when the base class allows location provisioning.
        if (isLocationProvisioningEnabled()) {

            Location lastKnownLocation;

            // An application-supplied fix is used only in APPLICATION mode with a stored location;
            // otherwise, including APPLICATION mode with nothing stored, the SDK's own monitor is
            // started and its last known location is read, which may still be null.
            if (BaseConfiguration.getLocationReportingMode().equals(LocationReportingMode.APPLICATION) &&
                    BaseConfiguration.getLastUpdatedLocation() != null) {
                lastKnownLocation = BaseConfiguration.getLastUpdatedLocation();
                // If application is sharing its location with us, pause our location monitors so that we can avoid incurring battery overhead
                locationMonitor.stopMonitor();
            } else {
                locationMonitor.startMonitor();
                lastKnownLocation = locationMonitor.getLastKnownLocation();
            }

            // With no fix at all, lat, long and geosrc are all left out.
            if (lastKnownLocation != null) {

                // Ignore location if it's older than one day
                if (lastKnownLocation.getTime() + 86400000L < System.currentTimeMillis()) {
                    LOGGER.d("Location ignored since it's too old.");
                } else {
                    // Location.getTime() is in epoch milliseconds, so 86400000 is 24 hours: a fix
                    // from 25 hours ago is dropped, one from 23 hours ago is sent, with geosrc
                    // taken from the base class's getLocationReportingMode().
                    urlStringBuilder.append(buildRegularParam("lat",
                            LOCATION_DECIMAL_FORMATTER.format(lastKnownLocation.getLatitude())))
                            .append(";");
                    urlStringBuilder.append(buildRegularParam("long",
                            LOCATION_DECIMAL_FORMATTER.format(lastKnownLocation.getLongitude())))
                            .append(";");
                    urlStringBuilder.append(buildRegularParam("geosrc", getLocationReportingMode()))
                            .append(";");
                }
            }
        }

        // The device's default time-zone offset is always sent and is appended directly as
        // key=value instead of through the parameter helpers; usrutcoffset follows only when the
        // configuration sets a user time zone.
        urlStringBuilder.append("devutcoffset").append("=").append(getOffsetInMinutesAsEncodedStringForTimeZone(TimeZone
                .getDefault())).append(";");
        if (adConfiguration.getUserTimeZone() != null) {
            urlStringBuilder.append("usrutcoffset").append("=").append(getOffsetInMinutesAsEncodedStringForTimeZone(adConfiguration.getUserTimeZone())).append(";");
        }

        urlStringBuilder.append(buildKeyValueParam("mversion", "5")).append(";");
        urlStringBuilder.append(buildRegularParam("sdkversion", SDKVersionProvider
                .getSDKVersionWithUnderscores())).append(";");

        // mflash is "true" or "false" depending only on whether a Flash version was passed in;
        // flashver follows only in the "true" case.
        urlStringBuilder.append(buildKeyValueParam("mflash", String.valueOf(flashVersion != null))).append(";");
        if (flashVersion != null) {
            urlStringBuilder.append(buildRegularParam("flashver", String.valueOf(flashVersion))).append(";");
        }
        urlStringBuilder.append(buildRegularParam("random", generateRandomString())).append(";");
        urlStringBuilder.append(buildRegularParam("rettype", "json")).append(";");

        // grp is sent only when a group ID is configured, formatted with SIMPLE_NUMBER_FORMATER.
        if (groupId != null) {
            urlStringBuilder.append(buildRegularParam("grp", SIMPLE_NUMBER_FORMATER.format(groupId))).append(";");
        }

        // Both null and empty delivery IDs are skipped.
        if (deliveryId != null && deliveryId.length() > 0) {
            urlStringBuilder.append(buildRegularParam("deliveryID", deliveryId)).append(";");
        }

        // mlivetest=1 is added only when the persisted live-test flag is set.
        if (PersistenceClient.getFlagRepository().getLiveTestFlag()) {
            urlStringBuilder.append(buildKeyValueParam("mlivetest", "1")).append(";");
        }
    }

    @Override
    protected SDKLogger getLogger() {
        return LOGGER;
    }

    /**
     * Gets the currently constructed url as a string.
     *
     * @return The url
     */
    public String buildURL() {
        // Merges the configuration's extra parameters into the base class's map on each call, then
        // serialises every entry, a key with its ordered set of values, through
        // buildMultipleValueParam.
        addExtraKeyValueParams(adConfiguration.getExtraKeyValueParams());
        StringBuilder kvStringBuilder = new StringBuilder();
        Map<String, LinkedHashSet<String>> keyValueParams = getExtraKeyValueParams();

        for (Map.Entry<String, LinkedHashSet<String>> eachParam : keyValueParams.entrySet()) {
            String param = buildMultipleValueParam(eachParam.getKey(), eachParam.getValue());
            kvStringBuilder.append(param).append(";");
        }

        String ad = urlStringBuilder.toString().concat(kvStringBuilder.toString());
        // Every appended segment ends with ';', so exactly one trailing separator is removed:
        // "...rettype=json;" plus "k=v;" becomes "...rettype=json;k=v"; with no extra parameters
        // the last fixed parameter loses its separator instead.
        if (ad.endsWith(";")) {
            ad = ad.substring(0, ad.length() - 1);
        }
        return ad;
    }
}
