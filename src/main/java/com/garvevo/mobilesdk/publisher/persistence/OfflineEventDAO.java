package com.garvevo.mobilesdk.publisher.persistence;

import com.garvevo.mobilesdk.publisher.model.internal.OfflineEvent;

import java.util.List;

/**
 * The data access object interface to manage offline events.
 */
public interface OfflineEventDAO {

  /**
   * Stores offline event in database.
   * 
   * @param event the event to be stored
   * @return the event id
   * @throws DAOException If an error occurs.
   */
  OfflineEvent save(OfflineEvent event) throws DAOException;

  /**
   * Retrieves all offline events.
   * 
   * @return all offline events.
   * @throws DAOException If an error occurs.
   */
  List<OfflineEvent> getOfflineEvents() throws DAOException;

  /**
   * Delete one event from the cache.
   * 
   * @param offlineEvent the event to be deleted
   * @throws DAOException If an error occurs.
   */
  void delete(OfflineEvent offlineEvent) throws DAOException;
}
