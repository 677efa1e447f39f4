/*
 * Exercises SqlAdDAO and SqlCacheDAO on Robolectric's SQLite through one DatabaseManager. It
 * covers caches keyed by placement string, ads listed newest first per cache, the expiry flag of
 * getAdBeforeTimestamp, updates and deletes, and upgrading a version 3 database. The ad() helper
 * sets only the delivery id and expiry time.
 */
package com.garvevo.mobilesdk.publisher.persistence.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlAdDAOTest {

    private static Ad ad(String deliveryId, long expiresAt) {
        Ad ad = new Ad();
        ad.setDeliveryID(deliveryId);
        ad.setExpirationDate(expiresAt);
        return ad;
    }

    @Test
    public void cachesAreFoundByPlacementAndAdsComeNewestFirstUnlessExpired() throws Exception {
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication());
        SqlAdDAO ads = new SqlAdDAO(manager);
        SqlCacheDAO caches = new SqlCacheDAO(manager, ads);
        Cache cache = caches.createCache(new Cache("host-1-2-top"));
        Cache other = caches.createCache(new Cache("host-mp"));
        // Creating a cache for a placement that already exists returns the existing row's id
        // instead of a second row.
        assertEquals(cache.getId(), caches.createCache(new Cache("host-1-2-top")).getId());

        long now = System.currentTimeMillis();
        Ad valid = ads.createAd(ad("valid", now + 60000), cache);
        Ad expired = ads.createAd(ad("expired", now - 1), cache);
        ads.createAd(ad("elsewhere", now + 60000), other);

        assertEquals(2, ads.getAdCount(cache));
        // Only the ads in this cache are counted, and "expired" comes first because it was stored
        // after "valid".
        assertEquals("expired", ads.getAds(cache).get(0).getDeliveryID());
        assertEquals(3, ads.getAds().size());
        // One millisecond past now, so both ads' timestamps fall before this bound.
        long later = System.currentTimeMillis() + 1;
        // With the flag false, the newer but expired ad is skipped and "valid" is returned. With
        // true, the newest ad is returned even though it has expired.
        assertEquals("valid", ads.getAdBeforeTimestamp(cache, later, false).getDeliveryID());
        assertEquals("expired", ads.getAdBeforeTimestamp(cache, later, true).getDeliveryID());

        valid.setAllowOfflineDisplay(true);
        ads.update(valid);
        ads.deleteAd(expired);
        // update() must persist the offline-display flag, and after the delete "valid" is the only
        // ad left in the cache.
        Ad stored = ads.getAdBeforeTimestamp(cache, later, true);
        assertEquals(valid.getId(), stored.getId());
        assertEquals(true, stored.isAllowOfflineDisplay());
        // A bound just below the ad's own timestamp must match nothing and return null.
        assertNull(ads.getAdBeforeTimestamp(cache, valid.getTimeStamp() - 1, true));
    }

    @Test
    public void aVersion3DatabaseIsUpgradedAndTakesAds() throws Exception {
        // the version 3 tables the upgrade drops, as an earlier release left them
        Context context = RuntimeEnvironment.getApplication();
        // The old tables are created in cache.db before DatabaseManager opens it, so that opening
        // has something to upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("cache.db"), null);
        old.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, placement_ID TEXT);");
        old.execSQL("CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT, cache_id INTEGER, delivery_id TEXT, "
                + "mediation_action TEXT, failed_mediation_providers TEXT);");
        old.execSQL("CREATE TABLE offline_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, timestamp INTEGER DEFAULT 0, type TEXT);");
        old.execSQL("CREATE TABLE resource (_id INTEGER PRIMARY KEY AUTOINCREMENT, orginal_url TEXT, adid INTEGER DEFAULT 0, local_file TEXT);");
        old.execSQL("CREATE INDEX RESOURCE_INDEX ON resource (adid, orginal_url);");
        // Version 3 makes DatabaseManager run its upgrade on open. The test only passes if the
        // upgraded schema accepts and returns a new ad.
        old.setVersion(3);
        old.close();

        DatabaseManager manager = new DatabaseManager(context);
        SqlAdDAO ads = new SqlAdDAO(manager);
        Cache cache = new SqlCacheDAO(manager, ads).createCache(new Cache("host-1-2-top"));
        ads.createAd(ad("upgraded", System.currentTimeMillis() + 60000), cache);
        assertEquals("upgraded", ads.getAds(cache).get(0).getDeliveryID());
    }
}
