package com.garvevo.mobilesdk.publisher.persistence;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.persistence.sql.DatabaseManager;
import com.garvevo.mobilesdk.publisher.persistence.sql.SqlAdDAO;
import com.garvevo.mobilesdk.publisher.persistence.sql.SqlCacheDAO;
import com.garvevo.mobilesdk.publisher.persistence.sql.SqlOfflineEventDAO;
import com.garvevo.mobilesdk.publisher.persistence.sql.SqlResouceDAO;

/**
 * The persistence client is the single point of entry to all related persistence functionalities.
 * Therefore the client provides all needed DAOs to access the persistent SDK data. The client will
 * be initially bootstrapped with a connect(applicationContext) call.
 */
public class PersistenceClient {

  private static final SDKLogger log = SDKLogger.getInstance(PersistenceClient.class);

  private static FlagRepository flagRepository = null;
  private static CacheDAO cacheDAO = null;
  private static AdDAO adDAO = null;
  private static OfflineEventDAO offlineEventDAO;
  private static ResourceDAO resourceDAO;
  private static boolean connected = false;

  /**
   * Connects to the persistence layer.
   * 
   * @param context the application context of the running application.
   */
  public static void connect(Context context) {
    // Only the first call builds the DAOs. Later calls, even with another context, keep the first
    // instances.
    if (!connected) {
      DatabaseManager dbManager = new DatabaseManager(context);
      flagRepository = new FlagRepository(context);
      adDAO = new SqlAdDAO(dbManager);
      // The cache DAO is handed the ad DAO, so adDAO must be built first. All SQL DAOs share the
      // one DatabaseManager.
      cacheDAO = new SqlCacheDAO(dbManager, adDAO);
      offlineEventDAO = new SqlOfflineEventDAO(dbManager);
      resourceDAO = new SqlResouceDAO(dbManager);
      log.d("PersistenceClient connected!");
      connected = true;
    }
  }

  /**
   * @return the {@link FlagRepository}.
   */
  public static FlagRepository getFlagRepository() {
    // This and the other getters return null until connect has been called.
    return flagRepository;
  }

  /**
   * @return the {@link CacheDAO}.
   */
  public static CacheDAO getCacheDAO() {
    return cacheDAO;
  }

  /**
   * @return the {@link AdDAO}.
   */
  public static AdDAO getAdDAO() {
    return adDAO;
  }

  /**
   * @return the {@link OfflineEventDAO}.
   */
  public static OfflineEventDAO getOfflineEventDAO() {
    return offlineEventDAO;
  }

  /**
   * @return the {@link ResourceDAO}.
   */
  public static ResourceDAO getResourceDAO() {
    return resourceDAO;
  }

}
