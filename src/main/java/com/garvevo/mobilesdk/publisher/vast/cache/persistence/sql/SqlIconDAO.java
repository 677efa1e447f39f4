/*
 * Stores and reads icon rows of the VAST offline cache in the Icons table, using a writable SQLite
 * database obtained once at construction. A private ObjectMapper converts between CachedIcon and
 * table columns: toContentValues builds the row for an insert, and fromCursor rebuilds one object
 * per result row. Each public method catches every exception and rethrows it as a DAOException,
 * closing any open cursor first, so callers deal with one exception type.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.IconDAO;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedIcon;

import java.util.ArrayList;
import java.util.List;

public class SqlIconDAO implements IconDAO {
    /**
     * Opened by the constructor and kept for the object's lifetime; every query and insert in this
     * class goes through it.
     */
    private SQLiteDatabase db;

    public SqlIconDAO(SQLiteOpenHelper helper) {
        db = helper.getWritableDatabase();
    }

    @Override
    public long addIcon(CachedIcon icon) throws DAOException {
        try {
            // insert returns the new row's _id, or -1 when SQLite rejects the row; _id is not
            // among the values, so SQLite assigns it.
            long result = db.insert("Icons", null, mapper.toContentValues(icon));
            if (result < 0) {
                throw new DAOException(ErrorCause.UNDEFINED, "Could not insert icon");
            } else {
                return result;
            }
        } catch (Exception e){
            throw new DAOException(ErrorCause.UNDEFINED, "Could not insert icon", e);
        }
    }

    @Override
    public List<CachedIcon> getIconsForLinear(long linearAdId) throws DAOException {
        Cursor cursor = null;
        try {
            // The id is a long, so the concatenated selection holds only digits and an optional
            // minus sign, e.g. LinearAdId=12.
            cursor = db.query("Icons", null, "LinearAdId"+"="+linearAdId, null, null, null, null);
            List<CachedIcon> result = new ArrayList<CachedIcon>();
            // moveToFirst is false for an empty result, so no matching rows yields an empty list
            // rather than null.
            if (cursor.moveToFirst()) {
                do  {
                    result.add(mapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw new DAOException(ErrorCause.UNDEFINED, "Could not retrieve icons for linear.", e);
        }
    }

    @Override
    public List<CachedIcon> getIconsByFileId(long fileId) throws DAOException {
        Cursor cursor = null;
        try {
            // Same scan as getIconsForLinear, but it matches on the FileId column instead.
            cursor = db.query("Icons", null, "FileId"+"="+fileId, null, null, null, null);
            List<CachedIcon> result = new ArrayList<CachedIcon>();
            if (cursor.moveToFirst()) {
                do  {
                    result.add(mapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw new DAOException(ErrorCause.UNDEFINED, "Could not retrieve icons for linear.", e);
        }
    }

    /**
     * Instance field initializers run before the constructor body, so mapper is ready before any
     * method can use it.
     */
    private ObjectMapper<CachedIcon> mapper = new ObjectMapper<CachedIcon>() {
        @Override
        public CachedIcon fromCursor(Cursor cursor) {
            CachedIcon result = new CachedIcon();
            // Columns are looked up by name, so their order in the table does not matter; a
            // missing column gives index -1, the read throws, and the calling method wraps that in
            // DAOException.
            result.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
            result.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
            result.setLinearId(cursor.getLong(cursor.getColumnIndex("LinearAdId")));
            result.setFileId(cursor.getLong(cursor.getColumnIndex("FileId")));
            return result;
        }

        @Override
        public ContentValues toContentValues(CachedIcon obj) {
            ContentValues result = new ContentValues();
            result.put("FileId", obj.getFileId());
            result.put("LinearAdId", obj.getLinearId());
            result.put("Url", obj.getUrl());
            return result;
        }
    };


}
