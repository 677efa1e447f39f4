/*
 * Records each resource's local path together with its source URL in the Files table, and finds
 * records by row id, by path or as a full list. Path lookup loads every row and compares folder
 * and file name in Java. This lets a file saved under a timestamped name be found from its plain
 * name, and the reverse. All methods use the writable database opened in the constructor.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.FileDAO;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.ResourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SqlFileDAO implements FileDAO {

	private ObjectMapper<ResourceFile> mapper = new ObjectMapper<ResourceFile>() {
		@Override
		public ResourceFile fromCursor(Cursor cursor) {
			ResourceFile file = new ResourceFile();
			file.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
			file.setPathToFile(cursor.getString(cursor.getColumnIndex("PathToFile")));
			file.setUri(cursor.getString(cursor.getColumnIndex("ResourceURL")));
			return file;
		}

		@Override
		public ContentValues toContentValues(ResourceFile file) {
			ContentValues cv = new ContentValues();
			cv.put("PathToFile", file.getPathToFile());
			cv.put("ResourceURL", file.getUri());
			return cv;
		}
	};
	private SQLiteDatabase db;

	public SqlFileDAO(SQLiteOpenHelper helper) {
		db = helper.getWritableDatabase();
	}

	@Override
	public long addFileRecord(ResourceFile file) throws DAOException {
		try {
			// Only the path and URL are written; the row id SQLite assigns is returned, and -1
			// from insert becomes a DAOException.
			long result = db.insert("Files", null, mapper.toContentValues(file));
			if (result < 0) {
				throw new DAOException(ErrorCause.UNDEFINED, "Could not add file record.");
			}
			return result;
		} catch (Exception e) {
			throw new DAOException(ErrorCause.UNDEFINED, "Could not add file record.", e);
		}
	}

	@Override
	public ResourceFile getFileRecordForId(long id) throws DAOException {
		Cursor cursor = null;
		try {
			cursor = db.query("Files", null, "_id=" + id, null, null, null, null);
			// Returns null, not an exception, when no row has this id.
			ResourceFile result = null;
			if (cursor.moveToFirst()) {
				result = mapper.fromCursor(cursor);
			}
			cursor.close();
			return result;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			throw new DAOException(ErrorCause.UNDEFINED, "Could not retrieve file record.", e);
		}
	}

	@Override
	public ResourceFile getFileRecordForPath(String pathToFile) throws DAOException {
		// Precondition: the path contains a '/' and the file name contains a '.'. Otherwise
		// substring throws StringIndexOutOfBoundsException here, outside the try, rather than a
		// DAOException.
		String folderFromPath = pathToFile.substring(0, pathToFile.lastIndexOf("/"));
		String fileName = pathToFile.substring(pathToFile.lastIndexOf("/") + 1);
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
		String shortName = fileName.substring(0, fileName.lastIndexOf("."));
		// A 13-digit timestamp after the last underscore is dropped. Example:
		// "/foo/fooFile_1091772800000.png" gives folder "/foo", shortName "fooFile" and ext "png".
		if (shortName.matches(".*_[0-9]{13}")) {
			shortName = shortName.substring(0, shortName.lastIndexOf("_"));
		}
		// Matches the base name with an optional 13-digit timestamp suffix
		String regex = Pattern.quote(shortName) + "(_[0-9]{13})?\\." + Pattern.quote(ext);
		// With shortName "fooFile" and ext "png", this accepts "fooFile.png" and
		// "fooFile_1234567890123.png" but not "fooFile_12.png". Quoting keeps dots or other regex
		// characters in the name literal.
		Pattern pattern = Pattern.compile(regex);
		Cursor cursor = null;
		try {
			cursor = db.query("Files", null, null, null, null, null, null);
			ResourceFile resultFile = null;
			if (cursor.moveToFirst()) {
				do {
					ResourceFile currentFile = mapper.fromCursor(cursor);
					String folderForFileFromDb = currentFile.getPathToFile().substring(0, currentFile.getPathToFile().lastIndexOf("/"));
					String fileNameFromDb = currentFile.getPathToFile().substring(currentFile.getPathToFile().lastIndexOf("/") + 1);
					// The folder must match exactly, while the name only has to match the pattern.
					// The first such row in cursor order is returned, or null if none matches. A
					// stored path without '/' throws inside the try and surfaces as a
					// DAOException.
					if (    folderForFileFromDb.equals(folderFromPath)
							&& pattern.matcher(fileNameFromDb).matches()
							) {
						resultFile = currentFile;
						break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			return resultFile;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			throw new DAOException(ErrorCause.UNDEFINED, "Could not retrieve file record.", e);
		}
	}

	@Override
	public void deleteFileRecord(ResourceFile file) throws DAOException {
		try {
			// Only the record's database id is used, and no transaction wraps the delete; an id
			// with no row deletes nothing and raises no error.
			db.delete("Files", "_id=" + file.getDatabaseId(), null);
		} catch (Exception e) {
			throw new DAOException(ErrorCause.UNDEFINED, "Could not delete file record.", e);
		}
	}

	@Override
	public List<ResourceFile> getAllFileRecords() throws DAOException {
		Cursor cursor = null;
		try {
			List<ResourceFile> result = new ArrayList<>();
			// An empty table gives an empty list; one row that fails to map fails the whole call.
			cursor = db.query("Files", null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					result.add(mapper.fromCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
			return result;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			throw new DAOException(ErrorCause.UNDEFINED, "Could not retrieve file record.", e);
		}
	}
}
