/*
 * Defines and creates the schema of the VAST offline cache database as an SQLiteOpenHelper, which
 * the SQL DAO classes take in their constructors. On first creation it drops any leftover tables,
 * then creates six tables and a trigger that removes an ad's linears, icons and companions when
 * its CachedAds row is deleted. The open database handle is remembered from onCreate or onOpen so
 * that dropAllTables and close can act on it.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

public class VastCacheDatabaseManager extends SQLiteOpenHelper {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(VastCacheDatabaseManager.class);

    /**
     * Set in onCreate and onOpen; null until the database has been opened through this helper.
     */
    private SQLiteDatabase db;

    public VastCacheDatabaseManager(Context context) {
        // Schema version 1; raising it makes SQLiteOpenHelper call onUpgrade on existing databases
        // instead of onCreate.
        super(context, "vast.offline.cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Assigned before dropAllTables runs, because that method works only through this field
        // and does nothing while it is null.
        this.db = db;
        LOGGER.d("onCreate() called for VAST cache database");
        dropAllTables();

        db.execSQL("CREATE TABLE " + "VideoAdCaches" + " ("
                + "AdConfigurationSignature" + " TEXT PRIMARY KEY, "
                + "SerializedAdConfiguration" + " BLOB, "
                + "MaxNrOfAdsForConfig" + " INTEGER, "
                + "CachingEnabledForConfig" + " INTEGER);");

        // This _id is what Linears.CachedAdId and the trigger's OLD._id refer to.
        db.execSQL("CREATE TABLE " + "CachedAds" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "AdCacheId" + " TEXT, "
                + "AddedTimestamp" + " INTEGER, "
                + "SerializedAd" + " BLOB);");

        db.execSQL("CREATE TABLE " + "Linears" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "CachedAdId" + " INTEGER,"
                + "LinearType" + " TEXT,"
                + "FileId" + " INTEGER,"
                + "Url" + " TEXT);");

        db.execSQL("CREATE TABLE " + "Companions" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "LinearID" + " INTEGER,"
                + "FileId" + " INTEGER,"
                + "Url" + " TEXT);");

        db.execSQL("CREATE TABLE " + "Icons" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "LinearAdId" + " INTEGER,"
                + "FileId" + " INTEGER,"
                + "Url" + " TEXT);");

        db.execSQL("CREATE TABLE " + "Files" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "PathToFile" + " TEXT,"
                + "ResourceURL" + " TEXT);");

        // Icons and Companions are deleted before Linears because their subqueries look up the
        // ad's linear ids in Linears; deleting the linears first would leave those subqueries
        // empty. Example: deleting ad 5 removes the icons and companions of linears with
        // CachedAdId 5, then those linears.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS " + "linears_trigger" + " " +
                "AFTER DELETE ON "+"CachedAds"+" " +
                "FOR EACH ROW " +
                " BEGIN " +
                " DELETE FROM "+"Icons"+" WHERE "+"LinearAdId"+" IN (SELECT _id FROM "+"Linears"+" WHERE "+"CachedAdId"+" = OLD._id); " +
                "DELETE FROM "+"Companions"+" WHERE "+"LinearID"+" IN (SELECT _id FROM "+"Linears"+" WHERE "+"CachedAdId"+" = OLD._id); " +
                "DELETE FROM "+"Linears"+" WHERE "+"CachedAdId"+" = OLD._id; " +
                "END;");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOGGER.d("VAST cache database being migrated from "+oldVersion+" to "+newVersion);
    }

    @Override
    public synchronized void close() {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Drops tables that hold references before the tables they refer to; IF EXISTS makes each
     * statement a no-op for an absent table, and nothing runs while db is still null.
     */
    public void dropAllTables() {
        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS " + "Files" + ";");
            db.execSQL("DROP TABLE IF EXISTS " + "Icons" + ";");
            db.execSQL("DROP TABLE IF EXISTS " + "Companions" + ";");
            db.execSQL("DROP TABLE IF EXISTS " + "Linears" + ";");
            db.execSQL("DROP TABLE IF EXISTS " + "CachedAds" + ";");
            db.execSQL("DROP TABLE IF EXISTS " + "VideoAdCaches" + ";");
        }
    }
}
