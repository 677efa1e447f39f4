package com.garvevo.mobilesdk.publisher.vast.cache.persistence;

import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.ResourceFile;

import java.util.List;

/**
 * In the SQL implementation, lookups return null when no record matches, and deletion keys on the
 * record's database ID.
 */
public interface FileDAO {
	/** Saves a file reference to the database, returns the generated rowid. */
	long addFileRecord(ResourceFile resourceFile) throws DAOException;
	/** Gets a file record by ID. */
	ResourceFile getFileRecordForId(long id) throws DAOException;
	/** Returns a file record for a specific path,
	 * or a cached version for a different variable - e.g. "/foo/fooFile_1091772800000.png". */
	ResourceFile getFileRecordForPath(String pathToFile) throws DAOException;
	/** Deletes a file record by ID. */
	void deleteFileRecord(ResourceFile cachedFile) throws DAOException;
	/** Return all file records */
	List<ResourceFile> getAllFileRecords() throws DAOException;
}
