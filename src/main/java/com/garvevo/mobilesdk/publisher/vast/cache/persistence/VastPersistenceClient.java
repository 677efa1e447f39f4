/*
 * Owns one VastCacheDatabaseManager and builds one SQL-backed DAO per cache table on it, all
 * sharing that helper. Callers fetch DAOs through the getters and call closeClient when done,
 * after which those DAOs should not be used.
 */
package com.garvevo.mobilesdk.publisher.vast.cache.persistence;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql.SqlCachedAdDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql.SqlCompanionDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql.SqlFileDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql.SqlIconDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql.SqlLinearDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql.SqlVideoAdConfigurationDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.sql.VastCacheDatabaseManager;

/**
 * Communicates with the DAO layer, saves or retrieves VAST cache elements from the DB.
 */
public class VastPersistenceClient {

	private VastCacheDatabaseManager dbManager;
	private CachedAdDAO cachedAdDAO;
	private CompanionDAO companionDAO;
	private FileDAO fileDAO;
	private IconDAO iconDAO;
	private LinearDAO linearDAO;
	private VideoAdConfigurationDAO videoAdConfigurationDAO;

	public VastPersistenceClient(Context context) {
		initialize(context);
	}

	private void initialize(Context context) {
		// The application context keeps the helper from holding the caller's shorter-lived
		// context. The helper must exist before the DAOs, since each DAO constructor opens the
		// writable database through it, creating the database if needed.
		dbManager = new VastCacheDatabaseManager(context.getApplicationContext());
		cachedAdDAO = new SqlCachedAdDAO(dbManager);
		companionDAO = new SqlCompanionDAO(dbManager);
		fileDAO = new SqlFileDAO(dbManager);
		iconDAO = new SqlIconDAO(dbManager);
		linearDAO = new SqlLinearDAO(dbManager);
		videoAdConfigurationDAO = new SqlVideoAdConfigurationDAO(dbManager);
	}

	public CachedAdDAO getCachedAdDAO() {
		return cachedAdDAO;
	}

	public CompanionDAO getCompanionDAO() {
		return companionDAO;
	}

	public FileDAO getFileDAO() {
		return fileDAO;
	}

	public IconDAO getIconDAO() {
		return iconDAO;
	}

	public LinearDAO getLinearDAO() {
		return linearDAO;
	}

	public VideoAdConfigurationDAO getVideoAdConfigurationDAO() {
		return videoAdConfigurationDAO;
	}

	public void closeClient() {
		// Closes the open database whose handle each DAO stored at construction, then closes the
		// helper itself.
		dbManager.getWritableDatabase().close();
		dbManager.close();
	}
}
