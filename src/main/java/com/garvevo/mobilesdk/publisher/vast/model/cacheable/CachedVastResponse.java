package com.garvevo.mobilesdk.publisher.vast.model.cacheable;

import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;

import java.io.Serializable;

/**
 * This class represents all parsed ads from one vast-response. This object is
 * stored in the database.
 */
public class CachedVastResponse extends VastResponse implements Serializable {

	/** Generated serial version ID. */
	private static final long serialVersionUID = 1L;

	/** The internal database id of this cached ad. */
	private long databaseId;

	/**
	 * The time since 1970 (using the java time standard) at which this ad was
	 * added to the cache.
	 */
	private long addDateTimestamp;

	/** This is the configuration signature, this cached ad belongs to. */
	private String configurationSignature;

	/**
	 * A default constructor.
	 */
	public CachedVastResponse() {

	}

	/**
	 * Constructor that will take in a vast response and transform it into a
	 * cached vast respone.
	 * 
	 * @param response
	 *            The vast response, of which the ads, errors and version will
	 *            be copied to the new object.
	 */
	public CachedVastResponse(VastResponse response) {
		// The response must not be null. databaseId, addDateTimestamp and configurationSignature
		// stay at 0 or null until their setters are called.
		this.setAds(response.getAds());
		this.setErrors(response.getErrors());
		this.setVersion(response.getVersion());
	}

	/**
	 * The signature that uniquely identifies the configuration.
	 * 
	 * @return The signature.
	 */
	public String getConfigurationSignature() {
		// This links the cached ad to the CacheableConfig with the same adConfigSignature. It is
		// null until it is set.
		return configurationSignature;
	}

	/**
	 * Set the signature of the configuration.
	 * 
	 * @param configurationSignature
	 *            The configurationSignature.
	 */
	public void setConfigurationSignature(String configurationSignature) {
		this.configurationSignature = configurationSignature;
	}

	/**
	 * Get the time since 1970 (in the java time scaling) at which this ad has
	 * been added to the cache.
	 * 
	 * @return The date in millis.
	 */
	public long getAddDateTimestamp() {
		// Milliseconds since the epoch, the scale of System.currentTimeMillis(). It is 0 until it
		// is set.
		return addDateTimestamp;
	}

	/**
	 * Set the creation timespan.
	 * 
	 * @param addDateTimestamp
	 *            The date in millis since 1970.
	 */
	public void setAddDateTimestamp(long addDateTimestamp) {
		this.addDateTimestamp = addDateTimestamp;
	}

	/**
	 * Return the database id for this object.
	 * 
	 * @return The cached ad object id.
	 */
	public long getDatabaseId() {
		// Returns 0 until the stored row id is assigned.
		return databaseId;
	}

	/**
	 * Set the internal database id of this cached ad object.
	 * 
	 * @param databaseId
	 *            The id.
	 */
	public void setDatabaseId(long databaseId) {
		this.databaseId = databaseId;
	}
}
