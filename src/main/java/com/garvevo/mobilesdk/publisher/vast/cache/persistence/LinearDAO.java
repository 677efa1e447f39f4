/*
 * Stores cached linear records, returning the new row id, and lists the linears for one ad or
 * those using one file record.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence;

import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedLinear;

import java.util.List;

public interface LinearDAO {

	long addLinear(CachedLinear linear) throws DAOException;
	List<CachedLinear> getOrderedLinearsForAd(long adId) throws DAOException;
	List<CachedLinear> getLinearsByFileId(long cachedFileId) throws DAOException;
}
