/*
 * Stores cached icon records, returning the new row id, and lists the icons tied to one linear or
 * one file record.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence;

import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedIcon;

import java.util.List;

public interface IconDAO {
	long addIcon(CachedIcon icon) throws DAOException;
	List<CachedIcon> getIconsForLinear(long linearId) throws DAOException;
	List<CachedIcon> getIconsByFileId(long fileId) throws DAOException;
}
