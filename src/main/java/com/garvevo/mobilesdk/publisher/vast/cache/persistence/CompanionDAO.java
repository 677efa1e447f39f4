/*
 * Stores cached companion records, returning the new row id, and lists the companions tied to one
 * linear or one file record.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence;

import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedCompanion;

import java.util.List;

public interface CompanionDAO {
	long addCompanion(CachedCompanion companion) throws DAOException;
	List<CachedCompanion> getCompanionsForLinear(long linearId) throws DAOException;
	List<CachedCompanion> getCompanionsByFileId(long fileId) throws DAOException;
}
