/*
 * Persists the linear entries of cached VAST ads in the Linears table and reads them back either
 * by owning cached ad id or by file id. As in the icon store, a private ObjectMapper turns
 * CachedLinear objects into column values and cursor rows back into objects. Every failure leaves
 * the public methods as a DAOException. A Linears row's _id is the value that Icons rows hold in
 * LinearAdId, and deleting the owning CachedAds row removes these rows through the database
 * trigger.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.LinearDAO;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedLinear;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SqlLinearDAO implements LinearDAO {
    private SQLiteDatabase db;

    public SqlLinearDAO(SQLiteOpenHelper helper) {
        db = helper.getWritableDatabase();
    }

    @Override
    public long addLinear(CachedLinear linear) throws DAOException {
        try {
            // Returns the new row's _id as assigned by SQLite, since _id is not among the inserted
            // values.
            return db.insert("Linears", null, mapper.toContentValues(linear));
        } catch (Exception e) {
            throw new DAOException(ErrorCause.UNDEFINED, "Could not add linear.", e);
        }
    }

    @Override
    public List<CachedLinear> getOrderedLinearsForAd(long cachedAdId) throws DAOException {
        Cursor cursor = null;
        try {
            // Matches rows whose CachedAdId equals the _id of the owning CachedAds row.
            cursor = db.query("Linears", null, "CachedAdId" + "=" + cachedAdId, null, null, null, null);
            List<CachedLinear> linears = new ArrayList<CachedLinear>();
            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    linears.add(mapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return linears;
        } catch (Exception e) {
            // The cursor stays null if the query itself threw, hence the check before closing.
            if (cursor != null) {
                cursor.close();
            }
            throw new DAOException(ErrorCause.UNDEFINED, "Could not get linears for ad.", e);
        }
    }

    @Override
    public List<CachedLinear> getLinearsByFileId(long fileId) throws DAOException {
        Cursor cursor = null;
        try {
            cursor = db.query("Linears", null, "FileId" + "=" + fileId, null, null, null, null);
            List<CachedLinear> linears = new ArrayList<CachedLinear>();
            if (cursor.moveToFirst()) {
                do {
                    linears.add(mapper.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return linears;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw new DAOException(ErrorCause.UNDEFINED, "Could not get linears for ad.", e);
        }
    }

    private ObjectMapper<CachedLinear> mapper = new ObjectMapper<CachedLinear>() {
        @Override
        public CachedLinear fromCursor(Cursor cursor) throws IOException, ClassNotFoundException {
            CachedLinear result = new CachedLinear();
            result.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
            result.setCachedAdId(cursor.getLong(cursor.getColumnIndex("CachedAdId")));
            result.setFileId(cursor.getLong(cursor.getColumnIndex("FileId")));
            String typeName = cursor.getString(cursor.getColumnIndex("LinearType"));
            // The sentinel string stands for a missing type: toContentValues writes UNDEFINED when
            // getType() is null, and reading it back restores null, e.g. null -> UNDEFINED ->
            // null.
            if (typeName.equals("UNDEFINED"))  {
                result.setType(null);
            } else {
                // valueOf throws IllegalArgumentException for a name that is not an AdType
                // constant, such as a row stored under a constant that has since been renamed; the
                // calling method wraps it in DAOException.
                result.setType(AdType.valueOf(typeName));
            }
            result.setUrl(cursor.getString(cursor.getColumnIndex("Url")));
            return result;
        }

        @Override
        public ContentValues toContentValues(CachedLinear obj) throws IOException {
            ContentValues result = new ContentValues();
            result.put("CachedAdId", obj.getCachedAdId());
            result.put("FileId", obj.getFileId());
            // Stores the enum by name, not ordinal, so reordering the AdType constants keeps
            // stored rows readable.
            result.put("LinearType", obj.getType() != null ? obj.getType().name() : "UNDEFINED");
            result.put("Url", obj.getUrl());
            return result;
        }
    };

}
