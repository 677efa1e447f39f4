package com.garvevo.mobilesdk.publisher.vast.cache.persistence;

import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CacheableConfig;

import java.util.List;

public interface VideoAdConfigurationDAO {
	/**
	 * CachingContext uses each returned config as a HashMap key.
	 */
	List<CacheableConfig> getAllConfigurations() throws DAOException;

	/**
	 * Stores the config under its signature, replacing an earlier row with the same signature.
	 */
	void addConfiguration(CacheableConfig config) throws DAOException;
}
