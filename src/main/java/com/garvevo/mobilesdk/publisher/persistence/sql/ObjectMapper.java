package com.garvevo.mobilesdk.publisher.persistence.sql;

import android.database.Cursor;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdMetadata;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.Cache;
import com.garvevo.mobilesdk.publisher.model.internal.MediationAction;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.publisher.model.internal.OfflineEventType;
import com.garvevo.mobilesdk.publisher.model.internal.Resource;

import java.util.StringTokenizer;

/**
 * Object mapper to map database results to java objects.
 * 
 */
public class ObjectMapper {
  private static final SDKLogger LOGGER = SDKLogger.getInstance(ObjectMapper.class);

  /**
   * Map a cursor to {@link Ad}.
   * 
   * @param cursor cursor with database results.
   * @return the {@link Ad} upon a database result.
   */
  public static Ad mapAd(Cursor cursor) {
    Ad ad = new Ad();
    ad.setId(cursor.getInt(cursor.getColumnIndex("_id")));

    // load ad status
    String status = cursor.getString(cursor.getColumnIndex("status"));
    // A null status leaves the ad status unset. An unknown name is logged and skipped, so one bad
    // value does not fail the whole row.
    if (status != null) {
      try {
        AdStatus adStatus = AdStatus.valueOf(status);
        ad.setAdStatus(adStatus);
      } catch (Exception e) {
        // in any case, invalid states could not be accepted
        LOGGER.w("Invalid ad status: " + status);
      }
    }

    // load ad type
    String type = cursor.getString(cursor.getColumnIndex("type"));
    if (type != null) {
      try {
        AdType adType = AdType.valueOf(type);
        ad.setAdType(adType);
      } catch (Exception e) {
        // in any case, invalid states could not be accepted
        LOGGER.w("Invalid ad type: " + type);
      }
    }

    // load the mediation partner
    String mediationPartner = cursor.getString(cursor.getColumnIndex("mediation_partner"));
    if (mediationPartner != null) {
      try {
        ad.setMediationPartnerId(MediationPartnerId.create(mediationPartner));
      } catch (Exception e) {
        // in any case, invalid states could not be accepted
        LOGGER.w("Invalid ad type: " + mediationPartner);
      }
    }

    // load the mediation action
    String mediationAction = cursor.getString(cursor.getColumnIndex("mediation_action"));
    if (mediationAction != null) {
      try {
        ad.setMediationAction(MediationAction.valueOf(mediationAction));
      } catch (Exception e) {
        // in any case, invalid states could not be accepted
        LOGGER.w("Invalid mediation action: " + mediationAction);
      }
    }

    // load the ad animation type
    String adAnimation = cursor.getString(cursor.getColumnIndex("animation"));
    // Unlike the fields above, this value is unguarded: an unknown animation name throws
    // IllegalArgumentException out of mapAd.
    ad.setAnimation(adAnimation == null ? null : AdAnimation.valueOf(adAnimation));

    ad.setCacheId(cursor.getInt(cursor.getColumnIndex("cache_id")));
    // Every ad loaded from the database is marked cacheable.
    ad.setCacheable(true);

    // load the html code
    ad.setHtml5Content(cursor.getString(cursor.getColumnIndex("html_content")));

    // load various other ad properties
    int refreshInterval = cursor.getInt(cursor.getColumnIndex("refresh_interval"));

    // A stored value of -1 stands for no refresh interval and maps back to null.
    ad.setRefreshInterval(refreshInterval == -1 ? null : Integer.valueOf(refreshInterval));
    ad.setResourcesPath(cursor.getString(cursor.getColumnIndex("resources_path")));
    ad.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
    ad.setExpirationDate(cursor.getLong(cursor.getColumnIndex("expiration_date")));
    int allowOfflineDisplay = cursor.getInt(cursor.getColumnIndex("allow_offline_display"));
    // Stored as an integer, so any nonzero value means true.
    ad.setAllowOfflineDisplay(allowOfflineDisplay != 0);

    ad.setHtmlURI(cursor.getString(cursor.getColumnIndex("html_uri")));
    ad.setViewEvent(cursor.getString(cursor.getColumnIndex("ad_count_url")));
    ad.setDeliveryID(cursor.getString(cursor.getColumnIndex("delivery_id")));
    ad.setCacheSize(cursor.getInt(cursor.getColumnIndex("cache_size")));
    ad.setManifestUrl(cursor.getString(cursor.getColumnIndex("manifest_url")));
    ad.setFailedMediationProvidersCSV(
        cursor.getString(cursor.getColumnIndex("failed_mediation_providers")));

    // deserialize metadata
    int colIndex = cursor.getColumnIndex("metadata_signals");
    // Stored as integers joined by "|". For example, "3|17|42" becomes {3, 17, 42}.
    String serializedSignals = cursor.getString(colIndex);

    if (serializedSignals != null) {
      // Keeps an existing AdMetadata and only creates one when none is present.
      if (ad.getAdMetadata() == null) {
        ad.setAdMetadata(new AdMetadata());
      }

      ad.getAdMetadata().setSignals(deserializeSignals(serializedSignals));
    }

    // load the app debug value
    ad.setAppDebugValue(cursor.getString(cursor.getColumnIndex("ad_debug_value")));

    return ad;
  }

  /**
   * StringTokenizer skips empty tokens, so "3||4" gives {3, 4} and "" gives an empty array. A
   * non-numeric token throws NumberFormatException out of mapAd.
   */
  private static int[] deserializeSignals(String serializedSignals) {
    StringTokenizer tokenizer = new StringTokenizer(serializedSignals, "|");

    int[] signals = new int[tokenizer.countTokens()];

    int index = 0;

    while (tokenizer.hasMoreTokens()) {
      signals[index++] = Integer.parseInt(tokenizer.nextToken());
    }

    return signals;
  }

  /**
   * Map a cursor to {@link Resource}.
   * 
   * @param resourceCursor cursor with database results.
   * @return the {@link Resource} upon a database result.
   */
  public static Resource mapResource(Cursor resourceCursor) {
    // adid defaults to 0 in the schema when no ad id was stored.
    int cid = resourceCursor.getInt(resourceCursor.getColumnIndex("adid"));
    String url = resourceCursor.getString(resourceCursor.getColumnIndex("orginal_url"));
    String path = resourceCursor.getString(resourceCursor.getColumnIndex("local_file"));

    Resource resource = new Resource(cid, url, path);
    return resource;
  }

  /**
   * Map a cursor to {@link Cache}.
   * 
   * @param cacheCursor cursor with database results.
   * @return the {@link Cache} upon a database result.
   */
  public static Cache mapCache(Cursor cacheCursor) {
    Cache cache = new Cache(cacheCursor.getString(cacheCursor.getColumnIndex("placement_ID")));
    cache.setId(cacheCursor.getInt(cacheCursor.getColumnIndex("_id")));

    return cache;
  }

  /**
   * Map a cursor to {@link OfflineEvent}.
   * 
   * @param cursor cursor with database results.
   * @return the {@link OfflineEvent} upon a database result.
   */
  public static OfflineEvent mapOfflineEvent(Cursor cursor) {
    OfflineEvent event = new OfflineEvent();

    event.setId(cursor.getLong(cursor.getColumnIndex("_id")));
    // Unguarded: a null type throws NullPointerException and an unknown name throws
    // IllegalArgumentException.
    event.setOfflineEventType(OfflineEventType.valueOf(cursor.getString(cursor
        .getColumnIndex("type"))));
    event.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
    event.setUrl(cursor.getString(cursor.getColumnIndex("url")));

    return event;
  }
}
