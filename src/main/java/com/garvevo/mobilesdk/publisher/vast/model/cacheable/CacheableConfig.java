package com.garvevo.mobilesdk.publisher.vast.model.cacheable;

import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;

import java.io.Serializable;

/**
 * This class contains the configuration of the SDK. It also keeps track of
 * stored ad in relation to the ad slot.
 */
public class CacheableConfig implements Serializable {

	/** Generated serial version ID. */
	private static final long serialVersionUID = 1L;

	/** The configuration of the SDK. */
	private GarvevoVideoConfiguration configuration;

	/** Signature that unique identifies a configuration. */
	private String adConfigSignature;

	/** The maximum number of cached ads for this configuration. */
	private int maxNumberOfCachedAds;

	/** Flag signalling whether caching is active ot not. */
	private boolean isCachingActive;

	/**
	 * Default constructor.
	 */
	public CacheableConfig() {

	}

	/**
	 * Constructor that will take in an {@link GarvevoVideoConfiguration} and
	 * will derive the signatur of this configuration.
	 * 
	 * @param config
	 *            The configuration that should be inserted.
	 */
	public CacheableConfig(GarvevoVideoConfiguration config) {
		// The config must not be null; a null argument throws a NullPointerException on the next
		// line.
		this.configuration = config;
		// The signature is read once, here. Later changes to the config, or a later
		// setConfiguration() call, do not update it.
		this.adConfigSignature = config.getConfigurationSignature();
	}

	/**
	 * Return the signature of the configuration. This is a unique string that
	 * identifies a configuration.
	 * 
	 * @return The unique configuration signature
	 */
	public String getAdConfigSignature() {
		// Returns null for an object built with the default constructor until
		// setAdConfigSignature() is called.
		return adConfigSignature;
	}

	/**
	 * Set the unique signature of this configuration.
	 * 
	 * @param adConfigSignature
	 *            The configuration signature
	 */
	public void setAdConfigSignature(String adConfigSignature) {
		this.adConfigSignature = adConfigSignature;
	}

	/**
	 * Return the configuration object.
	 * 
	 * @return The configuration.
	 */
	public GarvevoVideoConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Set the configuration object.
	 * 
	 * @param configuration
	 *            The configuration.
	 */
	public void setConfiguration(GarvevoVideoConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * The maximum number of cached ads for this configuration.
	 * 
	 * @return The number of maximal cached ads.
	 */
	public int getMaxNumberOfCachedAds() {
		// Defaults to 0 when it has never been set.
		return maxNumberOfCachedAds;
	}

	/**
	 * Sets the maximum number of cached ads.
	 * 
	 * @param maxNumberOfCachedAds
	 *            The maximum number of cached ads.
	 */
	public void setMaxNumberOfCachedAds(int maxNumberOfCachedAds) {
		this.maxNumberOfCachedAds = maxNumberOfCachedAds;
	}

	/**
	 * The flag signalling if caching is active or not.
	 * 
	 * @return True if caching is active, otherwise false.
	 */
	public boolean isCachingActive() {
		// Defaults to false, so caching is off until setIsCachingActive(true) is called.
		return isCachingActive;
	}

	/**
	 * Set whether caching is active or not.
	 * 
	 * @param isCachingActive
	 *            True if caching is active, otherwise false.
	 */
	public void setIsCachingActive(boolean isCachingActive) {
		this.isCachingActive = isCachingActive;
	}
}
