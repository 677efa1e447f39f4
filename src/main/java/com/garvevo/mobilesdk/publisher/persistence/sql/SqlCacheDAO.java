/*
 * Finds or creates the cache row for a placement identifier in table cache, so callers get one id
 * per placement, which ads are then tied to through cache_id.
 */
package com.garvevo.mobilesdk.publisher.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.model.internal.Cache;
import com.garvevo.mobilesdk.publisher.persistence.AdDAO;
import com.garvevo.mobilesdk.publisher.persistence.CacheDAO;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;

/**
 * Caches are rows of table cache, one per placement identifier.
 */
public class SqlCacheDAO implements CacheDAO {

  private SQLiteDatabase db;
  private AdDAO adDAO;

  public SqlCacheDAO(DatabaseManager databaseManager, AdDAO adDAO) {
    db = databaseManager.getWritableDatabase();
    this.adDAO = adDAO;
  }

  /**
   * Returns the stored row for the cache's placement identifier, or stores a new one. Either way
   * the returned cache carries the row's id.
   */
  @Override
  public synchronized Cache createCache(Cache cache) throws DAOException {
    Cursor cursor = null;
    try {
      // Ordered by _id with limit 1, so when several rows share a placement identifier the oldest
      // one is returned.
      cursor = db.query("cache", null, "placement_ID=?", new String[] { cache.getPlacementId() },
          null, null, "_id", "1");
      if (cursor.moveToFirst()) {
        Cache existing = ObjectMapper.mapCache(cursor);
        cursor.close();
        // The row read back is returned, not the passed cache, which keeps no id in this case.
        return existing;
      }
      cursor.close();
      // Set to null so the catch below does not close the already closed cursor again.
      cursor = null;

      ContentValues values = new ContentValues();
      values.put("placement_ID", cache.getPlacementId());
      // Only placement_ID is written; a failed insert's DAOException is wrapped again by the catch
      // below.
      long id = db.insert("cache", null, values);
      if (id < 0) {
        throw new DAOException(ErrorCause.UNDEFINED, "Could not create cache.");
      }
      cache.setId(id);
      return cache;
    } catch (Exception e) {
      if (cursor != null) {
        cursor.close();
      }
      throw new DAOException(ErrorCause.UNDEFINED, "Could not create cache.", e);
    }
  }
}
