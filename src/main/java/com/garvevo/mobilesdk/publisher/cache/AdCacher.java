package com.garvevo.mobilesdk.publisher.cache;

import android.os.Looper;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.Resource;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;

import java.util.List;

/**
 * Class responsible for downloading the resources of the {@link Ad} passed in
 * and registering each downloaded resource. When all the content is available,
 * no networking operations are needed in order to display the ad.
 */
public class AdCacher {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(AdCacher.class);

	/**
	 * Will download all resources needed for this ad into the ad's resources
	 * directory and store a {@link Resource} entry for each of them.
	 * 
	 * @throws CouldNotCacheException
	 */
	public void cache(Ad ad) throws CouldNotCacheException {

		// Downloads block, so a call on the main looper thread is rejected outright.
		long threadId = Looper.getMainLooper().getThread().getId();

		if (Thread.currentThread().getId() == threadId) {
			throw new IllegalThreadStateException(
					"Caching should not be initiated on the UI thread. Please use an asynchronous task for this.");
		}

		List<String> resourcesUrl = ad.getResourcesURLS();

		// An ad with no resources is not an error; its offline display flag is left untouched.
		if (resourcesUrl == null || resourcesUrl.isEmpty()) {
			LOGGER.w("There is no resource to be cached for Ad: " + ad.getResourcesPath());
			return;
		}

		// Each URL is tried on its own, so one failure does not stop the rest and only part of the
		// set may be stored.
		for (String url : resourcesUrl) {
			LOGGER.v("Downloading: " + url);

			try {
				FollowRedirectHttpRequest httpRequester = new FollowRedirectHttpRequest(url);

				String localPath = httpRequester.downloadFile(ad.getResourcesPath());

				LOGGER.v("Resource downloaded with success to: " + localPath);

				Resource r = new Resource(ad.getId(), url, localPath);

				// Records the remote URL with its local copy; CachedResourceResolver looks this
				// pair up later.
				PersistenceClient.getResourceDAO().add(r);

			} catch (Exception e) {
				LOGGER.w("Could not download resource: " + url + ", " + e.getMessage());
				
				//If one resource can not be downloaded, we make the ad not offline enabled because it will not be fully rendered.
				ad.setAllowOfflineDisplay(false);
			}
			
		}
	}
}
