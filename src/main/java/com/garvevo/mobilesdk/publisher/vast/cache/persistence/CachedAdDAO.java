package com.garvevo.mobilesdk.publisher.vast.cache.persistence;

import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedVastResponse;

import java.util.List;

/**
 * Ads are grouped by configuration signature. The count per signature is what CachingContext
 * compares against each config's ad limit.
 */
public interface CachedAdDAO {
	/** Saves a cached ad to the database, returning the generated rowid. */
	long addCachedAd(CachedVastResponse ad) throws DAOException;
	/** Return cached ads for the given signature. */
	List<CachedVastResponse> getCachedAdsForSignature(String adConfigSignature) throws DAOException;
	/** Deletes a cached ad from the database. */
	void deleteCachedAd(long id) throws DAOException;
}
