package com.garvevo.mobilesdk.publisher.adprovider.net;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.publisher.monitors.LocationMonitor;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.AdapTvVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.request.AdSpotType;
import com.garvevo.mobilesdk.publisher.vast.request.AdapTvUrlBuilder;
import com.garvevo.mobilesdk.publisher.vast.request.InvalidVastURLException;
import com.garvevo.mobilesdk.publisher.vast.request.VastURLBuilder;

/**
 * Factory for creating ad request URLs.
 */
public class AdRequestURLFactory {

	/**
	 * @param adConfiguration {@link BaseAdConfiguration} instance.
	 * @param deviceInformation {@link DeviceInformationProvider} instance with device specific information.
	 * @param flashVersion flash version detected on the device.
	 * @param cookieValue delivery id to be passed to the server as parameter.
	 * @param locationMonitor {@link LocationMonitor} specifying device's current location.
	 * @return the dynamically generated ad request URL given the actual parameters configuration.
	 * @throws AdRequestURLException an exception containing further details regarding the problem.
	 */
	public String createAdURL(BaseAdConfiguration adConfiguration, DeviceInformationProvider deviceInformation, String flashVersion,
			String cookieValue, LocationMonitor locationMonitor) throws AdRequestURLException {
		String adURL;
		// Dispatches on the runtime type. Any other configuration type gets an unchecked
		// IllegalArgumentException, not AdRequestURLException. A null configuration reaches
		// getClass() and throws NullPointerException.
		if (adConfiguration instanceof GarvevoAdConfiguration) {
			adURL = createGarvevoURL((GarvevoAdConfiguration) adConfiguration, deviceInformation, flashVersion, cookieValue, locationMonitor);
		} else if (adConfiguration instanceof GenericAdConfiguration) {
			adURL = createGenericURL((GenericAdConfiguration) adConfiguration, deviceInformation, flashVersion, cookieValue, locationMonitor);
		} else {
			throw new IllegalArgumentException("Unsupported configuration type: " + adConfiguration.getClass().getSimpleName());
		}
		return adURL;
	}

	/**
	 * @param videoConfiguration {@link GarvevoVideoConfiguration} instance.
	 * @param deviceInformation {@link DeviceInformationProvider} instance with device specific information.
	 * @param flashVersion flash version detected on the device.
	 * @param locationMonitor {@link LocationMonitor} specifying device's current location.
	 * @return the dynamically generated URL for retrieving a non-linear (overlay) video ad for the provided {@link GarvevoVideoConfiguration} instance.
	 * @throws AdRequestURLException an exception containing further details regarding the problem.
	 */
	public String createNonLinearVideoAdURL(BaseVideoConfiguration videoConfiguration, DeviceInformationProvider deviceInformation,
			String flashVersion, LocationMonitor locationMonitor) throws AdRequestURLException {
		// Only Garvevo video configurations can request overlays. A null configuration throws
		// NullPointerException here.
		if (!(videoConfiguration instanceof GarvevoVideoConfiguration)) {
			throw new IllegalArgumentException("Unsupported configuration type: " + videoConfiguration.getClass().getSimpleName());
		}

		GarvevoVideoConfiguration garvevoVideoConfiguration = (GarvevoVideoConfiguration) videoConfiguration;
		VastURLBuilder urlBuilder = new VastURLBuilder(garvevoVideoConfiguration, deviceInformation, flashVersion, locationMonitor);
		// Non-linear requests always use the overlay spot type, whatever linear ad types the
		// configuration lists.
		urlBuilder.setAdSpotType(AdSpotType.overlay);
		urlBuilder.setDeviceId(deviceInformation.getDeviceId());
		urlBuilder.setAppName(garvevoVideoConfiguration.getAppName());
		urlBuilder.setAlias(garvevoVideoConfiguration.getAlias());
		// An InvalidVastURLException keeps its own ErrorCause. Any other exception becomes
		// UNDEFINED, and the original exception is not attached.
		try {
			return urlBuilder.build();
		} catch (InvalidVastURLException ex) {
			throw new AdRequestURLException(ex.getErrorCause());
		} catch (Exception e) {
			throw new AdRequestURLException(ErrorCause.UNDEFINED);
		}
	}

	/**
	 * @param videoConfiguration {@link AdapTvVideoConfiguration} or {@link GarvevoVideoConfiguration} instance.
	 * @param deviceInformation {@link DeviceInformationProvider} instance with device specific information.
	 * @param vastAdType {@link AdType} identifying the position in time where a linear VAST ad spot will be included in the streaming content.
	 * @param flashVersion flash version detected on the device.
	 * @param locationMonitor {@link LocationMonitor} specifying device's current location.
	 * @return the dynamically generated URL for retrieving an ad compatible with the VAST specifications.
	 * @throws AdRequestURLException an exception containing further details regarding the problem.
	 */
	public String createLinearVideoAdURL(BaseVideoConfiguration videoConfiguration, DeviceInformationProvider deviceInformation, AdType vastAdType,
			String flashVersion, LocationMonitor locationMonitor) throws AdRequestURLException {

		String adUrl;
		// The AdapTv path uses only the campaign and the device id. vastAdType, flashVersion and
		// locationMonitor are ignored here.
		if (videoConfiguration instanceof AdapTvVideoConfiguration) {

			AdapTvVideoConfiguration adapTvVideoConfiguration = (AdapTvVideoConfiguration) videoConfiguration;
			try {
				adUrl = AdapTvUrlBuilder.build(adapTvVideoConfiguration.getCampaign(), deviceInformation.getDeviceId());
			} catch (InvalidVastURLException e) {
				throw new AdRequestURLException(e.getErrorCause());
			} catch (Exception ex) {
				throw new AdRequestURLException(ErrorCause.UNDEFINED);
			}

		} else if (videoConfiguration instanceof GarvevoVideoConfiguration) {
			GarvevoVideoConfiguration garvevoVideoConfiguration = (GarvevoVideoConfiguration) videoConfiguration;
			VastURLBuilder urlBuilder = getBuilderWithBasicInformation(garvevoVideoConfiguration, deviceInformation, vastAdType, flashVersion,
					locationMonitor);

			// Add the extra data for companions if needed.
			if (garvevoVideoConfiguration.getLinearAdTypes().contains(AdType.COMPANION_TOP)) {
				urlBuilder.addCompanionRequestParameters(AdType.COMPANION_TOP, 0, 0);
			}
			if (garvevoVideoConfiguration.getLinearAdTypes().contains(AdType.COMPANION_BOTTOM)) {
				urlBuilder.addCompanionRequestParameters(AdType.COMPANION_BOTTOM, 0, 0);
			}
			if (garvevoVideoConfiguration.getLinearAdTypes().contains(AdType.COMPANION_LEFT)) {
				urlBuilder.addCompanionRequestParameters(AdType.COMPANION_LEFT, 0, 0);
			}
			if (garvevoVideoConfiguration.getLinearAdTypes().contains(AdType.COMPANION_RIGHT)) {
				urlBuilder.addCompanionRequestParameters(AdType.COMPANION_RIGHT, 0, 0);
			}
			try {
				adUrl = urlBuilder.build();
			} catch (InvalidVastURLException ex) {
				throw new AdRequestURLException(ex.getErrorCause());
			} catch (Exception e) {
				throw new AdRequestURLException(ErrorCause.UNDEFINED);
			}

		} else {
			throw new IllegalArgumentException("Unsupported configuration type: " + videoConfiguration.getClass().getSimpleName());
		}
		return adUrl;
	}

	/**
	 * Shared by linear requests. A null vastAdType throws NullPointerException in the switch. Any
	 * type other than the three roll types leaves the spot type unset.
	 */
	private VastURLBuilder getBuilderWithBasicInformation(GarvevoVideoConfiguration videoConfiguration,
			DeviceInformationProvider deviceInformation, AdType vastAdType, String flashVersion, LocationMonitor locationMonitor) {
		VastURLBuilder urlBuilder = new VastURLBuilder(videoConfiguration, deviceInformation, flashVersion, locationMonitor);

		// Set the ad placement type.
		switch (vastAdType) {
		case PRE_ROLL:
			urlBuilder.setAdSpotType(AdSpotType.pre_roll);
			break;
		case MID_ROLL:
			urlBuilder.setAdSpotType(AdSpotType.mid_roll);
			break;
		case POST_ROLL:
			urlBuilder.setAdSpotType(AdSpotType.post_roll);
			break;
		default:
			break;
		}

		// Set the optional parameters if any was provided.
		int videoWidth = videoConfiguration.getVideoWidth();
		// 0 means not configured. The dimension is sent only when both width and height are
		// non-zero.
		if (videoWidth != 0) {
			int videoHeight = videoConfiguration.getVideoHeight();
			if (videoHeight != 0) {
				urlBuilder.setDimension(videoWidth, videoHeight);
			}
		}
		int videoLength = videoConfiguration.getVideoLength();
		// Length and bitrate follow the same rule: a value of 0 is left out of the request.
		if (videoLength != 0) {
			urlBuilder.setLength(videoLength);
		}
		int videoBitrate = videoConfiguration.getVideoBitrate();
		if (videoBitrate != 0) {
			urlBuilder.setBitrate(videoBitrate);
		}
		if (videoConfiguration.getVideoType() != null) {
			urlBuilder.setVideoType(videoConfiguration.getVideoType());
		}

		// Overlay requests set these same three values.
		urlBuilder.setDeviceId(deviceInformation.getDeviceId());
		urlBuilder.setAppName(videoConfiguration.getAppName());
		urlBuilder.setAlias(videoConfiguration.getAlias());
		return urlBuilder;
	}

	private String createGarvevoURL(GarvevoAdConfiguration adConfiguration, DeviceInformationProvider deviceInformation,
			String flashVersion, String cookieValue, LocationMonitor locationMonitor) throws AdRequestURLException {
		// The constructor does all validation and may throw. buildURL only appends the extra
		// key-values.
		GarvevoURLBuilder urlBuilder = new GarvevoURLBuilder(adConfiguration, deviceInformation, flashVersion, cookieValue, locationMonitor);
		return urlBuilder.buildURL();
	}

	private String createGenericURL(GenericAdConfiguration adConfiguration, DeviceInformationProvider deviceInformation,
			String flashVersion, String cookieValue, LocationMonitor locationMonitor) throws AdRequestURLException {
		GenericURLBuilder urlBuilder = new GenericURLBuilder(adConfiguration, deviceInformation, flashVersion, cookieValue, locationMonitor);
		return urlBuilder.buildURL();
	}
}
