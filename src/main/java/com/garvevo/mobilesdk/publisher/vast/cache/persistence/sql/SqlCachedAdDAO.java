/*
 * Keeps cached VAST ads in the CachedAds table, one row per ad holding its configuration
 * signature, an insert timestamp and the whole response as a Java-serialized blob. The mapper
 * turns objects into rows on insert and rows back into CachedVastResponse objects on query. All
 * methods use the writable database opened in the constructor.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.CachedAdDAO;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedVastResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SqlCachedAdDAO implements CachedAdDAO {

	/**
	 * Reading rebuilds the ad from the blob, then sets the database id, signature and timestamp
	 * from their own columns.
	 */
	private ObjectMapper<CachedVastResponse> mapper = new ObjectMapper<CachedVastResponse>() {
		@Override
		public CachedVastResponse fromCursor(Cursor cursor) throws Exception {
			byte[] serializedAdFromDb = cursor.getBlob(cursor.getColumnIndex("SerializedAd"));
			VastResponse deserializedResponse = getVastResponse(serializedAdFromDb);
			CachedVastResponse ad = new CachedVastResponse(deserializedResponse);
			ad.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
			ad.setConfigurationSignature(cursor.getString(cursor.getColumnIndex("AdCacheId")));
			ad.setAddDateTimestamp(cursor.getLong(cursor.getColumnIndex("AddedTimestamp")));
			return ad;
		}

		@Override
		public ContentValues toContentValues(CachedVastResponse ad) throws Exception {
			ContentValues values = new ContentValues();
			values.put("AdCacheId", ad.getConfigurationSignature());
			values.put("AddedTimestamp", ad.getAddDateTimestamp());
			// The ad is passed as a VastResponse but serialized as its runtime CachedVastResponse
			// object, so everything reachable from it must be Serializable, or writeObject throws
			// and the insert fails.
			byte[] serializedAd = getByteArray(ad);
			values.put("SerializedAd", serializedAd);
			return values;
		}

		private byte[] getByteArray(VastResponse originalAd) throws Exception {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			ObjectOutput objectOutput = new ObjectOutputStream(byteArrayOutputStream);
			objectOutput.writeObject(originalAd);
			byte[] serializedAdAsByteArray = byteArrayOutputStream.toByteArray();
			objectOutput.close();
			byteArrayOutputStream.close();
			return serializedAdAsByteArray;
		}

		private VastResponse getVastResponse(byte[] serializedAdFromDb) throws Exception {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serializedAdFromDb);
			ObjectInput objectInput = new ObjectInputStream(byteArrayInputStream);
			VastResponse vastResponse = (VastResponse) objectInput.readObject();
			byteArrayInputStream.close();
			objectInput.close();
			return vastResponse;
		}
	};

	private SQLiteDatabase db;

	public SqlCachedAdDAO(SQLiteOpenHelper helper) {
		db = helper.getWritableDatabase();
	}

	@Override
	public long addCachedAd(CachedVastResponse ad) throws DAOException {
		try {
			ContentValues values = mapper.toContentValues(ad);
			// The stored timestamp is always the insert time; the timestamp carried on the ad is
			// overwritten in the values.
			values.put("AddedTimestamp", System.currentTimeMillis());
			long result = db.insert("CachedAds", null, values);
			// insert returns -1 on failure; the DAOException thrown here is caught below and
			// rethrown wrapped, so callers see the outer message.
			if (result < 0) {
				throw new DAOException(ErrorCause.UNDEFINED, "Failed to cached ad.");
			}
			return result;
		} catch (Exception e) {
			throw new DAOException(ErrorCause.UNDEFINED, "Failed to cache ad.", e);
		}
	}

	@Override
	public List<CachedVastResponse> getCachedAdsForSignature(String adConfigSignature) throws DAOException {
		Cursor cursor = null;
		try {
			cursor = db.query("CachedAds", null,
					"AdCacheId=?", new String[] { String.valueOf(adConfigSignature) }, null, null, null);
			List<CachedVastResponse> result = new ArrayList<>();
			if (cursor.moveToFirst()) {
				do {
					// One row that fails to deserialize aborts the whole read with a DAOException;
					// no rows gives an empty list.
					result.add(mapper.fromCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
			return result;
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			throw new DAOException(ErrorCause.UNDEFINED, "Failed to retrieve cached ads for signature.", e);
		}
	}

	@Override
	public synchronized void deleteCachedAd(long id) throws DAOException {
		// If delete throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// delete back; an id with no row deletes nothing and raises no error.
		db.beginTransaction();
		try {
			db.delete("CachedAds", "_id=" + id, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DAOException(ErrorCause.UNDEFINED, "Failed to delete cached ad.", e);
		} finally {
			db.endTransaction();
		}
	}
}
