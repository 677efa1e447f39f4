package com.garvevo.mobilesdk.publisher.persistence.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        assertEquals(cache.getId(), caches.createCache(new Cache("host-1-2-top")).getId());

        long now = System.currentTimeMillis();
        Ad valid = ads.createAd(ad("valid", now + 60000), cache);
        Ad expired = ads.createAd(ad("expired", now - 1), cache);
        ads.createAd(ad("elsewhere", now + 60000), other);

        assertEquals(2, ads.getAdCount(cache));
        assertEquals("expired", ads.getAds(cache).get(0).getDeliveryID());
        assertEquals(3, ads.getAds().size());
        long later = System.currentTimeMillis() + 1;
        assertEquals("valid", ads.getAdBeforeTimestamp(cache, later, false).getDeliveryID());
        assertEquals("expired", ads.getAdBeforeTimestamp(cache, later, true).getDeliveryID());

        valid.setAllowOfflineDisplay(true);
        ads.update(valid);
        ads.deleteAd(expired);
        Ad stored = ads.getAdBeforeTimestamp(cache, later, true);
        assertEquals(valid.getId(), stored.getId());
        assertEquals(true, stored.isAllowOfflineDisplay());
        assertNull(ads.getAdBeforeTimestamp(cache, valid.getTimeStamp() - 1, true));
    }
}
