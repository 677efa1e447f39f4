/*
 * Provides the shared helpers that concrete builders use to assemble ad request URLs. It encodes
 * single and multi-valued "name=value" parameters and collects custom key-values under
 * "kv"-prefixed keys, capped by key and value count. It also formats numbers and time zone
 * offsets, creates a per-request random key and decides from global configuration and a remote
 * flag whether location may be sent. Subclasses supply the logger used for warnings and read the
 * collected key-values back through getExtraKeyValueParams to render them.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.LocationReportingMode;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Base class for building ad request URLs.
 */
public abstract class BaseURLBuilder {

	/**
	 * The "#0" pattern has no grouping or fraction digits, so 12345 prints as "12345".
	 */
	protected static final NumberFormat SIMPLE_NUMBER_FORMATER = new DecimalFormat("#0");
	/**
	 * US symbols keep '.' as the decimal separator whatever the device locale is.
	 */
	protected static final DecimalFormatSymbols DECIMAL_FORMAT_SYMBOLS = new DecimalFormatSymbols(Locale.US);
	/**
	 * Prints one or two fraction digits, e.g. 2 becomes "2.0" and 1.5 stays "1.5".
	 */
	protected static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#0.0#", DECIMAL_FORMAT_SYMBOLS);
	/**
	 * Keeps up to eight fraction digits and drops trailing zeros, e.g. 48.1 prints as "48.1".
	 */
	public static final DecimalFormat LOCATION_DECIMAL_FORMATTER = new DecimalFormat("##.########", DECIMAL_FORMAT_SYMBOLS);

	/**
	 * Keys keep their first-insertion order, and each value set drops duplicates while keeping
	 * order.
	 */
	private HashMap<String, LinkedHashSet<String>> extraKeyValueParams = new LinkedHashMap<String, LinkedHashSet<String>>();
	private URLValidator urlValidator;

	public BaseURLBuilder() {
		this.urlValidator = new URLValidator();
	}

	protected URLValidator getUrlValidator() {
		return urlValidator;
	}

	public HashMap<String, LinkedHashSet<String>> getExtraKeyValueParams() {
		return extraKeyValueParams;
	}

	protected void addExtraKeyValueParams(Map<String, List<String>> extraKeyValueParams) {
		for (Map.Entry<String, List<String>> entry : extraKeyValueParams.entrySet()) {
			for (String value: entry.getValue()) {
				try {
					// Values are URL-encoded here, before validation, and buildMultipleValueParam
					// appends them unchanged.
					addExtraKeyValueParam(entry.getKey(), URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Should never happen for UTF-8.
				}
			}
		}
	}

	protected void addExtraKeyValueParam(String key, String value) {
		// Validation runs on the raw key, but storage and output use the "kv"-prefixed key.
		String storedKey = "kv" + key;
		if (!getUrlValidator().isValidKey(key) || !getUrlValidator().isValidValue(value)) {
			getLogger().w("The key or value of the provided extra parameter contains invalid characters. Skipping parameter. " + "Key: " + key + " Value: " + value);
			return;
		}
		LinkedHashSet<String> extraVals = this.extraKeyValueParams.get(storedKey);
		if (extraVals == null) {
			extraVals = new LinkedHashSet<String>();
			// Allows at most 192 distinct keys; a new key beyond that is skipped along with all
			// its values.
			if (this.extraKeyValueParams.keySet().size() < 192) {
				this.extraKeyValueParams.put(storedKey, extraVals);
			} else {
				getLogger().w("The maximum number of keys has been reached for this URL. Skipping key: " + key + 
						" and all its values."); 
				return;
			}
		}
		// The count is taken before adding, so the total stays at or below 4092; a duplicate value
		// adds nothing.
		if (getTotalNumberOfCustomValues() < 4092) {
			extraVals.add(value);
		} else {
			getLogger().w("The maximum number of values has been reached for key: " + key + 
					". Skipping value: " + value);
		}
	}

	/**
	 * Recounts every set on each call, so the cost grows with the number of stored keys.
	 */
	private int getTotalNumberOfCustomValues() {
		int accum = 0;
		for (String k: this.extraKeyValueParams.keySet()) {
			LinkedHashSet<String> value = this.extraKeyValueParams.get(k);
			accum += value.size();
		}
		return accum;
	}

	protected String buildKeyValueParam(String customKey, String value) {
		return buildRegularParam("kv" + customKey, value);
	}

	protected String buildRegularParam(String param, String value) {
		StringBuilder builder = new StringBuilder();
		String result = "";

		try {
			builder.append(URLEncoder.encode(param, "UTF-8"));
			builder.append("=");
			builder.append(GarvevoURLEncoder.encode(value, "UTF-8"));
			result = builder.toString();
		} catch (UnsupportedEncodingException e) {
			// On failure the method returns an empty string.
			getLogger().w("UTF-8 not supported on this platform. ");
		}

		return result;
	}

	protected String buildMultipleValueParam(String param, Set<String> values) {

		StringBuilder builder = new StringBuilder();

		try {
			builder.append(URLEncoder.encode(param, "UTF-8"));
			builder.append("=");
			// Values are joined with ':', so {a, b} under "kvcolor" renders as "kvcolor=a:b".
			for (Iterator<String> i = values.iterator(); i.hasNext();) {
				String element = i.next();
				builder.append(element);
				if (i.hasNext()) {
					builder.append(":");
				}
			}
		} catch (UnsupportedEncodingException e) {
			getLogger().w("UTF-8 not supported on this platform. ");
		}

		return builder.toString();
	}

	/**
	 * Create random key for unique identification of ad request.
	 * 
	 * @return string representing a random key
	 */
	protected String generateRandomString() {
		String uuid = UUID.randomUUID().toString();
		// Removing the four hyphens from the 36-character UUID leaves 32 hex characters.
		uuid = uuid.replace("-", "");
		return uuid;
	}

	protected String getOffsetInMinutesAsEncodedStringForTimeZone(TimeZone timeZone) {
		// The offset is taken for the current instant, so daylight saving time is included.
		int totalOffsetInMillis = timeZone.getOffset(System.currentTimeMillis());
		// Division truncates toward zero; for example, -18000000 ms gives -300 minutes, rendered
		// as "%2D300".
		int offset = totalOffsetInMillis / 60 / 1000;
		String plusOrMinutesInUrlFormat = offset < 0 ? "%2D" : "%2B";
		return plusOrMinutesInUrlFormat + Math.abs(offset);
	}

	/**
	 * Check if location provisioning is enabled (SDK/APPLICATION mode and remotely toggled via flags)
	 * @return true if location provisioning is enabled
	 */
	protected boolean isLocationProvisioningEnabled() {
		// Requires both an SDK or APPLICATION reporting mode and the remote location flag.
		return (BaseConfiguration.getLocationReportingMode().equals(LocationReportingMode.SDK) || 
				BaseConfiguration.getLocationReportingMode().equals(LocationReportingMode.APPLICATION)) && 
				PersistenceClient.getFlagRepository().getRemoteLocationFlag();
	}

	/**
	 * @return the location source parameter value: "3" for APPLICATION mode, "1" otherwise
	 */
	protected String getLocationReportingMode() {
		LocationReportingMode locationReportingMode = BaseConfiguration.getLocationReportingMode();
		return LocationReportingMode.APPLICATION.equals(locationReportingMode) ? "3" : "1";
	}

	protected abstract SDKLogger getLogger();
}
