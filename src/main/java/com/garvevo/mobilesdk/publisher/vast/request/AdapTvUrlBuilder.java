/*
 * Builds an AdapTV VAST request URL from a campaign URL. It appends fixed SDK parameters and adds
 * the device id only when the device allows ad tracking. It then replaces a cache-buster
 * placeholder with eight random digits. Every parameter is appended with a leading "&", so it
 * lands in the query string only if the campaign URL already has one. An invalid campaign URL is
 * rejected before any building starts.
 */
package com.garvevo.mobilesdk.publisher.vast.request;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.deviceinfo.DeviceID;

import java.net.URLEncoder;

/**
 * Util class to assist with building AdapTV VAST urls.
 */
public class AdapTvUrlBuilder {

    /**
     * Creates a complete vast url.
     *
     * @param campaignUrl the raw AdapTV campaign url
     * @param deviceId the device id instance
     * @return completed vast url
     * @throws InvalidVastURLException if the campaign url is null or empty
     */
    public static String build(String campaignUrl, DeviceID deviceId) throws InvalidVastURLException {
        // Throws InvalidVastURLException for a null or empty URL, so nothing after this line runs
        // on bad input.
        validateCampaignUrl(campaignUrl);

        StringBuilder adapTvUrlBuilder = new StringBuilder(campaignUrl);
        appendDefaultParamsToBuilder(adapTvUrlBuilder);

        // The "a.aid" parameter is added only when an id exists and the user has not limited ad
        // tracking.
        if (isAdTrackingEnabled(deviceId)) {
            appendDeviceIdToBuilder(adapTvUrlBuilder, deviceId);
        }

        String adapTvUrl = adapTvUrlBuilder.toString();
        // This runs last, so a placeholder anywhere in the final string is replaced.
        // String.replace swaps every occurrence, and all of them get the same digits.
        adapTvUrl = addCacheBuster(adapTvUrl);
        return adapTvUrl;
    }

    private static void appendDefaultParamsToBuilder(StringBuilder builder) {
        builder.append("&")
                .append(AdapTvUrlBuilder.buildRegularParam("a.sdk", "adaptv"));
        builder.append("&")
                .append(AdapTvUrlBuilder.buildRegularParam("a.sdkType", "android"));
        builder.append("&")
                .append(AdapTvUrlBuilder.buildRegularParam("a.vpaid", "0"));
    }

    private static void validateCampaignUrl(String campaignUrl) throws InvalidVastURLException {
        if (campaignUrl == null || campaignUrl.isEmpty()) {
            throw new InvalidVastURLException(ErrorCause.UNDEFINED, "The provided campaignUrl is invalid.");
        }
    }

    private static String addCacheBuster(String url) {
        // For example, "...&cb={cachebreaker}" becomes "...&cb=04817263". The digits are
        // zero-padded to eight places.
        return url.replace("{cachebreaker}", RandomGenerator.generateDigits(8));
    }

    private static void appendDeviceIdToBuilder(StringBuilder builder, DeviceID deviceId) {
        builder.append("&")
                .append(AdapTvUrlBuilder.buildRegularParam("a.aid", deviceId.getId()));
    }

    private static boolean isAdTrackingEnabled(DeviceID deviceId) {
        // A null id and the NO_ID sentinel both count as no device id.
        boolean deviceIdExists = deviceId != null && !DeviceID.NO_ID.equals(deviceId);
        return deviceIdExists && !deviceId.isLimitAdTrackingEnabled();
    }

    private static String buildRegularParam(String key, String value) {
        StringBuilder sb = new StringBuilder();
        try {
            // URLEncoder leaves letters, digits and "." unchanged, so "a.sdkType=android" comes
            // out as written. A value with spaces would have them encoded as "+".
            sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
        } catch (Exception e) {
            // Any encoding failure falls back to the raw key and value. A null value also ends up
            // here: encoding it throws, and concatenation then yields "a.aid=null".
            return key + "=" + value;
        }
        return sb.toString();
    }

}
