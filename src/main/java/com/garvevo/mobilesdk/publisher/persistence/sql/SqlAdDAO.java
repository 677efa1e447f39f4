/*
 * Stores and reads ads in the SQLite table ads, each row tied to a cache by cache_id. Every read
 * goes through queryAds, which sorts newest first and maps rows with ObjectMapper, so the
 * single-ad lookups take the first row of a one-row limit. Writes go through toContentValues,
 * which stores enums by name and signals as a "|"-joined string. Write methods are synchronized on
 * this DAO while reads are not, and every SQL failure reaches the caller as a DAOException
 * carrying the cause.
 */
package com.garvevo.mobilesdk.publisher.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.Cache;
import com.garvevo.mobilesdk.publisher.persistence.AdDAO;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads are rows of table ads, tied to their cache through cache_id and read back with
 * {@link ObjectMapper#mapAd(Cursor)}.
 */
public class SqlAdDAO implements AdDAO {

  /**
   * Opened once in the constructor and kept for the DAO's life; every method runs against this
   * handle.
   */
  private SQLiteDatabase db;

  public SqlAdDAO(DatabaseManager databaseManager) {
    db = databaseManager.getWritableDatabase();
  }

  @Override
  public List<Ad> getAds() throws DAOException {
    return queryAds(null, null, null);
  }

  @Override
  public List<Ad> getAds(Cache cache) throws DAOException {
    // The cache's id is bound as text, and a null limit returns every matching row, newest first.
    return queryAds("cache_id=?", new String[] { String.valueOf(cache.getId()) }, null);
  }

  @Override
  public synchronized Ad createAd(Ad ad, Cache cache) throws DAOException {
    try {
      // The passed ad is changed in place and returned; this time stamp is what the timestamp<=
      // lookups and the newest-first order compare against.
      ad.setTimeStamp(System.currentTimeMillis());
      ad.setCacheId(cache.getId());
      ContentValues values = toContentValues(ad);
      // toContentValues leaves cache_id out, so it is added here; update therefore never moves an
      // ad to another cache.
      values.put("cache_id", cache.getId());
      long id = db.insert("ads", null, values);
      // insert returns -1 on failure. The DAOException thrown here is caught below and wrapped
      // again.
      if (id < 0) {
        throw new DAOException(ErrorCause.UNDEFINED, "Could not create ad.");
      }
      // The ad gets its row id only after a successful insert, and deleteAd and update find the
      // row by that id.
      ad.setId(id);
      return ad;
    } catch (Exception e) {
      throw new DAOException(ErrorCause.UNDEFINED, "Could not create ad.", e);
    }
  }

  @Override
  public synchronized void deleteAd(Ad ad) throws DAOException {
    try {
      // Deleting an id that has no row affects nothing and throws nothing.
      db.delete("ads", "_id=?", new String[] { String.valueOf(ad.getId()) });
    } catch (Exception e) {
      throw new DAOException(ErrorCause.UNDEFINED, "Could not delete ad.", e);
    }
  }

  @Override
  public Ad getAdBeforeTimestamp(Cache cache, long timeStamp, boolean allowExpired)
      throws DAOException {
    // The newest ad of the cache stored at or before the time stamp; unless expired ads are
    // allowed, it must also still be valid at that time.
    String selection = "cache_id=? AND timestamp<=?";
    String[] args;
    if (allowExpired) {
      args = new String[] { String.valueOf(cache.getId()), String.valueOf(timeStamp) };
    } else {
      selection += " AND expiration_date>?";
      args = new String[] { String.valueOf(cache.getId()), String.valueOf(timeStamp),
          String.valueOf(timeStamp) };
    }
    // Limit "1" with the newest-first order picks the most recent match: ads stored at 900 and
    // 1000, looked up with timeStamp 1000, give the one from 1000; no match gives null.
    List<Ad> ads = queryAds(selection, args, "1");
    return ads.isEmpty() ? null : ads.get(0);
  }

  @Override
  public Ad getOfflineEnabledAdBeforeTimestamp(Cache cache, long timeStamp) throws DAOException {
    String time = String.valueOf(timeStamp);
    // The same rule as the non-expired case of getAdBeforeTimestamp, plus the offline flag, which
    // toContentValues stores as 1 or 0.
    List<Ad> ads = queryAds("cache_id=? AND timestamp<=? AND expiration_date>? AND allow_offline_display=?",
        new String[] { String.valueOf(cache.getId()), time, time, "1" }, "1");
    return ads.isEmpty() ? null : ads.get(0);
  }

  @Override
  public synchronized void update(Ad ad) throws DAOException {
    try {
      // Every column except _id and cache_id is rewritten from the ad, its time stamp included, so
      // its place in the newest-first order follows ad.getTimeStamp().
      db.update("ads", toContentValues(ad), "_id=?", new String[] { String.valueOf(ad.getId()) });
    } catch (Exception e) {
      throw new DAOException(ErrorCause.UNDEFINED, "Could not update ad.", e);
    }
  }

  @Override
  public int getAdCount(Cache cache) throws DAOException {
    Cursor cursor = null;
    try {
      cursor = db.rawQuery("SELECT COUNT(*) FROM ads WHERE cache_id=?",
          new String[] { String.valueOf(cache.getId()) });
      // COUNT(*) yields one row even for a cache with no ads; the 0 fallback only covers an empty
      // cursor.
      int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
      cursor.close();
      return count;
    } catch (Exception e) {
      if (cursor != null) {
        cursor.close();
      }
      throw new DAOException(ErrorCause.UNDEFINED, "Could not count ads.", e);
    }
  }

  /**
   * Newest first: ordered by the creation time stamp, then by id for ads stored in the same
   * millisecond.
   */
  private List<Ad> queryAds(String selection, String[] args, String limit) throws DAOException {
    Cursor cursor = null;
    try {
      // A null column list reads all columns; the limit is passed through unchanged.
      cursor = db.query("ads", null, selection, args, null, null, "timestamp DESC, _id DESC", limit);
      List<Ad> result = new ArrayList<Ad>();
      if (cursor.moveToFirst()) {
        do {
          result.add(ObjectMapper.mapAd(cursor));
        } while (cursor.moveToNext());
      }
      cursor.close();
      return result;
    } catch (Exception e) {
      // Covers failures inside ObjectMapper.mapAd too; the cursor is closed and the partly built
      // list is dropped.
      if (cursor != null) {
        cursor.close();
      }
      throw new DAOException(ErrorCause.UNDEFINED, "Could not read ads.", e);
    }
  }

  /**
   * The reverse of {@link ObjectMapper#mapAd(Cursor)}, without id and cache_id. A missing refresh
   * interval is stored as -1, and the signals are joined by "|".
   */
  private ContentValues toContentValues(Ad ad) {
    ContentValues values = new ContentValues();
    values.put("type", ad.getAdType() == null ? null : ad.getAdType().name());
    values.put("status", ad.getAdStatus() == null ? null : ad.getAdStatus().name());
    values.put("animation", ad.getAnimation() == null ? null : ad.getAnimation().name());
    values.put("html_content", ad.getHtml5Content());
    values.put("html_uri", ad.getHtmlURI());
    values.put("refresh_interval",
        ad.getRefreshInterval() == null ? -1 : ad.getRefreshInterval().intValue());
    values.put("resources_path", ad.getResourcesPath());
    values.put("timestamp", ad.getTimeStamp());
    values.put("expiration_date", ad.getExpirationDate());
    values.put("allow_offline_display", ad.isAllowOfflineDisplay() ? 1 : 0);
    values.put("ad_count_url", ad.getViewEvent());
    values.put("delivery_id", ad.getDeliveryID());
    values.put("manifest_url", ad.getManifestUrl());
    values.put("mediation_partner",
        ad.getMediationPartnerId() == null ? null : ad.getMediationPartnerId().getPartnerName());
    values.put("cache_size", ad.getCacheSize());
    values.put("mediation_action",
        ad.getMediationAction() == null ? null : ad.getMediationAction().name());
    values.put("failed_mediation_providers", ad.getFailedMediationProvidersCSV());
    values.put("metadata_signals", serializeSignals(ad));
    values.put("ad_debug_value", ad.getAppDebugValue());
    return values;
  }

  private static String serializeSignals(Ad ad) {
    if (ad.getAdMetadata() == null || ad.getAdMetadata().getSignals() == null) {
      // No metadata, or no signal array, gives a null column rather than an empty string.
      return null;
    }
    StringBuilder builder = new StringBuilder();
    for (int signal : ad.getAdMetadata().getSignals()) {
      // The separator goes only between values: signals 3, 7 and 12 give "3|7|12", and an empty
      // array gives an empty string.
      if (builder.length() > 0) {
        builder.append("|");
      }
      builder.append(signal);
    }
    return builder.toString();
  }
}
