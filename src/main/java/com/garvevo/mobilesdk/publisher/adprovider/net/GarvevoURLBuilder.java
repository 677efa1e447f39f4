package com.garvevo.mobilesdk.publisher.adprovider.net;

import android.location.Location;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.LocationReportingMode;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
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
 * Factory for creating a complex URL for Garvevo ads.
 */
public class GarvevoURLBuilder extends BaseURLBuilder {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoURLBuilder.class);
	private StringBuilder urlStringBuilder;
	private GarvevoAdConfiguration adConfiguration;


	/**
	 * The fixed part of the URL is built right away. An invalid configuration throws
	 * AdRequestURLException from the constructor, so no half-built instance escapes.
	 */
	public GarvevoURLBuilder(GarvevoAdConfiguration adConfiguration, DeviceInformationProvider deviceInformation,
			String flashVersion, String cookieValue, LocationMonitor locationMonitor) throws AdRequestURLException {
		this.urlStringBuilder = new StringBuilder();
		this.adConfiguration = adConfiguration;
		
		buildAdUrl(adConfiguration, deviceInformation, flashVersion, cookieValue, locationMonitor);
		
	}

	private void buildAdUrl(GarvevoAdConfiguration adConfiguration, DeviceInformationProvider deviceInformation, 
			String flashVersion, String cookieValue, LocationMonitor locationMonitor) throws AdRequestURLException {
		
		String schema = adConfiguration.getSchema();
		String domainURL = adConfiguration.getDomain();
		int port = adConfiguration.getPort();
		Integer networkId = adConfiguration.getNetworkId();
		Integer subnetworkId = adConfiguration.getSubnetworkId();
		String appName = adConfiguration.getAppName();
		String alias = adConfiguration.getAlias();
		Integer groupId = adConfiguration.getGroupId();
		
		// Validation runs in this order: domain, network and subnetwork ids, alias, app name. Each
		// failure throws UNDEFINED after logging a warning.
		if (domainURL == null) {
			LOGGER.w("The provided domain URL is null. Please provide a valid one.");
			throw new AdRequestURLException(ErrorCause.UNDEFINED);
		}
		
		// Add the schema and the domain information in the URL string.
		this.urlStringBuilder.append(MessageFormat.format("{0}://{1}/adsdk/", schema, (port == 0) ? domainURL : domainURL + ":" + port));
		// Add the API level in the URL string.
		this.urlStringBuilder.append("3.0").append("/");
		// Add the network and subnetwork information to the URL string.
		if (networkId == null || subnetworkId == null) {
			LOGGER.w("The provided network id / subnetwork id are not valid. Network id:" + networkId + ". Subnetwork id: " + subnetworkId + ".");
			throw new AdRequestURLException(ErrorCause.UNDEFINED);
		}
		// The ids are pre-formatted with "#0" because MessageFormat's {0} would add grouping
		// separators; 12345 would become "12,345".
		this.urlStringBuilder.append(MessageFormat.format("{0}.{1}", SIMPLE_NUMBER_FORMATER.format(networkId),
				SIMPLE_NUMBER_FORMATER.format(subnetworkId))).append("/");
		this.urlStringBuilder.append("0").append("/");
		this.urlStringBuilder.append("0").append("/");
		this.urlStringBuilder.append("-1").append("/");
		this.urlStringBuilder.append("GARVEVO").append(";");

		// Add the following parameters: Alias
		if (alias == null || !getUrlValidator().isValidAlias(alias)) {
			LOGGER.w("The provided ad alias is not valid: " + alias + ".");
			throw new AdRequestURLException(ErrorCause.UNDEFINED);
		}
		this.urlStringBuilder.append(buildRegularParam("alias", alias)).append(";");
		// Add the following parameters: Application name
		if (appName == null) {
			LOGGER.w("The provided application name is null. Please provide a valid value.");
			throw new AdRequestURLException(ErrorCause.UNDEFINED);
		}
		// buildKeyValueParam adds the "kv" prefix, so the key sent is "kvappn".
		this.urlStringBuilder.append(buildKeyValueParam("appn", appName)).append(";");

		// Add the following parameters: Application id
		if (deviceInformation.getApplicationId() != null) {
			this.urlStringBuilder.append(buildRegularParam("appbundle", deviceInformation.getApplicationId())).append(";");
		}

		// Add the following parameters: Device id
		if (adConfiguration.isDeviceIDEnabled()) {
			// getDeviceId must return non-null here. The id is sent only when its source is not
			// NONE. limitadtracking is sent only for advertising ids.
			DeviceID cookie = deviceInformation.getDeviceId();
			if (!cookie.getSource().equals(DeviceID.Source.NONE)) {
				this.urlStringBuilder.append(buildRegularParam("appguid", cookie.getId())).append(";");
				if (DeviceID.Source.ADVERTISING_ID.equals(cookie.getSource())) {
					this.urlStringBuilder.append(buildRegularParam("limitadtracking", Boolean.toString(cookie.isLimitAdTrackingEnabled())))
							.append(";");
				}
			}
		}

		// Add the following parameters: Mobile version
		this.urlStringBuilder.append(buildKeyValueParam("mversion", "5")).append(";");
		// Add the following parameters: SDK version
		this.urlStringBuilder.append(buildRegularParam("sdkversion", SDKVersionProvider.getSDKVersionWithUnderscores())).append(";");

		// Add the following parameters: Device OS
		this.urlStringBuilder.append(buildRegularParam("deviceos", deviceInformation.getDeviceOS())).append(";");

		// Add the device screen resolution & density
		this.urlStringBuilder.append(buildRegularParam("screenwidth", deviceInformation.getScreenWidth() + "")).append(";");
		this.urlStringBuilder.append(buildRegularParam("screenheight", deviceInformation.getScreenHeight() + "")).append(";");
		this.urlStringBuilder.append(buildRegularParam("screendensity", DECIMAL_FORMATTER.format(deviceInformation.getScreenDensity()))).append(";");

		// Add the following parameters: Flash
		this.urlStringBuilder.append(buildKeyValueParam("mflash", String.valueOf(flashVersion != null))).append(";");
		if (flashVersion != null) {
			this.urlStringBuilder.append(buildRegularParam("flashver", String.valueOf(flashVersion))).append(";");
		}

		// Add the following parameters: Latitude & Longitude
		if(isLocationProvisioningEnabled()){
			Location location;
			// APPLICATION mode with an app-supplied location uses that location and stops the
			// monitor. Otherwise the monitor starts, and its last known location may be null.
			if (BaseConfiguration.getLocationReportingMode().equals(LocationReportingMode.APPLICATION) && 
					BaseConfiguration.getLastUpdatedLocation() != null) {
				location = BaseConfiguration.getLastUpdatedLocation();
				locationMonitor.stopMonitor();
			} else {
				locationMonitor.startMonitor();
				location = locationMonitor.getLastKnownLocation();
			}


			if (location != null) {
				// Don't send the location if it's older than 24h.
				if ((location.getTime() + (24 * 3600 * 1000)) < System.currentTimeMillis()) {
					LOGGER.d("Location ignored since it's too old.");
				} else {
					this.urlStringBuilder.append(buildRegularParam("lat", LOCATION_DECIMAL_FORMATTER.format(location.getLatitude()))).append(";");
					this.urlStringBuilder.append(buildRegularParam("long", LOCATION_DECIMAL_FORMATTER.format(location.getLongitude()))).append(";");
					this.urlStringBuilder.append(buildRegularParam("geosrc", getLocationReportingMode())).append(";");
				}
			}
		}
		
		// Add the device time zone.
		this.urlStringBuilder.append("devutcoffset").append("=")
				.append(getOffsetInMinutesAsEncodedStringForTimeZone(TimeZone.getDefault())).append(";");
		if (adConfiguration.getUserTimeZone() != null) {
			this.urlStringBuilder.append("usrutcoffset").append("=")
			.append(getOffsetInMinutesAsEncodedStringForTimeZone(adConfiguration.getUserTimeZone())).append(";");
		}

		// Add a random value, built per request.
		this.urlStringBuilder.append(buildRegularParam("random", generateRandomString())).append(";");

		// Add the group id if any.
		if (groupId != null) {
			this.urlStringBuilder.append(buildRegularParam("grp", SIMPLE_NUMBER_FORMATER.format(groupId))).append(";");
		}

		if (cookieValue != null) {
			this.urlStringBuilder.append(buildRegularParam("deliveryID", cookieValue)).append(";");
		}

		// Add the tag type: regular banner.
		this.urlStringBuilder.append(buildRegularParam("tagType", "banner")).append(";");

		// Test mode, if enabled...
		if (PersistenceClient.getFlagRepository().getLiveTestFlag()) {
			this.urlStringBuilder.append(buildKeyValueParam("mlivetest", "1")).append(";");
		}

	}


	/**
	 * Returns the dynamically generated URL for Ad fetching, based on the configuration details
	 * 
	 * @return the new created URL
	 */
	public String buildURL() {

		// Add the extra key values & values if any
		addExtraKeyValueParams(adConfiguration.getExtraKeyValueParams());

		// Concatenate the custom key value params
		StringBuilder customKeyValueParams = new StringBuilder();
		for (Map.Entry<String, LinkedHashSet<String>> entry : getExtraKeyValueParams().entrySet()) {
			String params = buildMultipleValueParam(entry.getKey(), entry.getValue());
			customKeyValueParams.append(params).append(";");
		}

		// Every fixed and extra parameter ends with ';', so exactly one trailing ';' is removed.
		String url = this.urlStringBuilder.toString().concat(customKeyValueParams.toString()); 
		// Remove trailing ';' if any 
		if (url.endsWith(";")) {
			url = url.substring(0, url.length() - 1);
		}

		return url;
	}

	@Override
	protected SDKLogger getLogger() {
		return LOGGER;
	}
}
