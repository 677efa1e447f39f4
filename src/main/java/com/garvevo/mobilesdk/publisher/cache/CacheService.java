/*
 * Stores ads for one ad configuration in the local database and on disk. The constructor registers
 * a Cache row for the configuration. addToCache inserts the ad, builds its folder and cached HTML,
 * downloads its resources and saves the result, and the lookup methods query ads of that same
 * cache. Every public method reports failure as the unchecked CacheServiceException, and the count
 * and lookup methods return 0 or null while external storage is reported unavailable.
 */
package com.garvevo.mobilesdk.publisher.cache;

import android.content.Context;
import android.view.View;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.bridge.controllers.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.Cache;
import com.garvevo.mobilesdk.publisher.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.persistence.AdDAO;
import com.garvevo.mobilesdk.publisher.persistence.CacheDAO;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;
import com.garvevo.mobilesdk.publisher.view.video.MRAIDVideoPlayer;

import java.util.List;

public class CacheService {

	private CacheDAO cacheDAO;
	private AdDAO adDAO;
	/**
	 * The persisted Cache returned by createCache; it scopes every ad query and insert made by
	 * this service.
	 */
	private Cache cache;
	private BaseAdConfiguration adConfiguration;
	/**
	 * No-op callback: the utility controller needs one, but nothing in this class displays
	 * content, so every method does nothing and getView returns null.
	 */
	private RichMediaViewCallback richMediaViewCallback;
	/**
	 * Passed to GarvevoHtmlBuilder when each ad's cached HTML is built.
	 */
	private UtilityController mraidUtilityController;
	private DeviceMonitors monitors;
	private Context context;
	private AdCacher adCacher;

	/**
	 * @param adConfiguration
	 *            The {@link BaseAdConfiguration} the cache is created for.
	 * @param context
	 *            The android {@link Context} in which this code is running.
	 * @throws CacheServiceException
	 */
	public CacheService(BaseAdConfiguration adConfiguration, Context context, DeviceMonitors monitors)
			throws CacheServiceException {

		try {
			this.cacheDAO = PersistenceClient.getCacheDAO();
			this.adDAO = PersistenceClient.getAdDAO();

			Cache cache = new Cache(adConfiguration);

			// Keeps the instance createCache returns, the stored row, in place of the unsaved one.
			cache = this.cacheDAO.createCache(cache);

			this.adConfiguration = adConfiguration;
			this.monitors = monitors;
			this.cache = cache;
			this.context = context;
			this.adCacher = new AdCacher();

			this.richMediaViewCallback = new RichMediaViewCallback() {

				@Override
				public void show() {
				}

				@Override
				public void open(String URL) {
				}

				@Override
				public void hide() {
				}

				@Override
				public View getView() {
					return null;
				}

				@Override
				public void expand(Controller.Dimensions mDefaultSize, String URL, ExpandProperties mExpandProperties,
						AdType adType) {

				}

				@Override
				public void close() {
				}

				@Override
				public void addJavascriptInterface(Object object, String name) {
				}

				@Override
				public void resizeMRAID2(ResizeProperties resizeProperties) {

				}

				@Override
				public void onError(String event) {

				}

				@Override
				public void onUseCustomCloseFired(boolean useCustomClose) {

				}

				@Override
				public void injectJavaScript(String string) {

				}

				@Override
				public void resizeORMMA(int width, int height) {

				}

				@Override
				public void playVideo(String videoURL, MRAIDVideoPlayer.VideoPlaybackProperties videoPlaybackProperties) {

				}
			};

			this.mraidUtilityController = new UtilityController(AdType.GARVEVO_RICH, richMediaViewCallback, context,
					monitors);

		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	public int getSize() throws CacheServiceException {
		try {
			// Counts only ads in this service's cache, and returns 0 without querying while
			// external storage is unavailable.
			return this.monitors.getExternalStorageMonitor().ismExternalStorageAvailable() ? this.adDAO
					.getAdCount(this.cache) : 0;
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	public Ad getAdBeforeTime(long stopTime) throws CacheServiceException {
		try {
			// The newest ad still valid at the caller's time, offline-enabled or not; returns null
			// while storage is unavailable.
			return this.monitors.getExternalStorageMonitor().ismExternalStorageAvailable() ? this.adDAO
					.getAdBeforeTimestamp(this.cache, stopTime, false) : null;
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	public Ad getNextOfflineEnabledAd() throws CacheServiceException {
		try {
			// Uses the current time as the cutoff and only offline-enabled ads; AdCacher clears
			// that flag when any resource fails to download, so such ads are not returned here.
			return this.monitors.getExternalStorageMonitor().ismExternalStorageAvailable() ? this.adDAO
					.getOfflineEnabledAdBeforeTimestamp(this.cache, System.currentTimeMillis()) : null;
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	public void removeFromCache(Ad ad) throws CacheServiceException {
		try {
			this.adDAO.deleteAd(ad);
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Must run off the main thread, because AdCacher throws IllegalThreadStateException there;
	 * that error and any other failure reach the caller wrapped in CacheServiceException.
	 */
	public void addToCache(Ad ad) throws CacheServiceException, CouldNotCacheException {
		try {
			if (this.monitors.getExternalStorageMonitor().ismExternalStorageAvailable()) {

				// The row is created first, so the stored ad exists before its folder and files
				// do.
				Ad toInsert = this.adDAO.createAd(ad, this.cache);

				persistAd(toInsert);

				// Writes back what persistAd set: the resources path, the HTML URI and any cleared
				// offline flag. If persistAd throws, this is skipped and the row keeps the values
				// createAd stored.
				this.adDAO.update(toInsert);

			} else {
				// Thrown inside the try, so the caller receives it wrapped in
				// CacheServiceException rather than as CouldNotCacheException.
				throw new CouldNotCacheException(ErrorCause.UNDEFINED, "There is no SDCard mounted in the device.");
			}

		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	public void clean() throws CacheServiceException {
		try {
			// Only rows of this cache are deleted, so ads of other configurations stay; this
			// method removes no files.
			List<Ad> ads = this.adDAO.getAds(this.cache);

			for (Ad ad : ads) {
				this.adDAO.deleteAd(ad);
			}
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}

	}

	private void persistAd(Ad toInsert) throws CouldNotCacheException {

		try {
			// Writable external storage selects the external root, otherwise /data/data/<package>;
			// on API 23 and up with an external files dir the flag has no effect.
			boolean externalWriteable = this.monitors.getExternalStorageMonitor().ismExternalStorageWriteable();

			String cachePath = new CachePathBuilder(this.context).buildCachePath(externalWriteable, toInsert);
			GarvevoHtmlBuilder htmlBuilder = new GarvevoHtmlBuilder(this.adConfiguration, mraidUtilityController);

			// Set before the HTML build and the downloads, because AdCacher saves into the folder
			// given by getResourcesPath.
			toInsert.setResourcesPath(cachePath);

			GarvevoHtmlBuilder.AdPath adPath = htmlBuilder.buildMraidCachedHtml(this.context, toInsert, cachePath);
			// The ad stores the builder's cache-server path as its HTML URI, not the folder path.
			toInsert.setHtmlURI(adPath.getCacheServerPath());

			// A single resource that fails to download throws nothing; it only turns off offline
			// display for the ad.
			this.adCacher.cache(toInsert);

		} catch (Exception e) {
			// Wraps every failure, including the thread check, in CouldNotCacheException, which
			// addToCache wraps again.
			throw new CouldNotCacheException(ErrorCause.UNDEFINED, "An error occurred while caching the ad.", e);
		}
	}
}
