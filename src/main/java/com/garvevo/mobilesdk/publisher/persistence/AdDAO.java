package com.garvevo.mobilesdk.publisher.persistence;

import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.Cache;

import java.util.List;

/**
 * The data access object interface to manage ads.
 */
public interface AdDAO {

  /**
   * Get current cached ads, ordered by creation timestamp, descending.
   * 
   * @return The current cached ads.
   * @throws DAOException If an error occurs.
   */
  List<Ad> getAds() throws DAOException;

  /**
   * Creates an ad. The <code>{@link Ad#creationDate}</code> attribute will be overwritten with the
   * current date.
   * 
   * @param ad The ad to be saved.
   * @param cache The cache for the ad
   * @return The ad with an updated identifier.
   * @throws DAOException If an error occurs.
   */
  Ad createAd(Ad ad, Cache cache) throws DAOException;

  /**
   * Delete one ad from the cache.
   * 
   * @param ad The ad to be deleted.
   * @throws DAOException If an error occurs.
   */
  void deleteAd(Ad ad) throws DAOException;

  /**
   * Get a valid ad from cache, ordered by creation timestamp, descending.
   * 
   * @param cache The cache holding ads. Must not be null.
   * @param timeStamp The time stamp of the valid ad. Must not be negative.
   * @param allowExpired Allow also expired ads.
   * @return A valid ad for the given time stamp or null, if non valid ads exists.
   * @throws DAOException If an error occurs.
   */
  Ad getAdBeforeTimestamp(Cache cache, long timeStamp, boolean allowExpired) throws DAOException;

  /**
   * Get the newest ad from cache that may be displayed offline and is valid at the time stamp.
   * 
   * @param cache The cache holding ads. Must not be null.
   * @param timeStamp The time stamp of the valid ad. Must not be negative.
   * @return The newest offline-enabled valid ad, or null if none exists.
   * @throws DAOException If an error occurs.
   */
  Ad getOfflineEnabledAdBeforeTimestamp(Cache cache, long timeStamp) throws DAOException;

  /**
   * Sets the new information of an existing ad.
   * 
   * @param ad an Ad
   * @throws DAOException If an error occurs.
   */
  void update(Ad ad) throws DAOException;

  /**
   * Get total count of cached ads for given <code>cache</code>.
   * 
   * @param cache Cache for which the count is requested.
   * @return Count of cached ads for <code>cache</code>.
   * @throws DAOException If an error occurs.
   */
  int getAdCount(Cache cache) throws DAOException;

  /**
   * Get cached ads, ordered by creation timestamp, descending (newest first), for the given
   * <code>cache</code>.
   * 
   * @param cache Cache for which the ads are requested.
   * @return Cached ads ordered by creation timestamp, descending.
   * @throws DAOException If an error occurs.
   */
  List<Ad> getAds(Cache cache) throws DAOException;

}
