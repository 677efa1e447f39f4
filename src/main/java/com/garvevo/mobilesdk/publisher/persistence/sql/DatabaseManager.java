package com.garvevo.mobilesdk.publisher.persistence.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Cache;
import com.garvevo.mobilesdk.publisher.model.internal.MediationAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Basic database manager to create and update the database.
 */
public class DatabaseManager extends SQLiteOpenHelper {
  /**
   * Full current ad schema, used on fresh creation and by the version 4 step. It already holds the
   * columns that steps 2, 5 and 6 add, so a new column belongs both here and in a new migration
   * step.
   */
  private static final String SQL_CREATE_AD_TABLE =
      "CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
          + "type TEXT, "
          + "status TEXT, "
          + "animation TEXT, cache_id INTEGER, "
          + "html_content TEXT, html_uri TEXT, "
          + "refresh_interval INTEGER, "
          + "resources_path TEXT, "
          + "timestamp INTEGER, "
          + "expiration_date INTEGER, "
          + "allow_offline_display INTEGER, "
          + "ad_count_url TEXT DEFAULT NULL, "
          + "delivery_id TEXT DEFAULT NULL, "
          + "manifest_url TEXT DEFAULT NULL, "
          + "mediation_partner TEXT DEFAULT NULL, "
          + "cache_size INTEGER,"
          + "mediation_action TEXT DEFAULT '"
          + MediationAction.CALL_AGAIN
          + "', "
          + "failed_mediation_providers TEXT DEFAULT NULL, "
          + "metadata_signals TEXT DEFAULT NULL, "
          + "ad_debug_value TEXT DEFAULT NULL"
          + ");";
  private static final SDKLogger LOGGER = SDKLogger.getInstance(DatabaseManager.class);

  private SQLiteDatabase db;

  /**
   * Initializes a new database manager.
   * 
   * @param context the application context of the running application.
   */
  public DatabaseManager(Context context) {
    // Schema version 6. Raising it makes SQLiteOpenHelper call onUpgrade with the stored version
    // as oldVersion.
    super(context, "cache.db", null, 6);
  }

  /**
   * Will be called whenever the DB is newly created, e.g. after an install. This will setup the DB
   * structure.
   * 
   * @param db an newly created database.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // Handle kept for close(). It is only set when onCreate runs, which happens on fresh creation
    // or a clean rebuild.
    this.db = db;
    LOGGER.d("onCreate() called.");

    // @formatter:off
    
    // setup the cache table
    db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "placement_ID TEXT);");

        // setup the cached ads table
    db.execSQL(SQL_CREATE_AD_TABLE);
    
    // setup the offline events table
    db.execSQL("CREATE TABLE offline_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "url TEXT, timestamp INTEGER DEFAULT 0, type TEXT);");
    
    // setup resources table
    db.execSQL("CREATE TABLE resource (_id INTEGER PRIMARY KEY AUTOINCREMENT, orginal_url TEXT, "
        + "adid INTEGER DEFAULT 0, local_file TEXT);");
    
    // create index for resources
    db.execSQL("CREATE INDEX RESOURCE_INDEX ON resource (adid, orginal_url);");

    // @formatter:on
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      LOGGER.d(MessageFormat.format(
          "Updating cache database from version {0} to {1}.",
          oldVersion,
          newVersion));

      // Steps are cumulative and run in ascending order. From version 1 all five run; from version
      // 3 only steps 4, 5 and 6 run.
      boolean validUpgradePathFound = false;

      if (oldVersion < 2) {
        migrateToDB2(db);
        validUpgradePathFound = true;
      }

      if (oldVersion < 3) {
        migrateToDB3(db, oldVersion, newVersion);
        validUpgradePathFound = true;
      }

      if (oldVersion < 4) {
        migrateToDB4(db, oldVersion, newVersion);
        validUpgradePathFound = true;
      }

      if (oldVersion < 5) {
        migrateToDB5(db, oldVersion, newVersion);
        validUpgradePathFound = true;
      }

      if (oldVersion < 6) {
        migrateToDB6(db, oldVersion, newVersion);
        validUpgradePathFound = true;
      }

      // No step applies only when oldVersion is 6 or higher. In that case all tables are dropped
      // and recreated.
      if (!validUpgradePathFound) {
        LOGGER.w("Upgrading database from version " + oldVersion + " to " + newVersion
            + ", which will destroy all old data and recreate the databse.");
        setupCleanDatabase(db);
      }
    } catch (Throwable t) {
      // Any migration failure falls back to a full rebuild, so the cached data is lost but no
      // half-migrated schema is kept.
      LOGGER.d("Could not migrate DB.", t);

      LOGGER.d("Cleaning the database and setting up new structure.");
      setupCleanDatabase(db);
    }
  }

  /**
   * Database migration to version 2.
   * 
   * @param db database to migrate.
   */
  private void migrateToDB2(SQLiteDatabase db) {
    LOGGER.d("Adding mediation action column to ads table.");

    // ObjectMapper reads this column back with MediationAction.valueOf, so the default must match
    // a constant name.
    db.execSQL("ALTER TABLE ads ADD COLUMN mediation_action TEXT DEFAULT '"
        + MediationAction.CALL_AGAIN + "';");
    db.execSQL("ALTER TABLE ads ADD COLUMN failed_mediation_providers TEXT DEFAULT NULL;");
  }

  /**
   * Database migration to version 5.
   * 
   * @param db database to migrate.
   * @param oldVersion version of the existing DB
   * @param newVersion new version, to migrate to
   */
  private void migrateToDB5(SQLiteDatabase db, int oldVersion, int newVersion) {
    LOGGER.d("Adding metadata columns to ads table.");
    
    // Below version 4 the ads table was recreated by step 4 with this column already present.
    if (oldVersion >= 4) {
      db.execSQL("ALTER TABLE ads ADD COLUMN metadata_signals TEXT DEFAULT NULL;");
    }
  }

  /**
   * Database migration to version 6.
   * 
   * @param db database to migrate.
   * @param oldVersion version of the existing DB
   * @param newVersion new version, to migrate to
   */
  private void migrateToDB6(SQLiteDatabase db, int oldVersion, int newVersion) {
    LOGGER.d("Adding metadata columns to ads table.");

    // Below version 4 the ads table was recreated by step 4 with this column already present.
    if (oldVersion >= 4) {
      db.execSQL("ALTER TABLE ads ADD COLUMN ad_debug_value TEXT DEFAULT NULL;");
    }
  }

  /**
   * This will setup the database in a clean structure, deleting all existing tables before
   * migrating.<br>
   * <br>
   * <b>Be aware</b>: All data in the tables will be lost!
   * 
   * @param db the database to migrate.
   */
  private void setupCleanDatabase(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS cache;");
    db.execSQL("DROP TABLE IF EXISTS ads;");
    db.execSQL("DROP TABLE IF EXISTS offline_events;");

    db.execSQL("DROP INDEX IF EXISTS RESOURCE_INDEX;");
    db.execSQL("DROP TABLE IF EXISTS resource;");

    // onCreate recreates every table and the resource index, and stores the handle used by
    // close().
    onCreate(db);
  }

  /**
   * Database migration to version 4.
   * 
   * @param db database to migrate.
   * @param oldVersion version of the existing DB
   * @param newVersion new version, to migrate to
   */
  private void migrateToDB4(SQLiteDatabase db, int oldVersion, int newVersion) {
    LOGGER.d("Replacing old cache structure to the new one: dropping old entries from cache.");

    // Every table is emptied by dropping it, so all cached ads, caches, offline events and
    // resources are discarded on this step.
    db.execSQL("DROP TABLE ads;");
    db.execSQL("DROP TABLE cache;");
    db.execSQL("DROP TABLE offline_events;");
    db.execSQL("DROP TABLE resource;");

    db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "placement_ID TEXT);");
    db.execSQL(SQL_CREATE_AD_TABLE);
    db.execSQL("CREATE TABLE offline_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "url TEXT, timestamp INTEGER DEFAULT 0, type TEXT);");
    db.execSQL("CREATE TABLE resource (_id INTEGER PRIMARY KEY AUTOINCREMENT, orginal_url TEXT, "
        + "adid INTEGER DEFAULT 0, local_file TEXT);");
  }

  /**
   * Database migration to version 3.<br>
   * <br>
   * Removes old cache structure based on alias,domain etc.
   * 
   * @param db database to migrate.
   * @param oldVersion version of the existing DB
   * @param newVersion new version, to migrate to
   */
  private void migrateToDB3(SQLiteDatabase db, int oldVersion, int newVersion) {
    LOGGER
        .d("Replacing old cache structure to the new one, based on a single placement identifier.");

    // All old cache rows are read into memory first, because the cache table is dropped before
    // they are written back.
    List<Cache> allCache = new ArrayList<Cache>();

    Cursor cacheCursor = null;

    try {
      // Reads every column of the old cache table, ordered by _id. That table still has the alias,
      // domain, network_id and subnetwork_id columns.
      cacheCursor = db.query(
          true,
          "cache",
          null,
          null,
          null,
          null,
          null,
          "_id",
          null);

      if (cacheCursor.moveToFirst()) {
        do {

          // reads the required data for creating a cache entry
          long id = cacheCursor.getInt(cacheCursor.getColumnIndex("_id"));
          String alias = cacheCursor.getString(cacheCursor.getColumnIndex("alias"));
          String domain = cacheCursor.getString(cacheCursor.getColumnIndex("domain"));
          int netId = cacheCursor.getInt(cacheCursor.getColumnIndex("network_id"));
          int subNetId = cacheCursor.getInt(cacheCursor.getColumnIndex("subnetwork_id"));

          // creation of the cache with the new placement identifier, keeping the old id
          Cache cache =
              new Cache(Cache.buildPlacemetID(domain, alias, Integer.valueOf(netId),
                  Integer.valueOf(subNetId)));
          cache.setId(id);
          allCache.add(cache);
        } while (cacheCursor.moveToNext());
      }
    } finally {
      if (cacheCursor != null) {
        cacheCursor.close();
      }
    }

    // drop cache table, to create the new one
    db.execSQL("DROP TABLE cache;");
    db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, placement_ID TEXT);");

    // iterate over all cached cache, to insert them into the new table

    for (Cache cache : allCache) {
      // insert the entry
      ContentValues contentValues = new ContentValues();
      contentValues.put("placement_ID", cache.getPlacementId());
      long oldId = cache.getId();
      // insertOrThrow aborts the migration on failure, which leads to the clean rebuild in
      // onUpgrade. The fresh table assigns new ids, for example old ids 5 and 7 become 1 and 2.
      long newId = db.insertOrThrow("cache", null, contentValues);

      // now update all ads, which had the old cache id:
      ContentValues adCacheIdValues = new ContentValues();
      adCacheIdValues.put("cache_id", Long.valueOf(newId));
      // Ads still point at the old cache id and are repointed to the new one. Because rows go back
      // in ascending _id order, a new id is never above a later old id, so no ad is remapped
      // twice.
      db.update("ads", adCacheIdValues, "cache_id = " + oldId, null);
    }
  }

  @Override
  public void close() {
    // Closes the handle kept from onCreate, if any, and the helper's own database.
    if (db != null) {
      db.close();
    }
    super.close();
  }
}
