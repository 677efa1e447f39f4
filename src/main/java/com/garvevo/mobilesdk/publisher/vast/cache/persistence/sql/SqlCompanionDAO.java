/*
 * Stores companion records in the Companions table, each row linking a linear id, a URL and a file
 * id, and reads them back by either id. The mapper converts between CachedCompanion objects and
 * rows in both directions. Every method works on the writable database opened in the constructor.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.CompanionDAO;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedCompanion;

import java.util.ArrayList;
import java.util.List;

public class SqlCompanionDAO implements CompanionDAO {

	private ObjectMapper<CachedCompanion> mapper = new ObjectMapper<CachedCompanion>() {
		@Override
		public CachedCompanion fromCursor(Cursor cursor) {
			CachedCompanion companion = new CachedCompanion();
			companion.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
			companion.setLinearId(cursor.getLong(cursor.getColumnIndex("LinearID")));
			companion.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
			companion.setFileId(cursor.getLong(cursor.getColumnIndex("FileId")));
			return companion;
		}

		@Override
		public ContentValues toContentValues(CachedCompanion companion) {
			ContentValues values = new ContentValues();
			values.put("LinearID", companion.getLinearId());
			values.put("Url", companion.getUrl());
			values.put("FileId", companion.getFileId());
			return values;
		}
	};
	private SQLiteDatabase db;

	public SqlCompanionDAO(SQLiteOpenHelper helper) {
		db = helper.getWritableDatabase();
	}

	@Override
	public long addCompanion(CachedCompanion companion) throws DAOException {
		try {
			// The database id is not among the mapped columns, so SQLite assigns the row id, which
			// is returned. A -1 result from insert becomes a DAOException, which the handler below
			// catches and rewraps.
			long result = db.insert("Companions", null, mapper.toContentValues(companion));
			if (result < 0) {
				throw new DAOException(ErrorCause.UNDEFINED, "Failed to add companion ad.");
			}
			return result;
		} catch (Exception e) {
			throw new DAOException(ErrorCause.UNDEFINED, "Failed to add companion ad.", e);
		}
	}

	@Override
	public List<CachedCompanion> getCompanionsForLinear(long linearId) throws DAOException {
		Cursor cursor = null;
		try {
			cursor = db.query("Companions", null,
					"LinearID=" + linearId, null, null, null, null);
			List<CachedCompanion> companions = new ArrayList<>();
			// All matching rows are mapped in cursor order; no match gives an empty list, and the
			// cursor is closed on both the success and the error path.
			if (cursor.moveToFirst()) {
				do {
					companions.add(mapper.fromCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
			return companions;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			throw new DAOException(ErrorCause.UNDEFINED, "Failed to get companions.", e);
		}
	}

	@Override
	public List<CachedCompanion> getCompanionsByFileId(long fileId) throws DAOException {
		Cursor cursor = null;
		try {
			cursor = db.query("Companions", null,
					"FileId=" + fileId, null, null, null, null);
			List<CachedCompanion> companions = new ArrayList<>();
			if (cursor.moveToFirst()) {
				do {
					companions.add(mapper.fromCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
			return companions;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			throw new DAOException(ErrorCause.UNDEFINED, "Failed to get companions.", e);
		}
	}
}
