/*
 * Turns the JSON body of an ad response into an Ad, reading each known key only when it is present
 * and leaving the Ad's own values in place for keys that are absent or unrecognized. Integer flags
 * go through getBooleanValueOf, where only 1 and 0 count; other values are logged and skipped.
 * Besides filling the Ad, parsing saves the remote location flag in the persistence client's flag
 * repository whenever it reaches the submitLocation check, and it scans the ad snippet with a
 * GarvevoSignalFinder so that any signal codes found end up in the ad metadata.
 */
package com.garvevo.mobilesdk.publisher.adprovider.json;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdMetadata;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationAction;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for parsing the server's response after a successful ad request.
 */
public class AdResponseParser {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdResponseParser.class);

    /**
     * Picks one entry from a comma-separated animationType list on each parse, so the chosen
     * animation can differ between parses of the same payload.
     */
    private Random random = new Random();
    private GarvevoSignalFinder garvevoSignalFinder = new GarvevoSignalFinder();

    /**
     * Creates and fills in a new Ad object.
     * @param jsonString The string with the payload of the ad request.
     * @return A new Ad object filled in with all the data received from the server.
     * @throws JSONException if the payload is not valid JSON or a value has the wrong type.
     */
    public Ad parseAd(String jsonString) throws JSONException {
        Ad result = new Ad();
        // Malformed text throws JSONException here, and a wrong-typed value in any getString,
        // getInt or getLong call below also throws, so the caller gets no partially filled Ad.
        JSONObject jsonObject = new JSONObject(jsonString);

        /*
         * Parses the deliveryStatus or passes the unknown status
         */
        if (jsonObject.has("deliveryStatus")) {
            String adStatus = jsonObject.getString("deliveryStatus");
            AdStatus status = AdStatus.getStatusForResponseString(adStatus);
            // A null status means the string was not recognized; the Ad then keeps its default
            // status.
            if (status == null) {
                LOGGER.w("Invalid response status: " + adStatus);
            } else {
                result.setAdStatus(status);
            }
        }

        /*
         * Parses the type or passes the unknown type
         */
        if (jsonObject.has("type")) {
            String adType = jsonObject.getString("type");
            AdType type = AdType.getTypeForResponseString(adType);
            // As with the status, an unrecognized type leaves the Ad's default type in place.
            if (type == null) {
                LOGGER.w("Invalid ad type: " + adType);
            } else {
                result.setAdType(type);
            }
        }

        /*
         * Parses the refresh interval.
         */
        if (jsonObject.has("refreshInterval")) {
            result.setRefreshInterval(jsonObject.getInt("refreshInterval"));
        }
        
        /*
         * Location
         */
        if (jsonObject.has("submitLocation")) {
        	LOGGER.v("Response contains parameter with key: submitLocation");

        	// The boxed int goes to getBooleanValueOf, which gives true for 1, false for 0 and
        	// null for anything else.
        	Integer submitLocation = jsonObject.getInt("submitLocation");
        		Boolean shouldSubmitLocation = getBooleanValueOf(submitLocation);
        		if (shouldSubmitLocation != null) {
        			LOGGER.v("Remote location flag will be set to: " + shouldSubmitLocation);
        			PersistenceClient.getFlagRepository().saveRemoteLocationFlag(shouldSubmitLocation);
				} else {
					// An out-of-range value falls back to true, the same result as a missing key,
					// so the flag ends up false only when the server sends exactly 0.
					PersistenceClient.getFlagRepository().saveRemoteLocationFlag(true);
		        	LOGGER.v("Key submitLocation does not contain a valid value");
					LOGGER.v("Remote location flag will be set to: " + true);
				}
        } else {
			PersistenceClient.getFlagRepository().saveRemoteLocationFlag(true);
        	LOGGER.v("Does not contain parameter with key: submitLocation");
			LOGGER.v("Remote location flag will be set to: " + true);
        }

        /*
         * Saves the current time as the ad fetching time.
         */
        result.setTimeStamp(System.currentTimeMillis());

        /*
         * Parses the expirationTimestamp or passes the default value (7 days from current time).
         */
        if (jsonObject.has("expirationTimestamp")) {
            // The server value is taken as seconds and converted to milliseconds to match the
            // local timestamp, for example 60 becomes 60000.
            result.setExpirationDate(jsonObject.getLong("expirationTimestamp") * 1000);
        } else {
            // The fallback is the parse time set just above plus 1000*60*60*24*7 = 604800000 ms.
            // That product still fits in an int before it is added to the long timestamp.
            result.setExpirationDate(result.getTimeStamp() + 1000 * 60 * 60 * 24 * 7);
        }

        /*
         * Parses the animation type.
         */
        if (jsonObject.has("animationType")) {
            String animationTypes = jsonObject.getString("animationType");
            try {
                // For "A,B", split yields two entries, nextInt(2) picks index 0 or 1, and valueOf
                // needs that entry to match an enum constant name exactly. Spaces after the commas
                // or an empty string make valueOf throw, so no animation is set and only an error
                // is logged.
                String[] animations = animationTypes.split(",");
                int index = random.nextInt(animations.length);
                AdAnimation adAnimation = AdAnimation.valueOf(animations[index]);
                result.setAnimation(adAnimation);
            } catch (Exception e) {
                LOGGER.e("The animation type could not be read. (Received animation: " + animationTypes + ")");
            }

        }

        /*
         * Parses the cacheable parameter.
         */
        if (jsonObject.has("cacheable")) {
            Integer cacheable = jsonObject.getInt("cacheable");
            Boolean isCacheable = getBooleanValueOf(cacheable);
            if (isCacheable != null) {
                result.setCacheable(isCacheable);
			} else {
				LOGGER.w("Invalid cacheable value: " + cacheable);
            }
        }

        /*
         * Parses the offlineEnabled parameter.
         */
        if (jsonObject.has("offlineEnabled")) {
            Integer offlineEnabled = jsonObject.getInt("offlineEnabled");
            Boolean isOfflineEnabled = getBooleanValueOf(offlineEnabled);
            if (isOfflineEnabled != null) {
            	result.setAllowOfflineDisplay(isOfflineEnabled);
			} else {
				LOGGER.w("Invalid offline enabled value: " + offlineEnabled);
            }
        }

        /*
         * Parses the cacheSize parameter.
         */
        if (jsonObject.has("cacheSize")) {
            result.setCacheSize(jsonObject.getInt("cacheSize"));
        }

        /*
         * Parses the the snippet parameter.
         */
        if (jsonObject.has("adSnippet")) {
	            String html5 = jsonObject.getString("adSnippet");
	            result.setHtml5Content(html5);
            	// findSignals returns null when the snippet holds no signal codes, so metadata is
            	// created only when there is at least one code; metadata already on the Ad is
            	// reused.
            	int signals[] = garvevoSignalFinder.findSignals(result.getHtml5Content());
            	if (null != signals) {
	            	if (result.getAdMetadata() == null)
	            		result.setAdMetadata(new AdMetadata());
	            	result.getAdMetadata().setSignals(signals);
	            }
        }

        /*
         * Parses the the adManifestUrl parameter.
         */
        if (jsonObject.has("adManifestUrl")) {
            result.setManifestUrl(jsonObject.getString("adManifestUrl"));
        }

        // Declared outside the try so that the warning can still show the raw value when
        // MediationPartnerId.create throws.
        String mediationPartnerId = null;

        /*
         * Parses the the mediationPartnerId parameter.
         */
        if (jsonObject.has("mediationPartnerId")) {
            try {
                mediationPartnerId = jsonObject.getString("mediationPartnerId");
                // Any exception from create leaves the partner id unset rather than failing the
                // whole parse.
                result.setMediationPartnerId(MediationPartnerId.create(mediationPartnerId));
            } catch (Exception e) {
                LOGGER.w("Invalid mediation partner id: " + mediationPartnerId);
            }
        }

        /*
         * Parses the the deliveryID parameter.
         */
        if (jsonObject.has("deliveryID")) {
            result.setDeliveryID(jsonObject.getString("deliveryID"));
        }

        /*
         * Parses the the mediationAction parameter.
         */
        if (jsonObject.has("mediationAction")) {
            String mediationAction = jsonObject.getString("mediationAction");
            try {
                // valueOf requires the exact constant name; a mismatch is logged only at debug
                // level and leaves the action unset.
                result.setMediationAction(MediationAction.valueOf(mediationAction));
            } catch (Exception e) {
                LOGGER.d("Invalid mediation action: " + mediationAction);
            }
        }

        /*
         * Parses the the openLandingPageThroughBrowser parameter.
         */
		if (jsonObject.has("openLandingPageThroughBrowser")) {
			Integer openLandingPageThroughBrowser = jsonObject.getInt("openLandingPageThroughBrowser");
			Boolean isOpenLandingPageThroughBrowser = getBooleanValueOf(openLandingPageThroughBrowser);
			if (isOpenLandingPageThroughBrowser != null) {
				result.setOpenLandingPageThroughBrowser(isOpenLandingPageThroughBrowser);
			} else {
				LOGGER.w("Invalid openLandingPageThroughBrowser value: " + openLandingPageThroughBrowser);
			}
		}

        /*
        * Parses the the appDebug parameter.
        */
        JSONObject appDebugJson = jsonObject.optJSONObject("appDebug");
        if (appDebugJson != null) {
            // toString(2) pretty-prints with two-space indentation, and replace then strips every
            // backslash, for example an escaped "\/" becomes "/".
            result.setAppDebugValue(appDebugJson.toString(2).replace("\\", ""));
        }

        return result;
    }

    private Boolean getBooleanValueOf(Integer value) {
        // The argument is unboxed, so a null would throw; the callers above always pass the result
        // of getInt, so it is never null.
        return value == 1 ? Boolean.valueOf(true) : value == 0 ? Boolean.valueOf(false) : null;
    }

}
