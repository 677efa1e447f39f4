/*
 * Removes cached ad data in one background pass: it deletes a legacy folder on external storage,
 * deletes expired ads from the database along with their resource folders, then removes cache
 * folders that no ad row points to once the expiry encoded in their name has passed. initCleaner
 * creates a latch that the pass counts down when it ends, and waitForCleanerToFinish blocks on it
 * for up to 30 seconds so other code can wait for cleanup before using the cache. The Context is
 * held only weakly, and the folder scan is skipped if it has been collected.
 */
package com.garvevo.mobilesdk.publisher.cache;

import android.content.Context;
import android.os.Environment;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.persistence.AdDAO;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheCleaner {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(CacheCleaner.class);
	/**
	 * One-shot latch shared by the cleaning thread and waiters; null until initCleaner runs.
	 */
	private static CountDownLatch cleaningLatch;
	/**
	 * Set when clean starts a pass and never reset, so later calls return at once.
	 */
	private static AtomicBoolean cleaningStarted = new AtomicBoolean(false);

	private CacheCleaner() {
	}

	/**
	 * Empties a directory recursively but leaves the directory itself; deleteDirectory removes it
	 * afterwards.
	 */
	private static void deleteFilesAndFoldersAtPath(String path) {

		LOGGER.d("Deleting the files for an old-ad: " + path);

		File rootDir = new File(path);

		File[] files = rootDir.listFiles();

		if (files != null) {

			for (File f : files) {
				// A non-null listing means f is a directory, which is emptied first because
				// File.delete fails on a non-empty directory.
				if (f.listFiles() != null) {
					deleteFilesAndFoldersAtPath(f.getAbsolutePath());
				}
				f.delete();
			}
		}
	}

	/**
	 * Get the resources directory for the given {@link Ad} and delete it.
	 * 
	 * @param ad
	 */
	public static void deleteAdCache(Ad ad) {
		deleteDirectory(ad.getResourcesPath());
	}

	private static void deleteDirectory(String path) {

		if (path != null) {

			deleteFilesAndFoldersAtPath(path);

			File f = new File(path);

			if (f.exists()) {
				f.delete();
			}
		}
	}

	public static void initCleaner() {
		// Repeated calls keep the first latch, so once it has been counted down it stays open.
		if (cleaningLatch == null) {
			cleaningLatch = new CountDownLatch(1);
		}
	}

	public static void waitForCleanerToFinish() {

		if (cleaningLatch != null) {

			try {
				// The timeout bounds the wait; the boolean result is ignored, so on expiry this
				// returns without knowing whether cleaning finished.
				cleaningLatch.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared, so callers can still see the
				// interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}

	/*
	 * Deletes the old cache folder on the external storage, if it still exists.
	 */
	private static void deleteOldCacheLocation(Context context) {

		// Legacy location <external storage>/<package>/garvevo, which is not among the paths
		// CachePathBuilder builds.
		String path = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/garvevo";
		File f = new File(path);

		if (f.exists()) {
			deleteDirectory(path);
		}
	}

	private static void deleteOldCacheLocation(WeakReference<Context> weakContext) {
		Context context = weakContext.get();
		if (context != null) {
			deleteOldCacheLocation(context);
		}
	}

	/**
	 * Starts a thread that will delete the expired ads and the expired cache
	 * folders that have no ad in the database.
	 * 
	 * @param context
	 */
	public static void clean(final Context context) {

		// A repeated call after a pass has begun only logs and returns.
		if (cleaningStarted.get()) {
			LOGGER.d("CacheCleaner has already been started.");
			return;

		} else {
			LOGGER.d("CacheCleaner starting up.");
			cleaningStarted.set(true);
		}

		// Weak, so the background thread does not keep the Context reachable while it runs.
		final WeakReference<Context> weakContext = new WeakReference<Context>(context);

		Thread t = new Thread(new SafeRunnable() {

			@Override
			public void safeRun() {

				try {

					deleteOldCacheLocation(weakContext);

					AdDAO adDao = PersistenceClient.getAdDAO();

					List<Ad> allAds = adDao.getAds();
					long now = System.currentTimeMillis();

					for (Ad a : allAds) {

						// Compared with the same epoch-millisecond clock; an ad expiring exactly
						// now counts as expired.
						if (a.getExpirationDate() <= now) {

							adDao.deleteAd(a);

							// Ads without a resources path only lose their database row.
							if (a.getResourcesPath() != null) {
								LOGGER.d("Deleting all files for expired ad: " + a.getResourcesPath());
								deleteAdCache(a);
							}
						}
					}

					// Check if the weak context still exists, if so perform the rest of the clean.
					final Context weakContextValue = weakContext.get();

					if (weakContextValue != null) {
						// get the cache paths
						String cachePath = new CachePathBuilder(weakContextValue).getCachePath(true);

						String internalMemoryPath = new CachePathBuilder(weakContextValue).getCachePath(false);

						// Re-read after the deletions above, so only surviving ads protect their
						// folders.
						List<Ad> allOtherAds = adDao.getAds();

						HashSet<String> paths = new LinkedHashSet<String>();

						for (Ad ad : allOtherAds) {
							if (ad.getResourcesPath() != null) {
								paths.add(ad.getResourcesPath());
							}
						}

						checkAndCleanPath(paths, cachePath);
						checkAndCleanPath(paths, internalMemoryPath);
					}

				} catch (DAOException e) {
					LOGGER.e("Cleaning failed.", e);
				} finally {
					// Releases waiters whether or not the pass succeeded; the latch comes from
					// initCleaner, which therefore has to run before clean.
					cleaningLatch.countDown();
				}

			}
		});

		t.start();
	}

	private static void checkAndCleanPath(HashSet<String> paths, String cachePath) {

		LOGGER.d("Checking and cleaning path: " + cachePath);

		File cache = new File(cachePath);
		File[] cacheDirs = cache.listFiles();

		if (cacheDirs != null) {

			for (File dir : cacheDirs) {

				//If the cached folder does not have an ad associated with it in the database
				if (!paths.contains(dir.getAbsolutePath())) {

					// Only orphaned folders whose name ends in _<digits> are considered; any other
					// folder is left alone.
					String timestamp = findTimestamp(dir.getAbsolutePath());

					if (timestamp != null) {

						// The digits are the expiry time that CachePathBuilder.buildCachePath put
						// in the folder name, in epoch milliseconds.
						Long timestampLong = Long.valueOf(timestamp);

						// Orphans that have not yet expired stay until a later pass.
						if (timestampLong <= System.currentTimeMillis()) {
							LOGGER.d("Expired cache folder not found in database. Deleting all files for: " + dir.getAbsolutePath());
							deleteDirectory(dir.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	//Example of resource name: 1233435345_1324554656
	private static String findTimestamp(String subject) {
		String timeStamp = null;

		// The whole path must match, so the result is the digits after the last underscore:
		// '/x/cache/1233435345_1324554656' yields '1324554656', and a path without an underscore
		// yields null.
		Pattern pattern = Pattern.compile("[\\s\\S]*_(\\d*)");
		Matcher matcher = pattern.matcher(subject);

		if (matcher.matches()) {
			timeStamp = matcher.group(1);
		}

		return timeStamp;
	}
}
