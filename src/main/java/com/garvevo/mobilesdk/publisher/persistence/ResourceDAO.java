package com.garvevo.mobilesdk.publisher.persistence;

import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.Resource;

/**
 * Data Access Object Interface to manage resource.
 */
public interface ResourceDAO {

  /**
   * Delete all resources for the given ad.
   * 
   * @param ad which resources should be deleted
   * @throws DAOException If an error occurs.
   */
  void deleteResourcesForAd(Ad ad) throws DAOException;

  /**
   * Store the given <code>resource</code> in the underlying database.
   * 
   * @param resource the <code>resource</code> to be created.
   * @throws DAOException If an error occurs.
   */
  void add(Resource resource) throws DAOException;

  /**
   * Get the Resource for the given url.
   * 
   * @param ad the - {@link Ad} - for whom the <code>resource</code> should be returned.
   * @param originalURL the url for which the actual local resource should be returned.
   * @return the resource for the given url.
   * @throws DAOException If an error occurs.
   */
  Resource geResourceForURL(Ad ad, String originalURL) throws DAOException;

}
