/*
 * Keeps rows in table resource that map a resource's original URL to its local file, tied to an ad
 * by its id in column adid. Resources are added one by one, looked up by ad and URL, and removed
 * for an ad all at once.
 */
package com.garvevo.mobilesdk.publisher.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.Resource;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.persistence.ResourceDAO;

/**
 * Rows in table resource map the original URL of an ad's resource to its local file.
 */
public class SqlResouceDAO implements ResourceDAO {

  private SQLiteDatabase db;

  public SqlResouceDAO(DatabaseManager databaseManager) {
    db = databaseManager.getWritableDatabase();
  }

  @Override
  public synchronized void deleteResourcesForAd(Ad ad) throws DAOException {
    try {
      // Removes every resource row of the ad in one statement; an ad with none removes nothing.
      db.delete("resource", "adid=?", new String[] { String.valueOf(ad.getId()) });
    } catch (Exception e) {
      throw new DAOException(ErrorCause.UNDEFINED, "Could not delete resources.", e);
    }
  }

  @Override
  public synchronized void add(Resource resource) throws DAOException {
    try {
      ContentValues values = new ContentValues();
      // adid comes from the resource itself, not from an Ad, so it must hold the id the ad got
      // when it was stored.
      values.put("adid", resource.getAdId());
      values.put("orginal_url", resource.getUrl());
      values.put("local_file", resource.getLocalPath());
      // A failed insert throws here, and the catch below wraps that DAOException in another.
      if (db.insert("resource", null, values) < 0) {
        throw new DAOException(ErrorCause.UNDEFINED, "Could not add resource.");
      }
    } catch (Exception e) {
      throw new DAOException(ErrorCause.UNDEFINED, "Could not add resource.", e);
    }
  }

  /**
   * Returns null when the ad has no resource for this URL.
   */
  @Override
  public Resource geResourceForURL(Ad ad, String originalURL) throws DAOException {
    Cursor cursor = null;
    try {
      cursor = db.query("resource", null, "adid=? AND orginal_url=?",
          new String[] { String.valueOf(ad.getId()), originalURL }, null, null, "_id DESC", "1");
      Resource result = null;
      if (cursor.moveToFirst()) {
        result = ObjectMapper.mapResource(cursor);
      }
      cursor.close();
      return result;
    } catch (Exception e) {
      if (cursor != null) {
        cursor.close();
      }
      throw new DAOException(ErrorCause.UNDEFINED, "Could not read resource.", e);
    }
  }
}
