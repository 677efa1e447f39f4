package com.garvevo.mobilesdk.publisher.persistence;

import com.garvevo.mobilesdk.publisher.model.internal.Cache;

/**
 * The data access object interface to manage cache.
 */
public interface CacheDAO {

  /**
   * Create a new cache descriptor, identified through a placement identifier.
   * 
   * <p>
   * The placement identifier can be built with the
   * {@link Cache#buildPlacemetID(String, String, Integer, Integer)} method.
   * 
   * @param cache The cache to save.
   * @return The cache - or <code>null</code> if none exists for the given placement identifier.
   * @throws DAOException in case of database failure.
   */
  Cache createCache(Cache cache) throws DAOException;
}
