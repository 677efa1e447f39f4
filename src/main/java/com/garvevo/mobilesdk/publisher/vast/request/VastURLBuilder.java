/*
 * Builds the query URL for a VAST video ad request. The constructor writes the base path from the
 * configuration's domain, network id and subnetwork id. It also seeds the alias, the device id and
 * the custom key-value parameters, which are validated and capped as they are added. The fluent
 * setters record optional video settings. build() then appends fixed path segments and
 * semicolon-separated parameters to the same StringBuilder, so every setter must be called before
 * it.
 */
package com.garvevo.mobilesdk.publisher.vast.request;

import android.annotation.SuppressLint;
import android.location.Location;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.LocationReportingMode;
import com.garvevo.mobilesdk.publisher.adprovider.net.GarvevoURLEncoder;
import com.garvevo.mobilesdk.publisher.adprovider.net.URLValidator;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceID;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.LocationMonitor;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.utils.SDKVersionProvider;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

public class VastURLBuilder {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VastURLBuilder.class);

    /**
     * Has no fraction digits and no grouping, so an id of 1234 prints as "1234".
     */
    private static final NumberFormat SIMPLE_NUMBER_FORMATER = new DecimalFormat("#0");

    /**
     * Uses US symbols so the decimal separator is always a period, whatever the device locale is.
     */
    private static final DecimalFormatSymbols DECIMAL_FORMAT_SYMBOLS = new DecimalFormatSymbols(Locale.US);

    /**
     * Prints at least one and at most two fraction digits: a density of 2.0 gives "2.0" and 1.3333
     * gives "1.33".
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#0.0#", DECIMAL_FORMAT_SYMBOLS);

    /**
     * Prints up to eight fraction digits with no trailing zeros: 12.3456789012 gives "12.3456789".
     */
    public static final DecimalFormat LOCATION_DECIMAL_FORMATTER = new DecimalFormat("##.########", DECIMAL_FORMAT_SYMBOLS);

    private StringBuilder builder;
    private URLValidator urlValidator = new URLValidator();
    /**
     * Holds one entry per placement, so a second call for the same placement replaces the first.
     * Being a HashMap, it gives no fixed order for the vidREG list.
     */
    private HashMap<AdType, String> companionRequestParams = new HashMap<AdType, String>();
    /**
     * Keys are stored with the "kv" prefix. The LinkedHashMap keeps keys in insertion order, and
     * each TreeSet sorts its values and drops duplicates.
     */
    private HashMap<String, TreeSet<String>> extraKeyValueParams = new LinkedHashMap<String, TreeSet<String>>();
    private GarvevoVideoConfiguration videoConfiguration;
    private DeviceInformationProvider deviceInformationProvider;
    private String flashVersion;
    private LocationMonitor locationMonitor;

    private String alias;
    private String appName;
    private DeviceID deviceId;
    private String videoType;
    /**
     * These are boxed so that null means unset; an unset value leaves its parameter out of the
     * URL.
     */
    private Integer bitrate;
    private Integer length;
    private String dimension;
    private AdSpotType adSpotType;

    public VastURLBuilder(GarvevoVideoConfiguration adConfiguration,

                          DeviceInformationProvider deviceInformationProvider, String flashVersion,
                          LocationMonitor locationMonitor) {

        this.videoConfiguration = adConfiguration;
        this.deviceInformationProvider = deviceInformationProvider;
        this.flashVersion = flashVersion;
        this.locationMonitor = locationMonitor;
        this.builder = new StringBuilder();

        // With network id 123 and subnetwork id 4, the path ends in "/adsdk/3.0/123.4".
        this.builder.append(MessageFormat.format("http://{0}/adsdk/3.0/{1}.{2}",
                adConfiguration.getDomain(), SIMPLE_NUMBER_FORMATER.format(adConfiguration.getNetworkId()),
                SIMPLE_NUMBER_FORMATER.format(adConfiguration.getSubnetworkId())));
        // These only seed the fields; a later setAlias or setDeviceId call overrides them before
        // build().
        setAlias(adConfiguration.getAlias());
        setDeviceId(deviceInformationProvider.getDeviceId());
        addExtraKeyValueParams(adConfiguration.getExtraKeyValueParams());
    }

    /**
     * Add companion request parameters to the URL.
     *
     * @param placement The placement in which companion request parameters should be added
     * @param width     The requested width of the companion
     * @param height    The requested height of the companion
     * @return Vast url builder
     */
    @SuppressLint("DefaultLocale")
    public VastURLBuilder addCompanionRequestParameters(AdType placement, int width, int height) {
        // The entry has the form "<placement name in lower case>:300x250:adiframe". If width or
        // height is 0, the size is left out, giving "<name>::adiframe".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(placement.name().toLowerCase());
        stringBuilder.append(":");
        if (width != 0 && height != 0) {
            stringBuilder.append(width);
            stringBuilder.append("x");
            stringBuilder.append(height);
        }
        stringBuilder.append(":");
        stringBuilder.append("adiframe");
        companionRequestParams.put(placement, stringBuilder.toString());
        return this;
    }

    public VastURLBuilder setVideoType(String videoType) {
        this.videoType = videoType;
        return this;
    }

    public VastURLBuilder setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public VastURLBuilder setLength(int length) {
        this.length = length;
        return this;
    }

    /**
     * Stored as text, so a width of 640 and a height of 360 give "640x360".
     */
    public VastURLBuilder setDimension(int width, int height) {
        this.dimension = width + "x" + height;
        return this;
    }

    public VastURLBuilder setAdSpotType(AdSpotType adSpotType) {
        this.adSpotType = adSpotType;
        return this;
    }

    public VastURLBuilder setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public VastURLBuilder setDeviceId(DeviceID deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public VastURLBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    /**
     * Throws InvalidVastURLException when alias, appName, deviceId or adSpotType is null. By then
     * some segments have already been appended to builder.
     */
    public String build() throws InvalidVastURLException {
        // Four fixed path segments, "/0/0/-1/GARVEVO", come before the first ";" parameter.
        builder.append("/").append("0");
        builder.append("/").append("0");
        builder.append("/").append("-1");
        builder.append("/").append("GARVEVO");
        if (alias == null) {
            throw new InvalidVastURLException(ErrorCause.UNDEFINED,
                    "The provided alias is null. Please provide a valid value.");
        }
        builder.append(";").append(buildRegularParam("alias", alias));

        if (appName == null) {
            throw new InvalidVastURLException(ErrorCause.UNDEFINED,
                    "The provided application name is null. Please provide a valid value.");
        }
        // Goes through buildKeyValueParam, so the key written is "kvappn".
        builder.append(";").append(buildKeyValueParam("appn", appName));
        //if bundle id provided add it
        if (deviceInformationProvider.getApplicationId() != null) {
            builder.append(";").append(buildRegularParam("appbundle",
                            deviceInformationProvider.getApplicationId())
            );
        }
        if (deviceId == null) {
            throw new InvalidVastURLException(ErrorCause.UNDEFINED,
                    "The provided device id is null. Please provide a valid value.");
        }
        DeviceID deviceID = deviceId;
        // A device id whose source is NONE adds no appguid. limitadtracking is added only when the
        // id comes from the advertising id.
        if (!deviceID.getSource().equals(DeviceID.Source.NONE)) {
            builder.append(";").append(buildRegularParam("appguid", deviceID.getId()));
            if (DeviceID.Source.ADVERTISING_ID.equals(deviceID.getSource())) {
                builder.append(";").append(buildRegularParam("limitadtracking", Boolean.toString(deviceID.isLimitAdTrackingEnabled())));
            }
        }
        // This run ends each parameter with ";" itself, and screendensity has none after it
        // because the next line starts with ";".
        builder.append(";").append(buildKeyValueParam("mversion", "5")).append(";");
        builder.append(buildRegularParam("sdkversion", SDKVersionProvider.getSDKVersionWithUnderscores())).append(";");
        builder.append(buildRegularParam("deviceos", deviceInformationProvider.getDeviceOS())).append(";");
        builder.append(buildRegularParam("screenwidth",
                String.valueOf(deviceInformationProvider.getScreenWidth()))).append(";");
        builder.append(buildRegularParam("screenheight",
                String.valueOf(deviceInformationProvider.getScreenHeight()))).append(";");
        builder.append(buildRegularParam("screendensity",
                DECIMAL_FORMATTER.format(deviceInformationProvider.getScreenDensity())));
        // Writes kvmflash=true or false depending on whether a flash version was given; flashver
        // follows only when one was.
        builder.append(";").append(buildKeyValueParam("mflash", String.valueOf(flashVersion != null)));
        if (flashVersion != null) {
            builder.append(";").append(buildRegularParam("flashver", String.valueOf(flashVersion)));
        }

        if (isLocationProvisioningEnabled()) {
            Location currentLocation;
            // An application-supplied location is used only in APPLICATION mode and only when one
            // exists, and the monitor is stopped then. Otherwise the monitor is started and its
            // last known location is read, which may be null.
            if (BaseConfiguration.getLocationReportingMode().equals(LocationReportingMode.APPLICATION) &&
                    BaseConfiguration.getLastUpdatedLocation() != null) {
                currentLocation = BaseConfiguration.getLastUpdatedLocation();
                locationMonitor.stopMonitor();
            } else {
                locationMonitor.startMonitor();
                currentLocation = locationMonitor.getLastKnownLocation();
            }
            if (currentLocation!=null) {
                // Locations older than one day are not reported
                if (currentLocation.getTime() + 86400000L < System.currentTimeMillis()) {
                    LOGGER.d("Location ignored since it's too old.");
                } else {
                    builder.append(";").append(buildRegularParam("lat", LOCATION_DECIMAL_FORMATTER.format(currentLocation.getLatitude())));
                    builder.append(";").append(buildRegularParam("long", LOCATION_DECIMAL_FORMATTER.format(currentLocation.getLongitude())));
                    // geosrc is "3" in APPLICATION mode and "1" otherwise.
                    builder.append(";").append(buildRegularParam("geosrc", getLocationReportingMode()));
                }
            }
        }

        // 32 hex characters from a random UUID with its dashes removed, which makes each URL
        // distinct.
        builder.append(";").append(buildRegularParam("random", generateRandomString()));
        builder.append(";").append(buildRegularParam("tagType", "video"));
        builder.append(";").append(buildRegularParam("cc", "2"));
        if (adSpotType == null) {
            throw new InvalidVastURLException(ErrorCause.UNDEFINED,
                    "The provided adSpot type is null. Please provide a valid value.");
        }
        builder.append(";").append(buildRegularParam("vidAS", adSpotType.name()));
        if (dimension != null) {
            builder.append(";").append(buildRegularParam("vidDIM", dimension));
        }
        if (length != null) {
            builder.append(";").append(buildRegularParam("vidLEN", String.valueOf(length)));
        }
        if (bitrate != null) {
            builder.append(";").append(buildRegularParam("vidBR", String.valueOf(bitrate)));
        }
        builder.append(";").append(buildRegularParam("vidRTV",
                "3.0"));
        builder.append(";").append(buildRegularParam("vidRT",
                "VAST"));
        // The map is not empty here, so the first next() cannot fail. The entries are joined with
        // commas and written without further encoding.
        if (!companionRequestParams.isEmpty()) {
            builder.append(";").append("vidREG").append("=");
            Iterator<String> companionParamsIterator = companionRequestParams.values().iterator();
            builder.append(companionParamsIterator.next());
            while (companionParamsIterator.hasNext()) {
                builder.append(",").append(companionParamsIterator.next());
            }
        }
        if (videoType != null) {
            builder.append(";").append(buildRegularParam("vidVT", videoType));
        }

        // The offset already carries an encoded sign, so it is appended raw rather than through
        // buildRegularParam.
        builder.append(";").append("devutcoffset").append("=")
                .append(getOffsetInMinutesAsEncodedStringForTimeZone(TimeZone.getDefault()));
        if (videoConfiguration.getUserTimeZone() != null) {
            builder.append(";").append("usrutcoffset").append("=")
                    .append(getOffsetInMinutesAsEncodedStringForTimeZone(videoConfiguration.getUserTimeZone()));
        }
        // Ensures a separator before the mlivetest or custom parameters that follow.
        builder.append(";");

        // Custom parameters are collected apart and joined after mlivetest; each one ends with
        // ";".
        StringBuilder kvStringBuilder = new StringBuilder();
        for (Map.Entry<String, TreeSet<String>> entry : extraKeyValueParams.entrySet()) {
            String keyValueParam = buildMultipleValueParam(entry.getKey(), entry.getValue());
            kvStringBuilder.append(keyValueParam).append(";");
        }
        boolean liveTestFlag = getLiveTestFlag();
        if (liveTestFlag) {
            builder.append(buildKeyValueParam("mlivetest", "1")).append(";");
        }
        // The string always ends with ";" at this point, so exactly one trailing separator is
        // removed.
        String url = builder.toString().concat(kvStringBuilder.toString());
        if (url.endsWith(";")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Gets current status of live test flag
     *
     * @return current status of live test flag
     */
    private boolean getLiveTestFlag() {
        //checks liveTest status.
        boolean liveTest = false;
        // Any exception from the flag repository leaves the flag false, so mlivetest is omitted.
        try {
            liveTest = PersistenceClient.getFlagRepository().getLiveTestFlag();
        } catch (Exception e) {
            // Treated as not live; ignore.
        }
        return liveTest;
    }

    /**
     * Returns the signed offset in whole minutes at the current instant, so daylight saving is
     * included. UTC+5:30 is 19800000 ms, which gives "%2B330"; UTC-3 gives "%2D180". Integer
     * division truncates toward zero.
     */
    protected String getOffsetInMinutesAsEncodedStringForTimeZone(TimeZone timeZone) {
        int offset = timeZone.getOffset(System.currentTimeMillis());
        int offsetInMinutes = offset / 60 / 1000;
        return (offsetInMinutes < 0 ? "%2D" : "%2B") +
                Math.abs(offsetInMinutes);
    }

    /**
     * Custom keys go on the wire with a "kv" prefix: "appn" becomes "kvappn".
     */
    private String buildKeyValueParam(String customKey, String value) {
        return buildRegularParam("kv" + customKey, value);
    }

    /**
     * The key is encoded with URLEncoder and the value with GarvevoURLEncoder. If UTF-8 is
     * reported unsupported, the partly built string is returned.
     */
    private String buildRegularParam(String param, String value) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(URLEncoder.encode(param, "UTF-8"));
            sb.append("=");
            sb.append(GarvevoURLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOGGER.w("UTF-8 not supported on this platform. ");
        }
        return sb.toString();
    }

    /**
     * Each value is URL-encoded here, before validation and storage. A value that fails to encode
     * is skipped, and the rest still go through.
     */
    private void addExtraKeyValueParams(Map<String, List<String>> params) {
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                try {
                    addExtraKeyValueParam(entry.getKey(), URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    continue;
                }
            }
        }
    }

    /**
     * Add extra key value parameters not specific to the library. e.g. kvtest:Social
     *
     * @param key - The parameter key. e.g. "test"
     * @param value - The parameter value. e.g. "Social"
     */
    private void addExtraKeyValueParam(String key, String value) {
        // The key is validated raw but the value is validated in its encoded form. A new key is
        // refused once 192 keys exist. A value is refused once 4092 values in total are stored
        // across all keys.
        String actualKey = "kv" + key;
        if (urlValidator.isValidKey(key) && urlValidator.isValidValue(value)) {
            TreeSet<String> paramsList = extraKeyValueParams.get(actualKey);
            if (paramsList == null) {
                paramsList = new TreeSet<String>();
                if (extraKeyValueParams.keySet().size() >= 192) {
                    LOGGER.w("The maximum number of keys has been reached for this URL. Skipping key: " + key +
                            " and all its values.");
                    return;
                } else {
                    extraKeyValueParams.put(actualKey, paramsList);
                }
            }
            if (getTotalNumberOfCustomValues() < 4092) {
                paramsList.add(value);
            } else {
                LOGGER.w("The maximum number of values has been reached for key: " + key + ". Skipping value: " + value);
            }
        } else {
            LOGGER.w("The key or value of the provided extra parameter contains invalid characters. Skipping parameter. "
                    + "Key: " + key + " Value: " + value);
        }
    }

    /**
     * Counts values across every key, recomputed on each add.
     */
    private int getTotalNumberOfCustomValues() {
        int numberOfValues = 0;
        for (String key : extraKeyValueParams.keySet()) {
            numberOfValues += extraKeyValueParams.get(key).size();
        }
        return numberOfValues;
    }

    /**
     * Values were encoded when added, so they are joined raw with ":" and only the key is encoded
     * here. Keys "kvtest" with {Social, News} give "kvtest=News:Social" because the TreeSet sorts
     * the values.
     */
    private String buildMultipleValueParam(String param, Set<String> values) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(URLEncoder.encode(param, "UTF-8"));
            sb.append("=");
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                sb.append(iterator.next());
                if (iterator.hasNext()) {
                    sb.append(":");
                }
            }
        } catch (UnsupportedEncodingException e) {
            LOGGER.w("UTF-8 not supported on this platform. ");
        }
        return sb.toString();
    }

    private String generateRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Location is sent only in SDK or APPLICATION reporting mode, and only while the remote
     * location flag is set.
     */
    protected boolean isLocationProvisioningEnabled() {
        return (BaseConfiguration.getLocationReportingMode().equals(LocationReportingMode.SDK) ||
                BaseConfiguration.getLocationReportingMode().equals(LocationReportingMode.APPLICATION)) &&
                PersistenceClient.getFlagRepository().getRemoteLocationFlag();
    }

    /**
     * Maps APPLICATION to "3" and every other mode to "1"; this value is written as geosrc.
     */
    protected String getLocationReportingMode() {
        LocationReportingMode locationMode = BaseConfiguration.getLocationReportingMode();
        return LocationReportingMode.APPLICATION.equals(locationMode) ? "3" : "1";
    }

}
