/*
 * Checks on a background thread whether a video URI can be played, and passes the result to the
 * MediaFileCheckListener from that thread.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.FollowRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaFileChecker {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(MediaFileChecker.class);

	private String videoUri;
	private VideoPlayer.MediaFileCheckListener listener;

	public MediaFileChecker(String videoUri,
			VideoPlayer.MediaFileCheckListener mediaFileCheckListener) {
		this.videoUri = videoUri;
		this.listener = mediaFileCheckListener;
	}

	public void startCheck() {
		// Each call makes its own single-thread executor; shutdown right after submitting lets the
		// queued task finish and the thread end.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new SafeRunnable() {
			@Override
			public void safeRun() {
				boolean isAvailable = false;
				// Any URI starting with "http" gets a GET that follows redirects, and it is
				// available only if the response is successful.
				if (videoUri.startsWith("http")) {
					try {
						FollowRedirectHttpRequest request = new FollowRedirectHttpRequest(videoUri);
						HttpResponse response = request.performHttpRequest("GET", null);
						isAvailable = response.isSuccessful();
						response.getResponseInputStream().close();
					} catch (MalformedURLException e) {
						LOGGER.e("File not available, malformed URL given", e);
						isAvailable = false;
					} catch (HttpRequesterException e) {
						LOGGER.e("File not available, HTTP request failed", e);
						isAvailable = false;
					} catch (IOException e) {
						LOGGER.e("Error closing input stream after retrieving availability", e);
					}
				} else if (videoUri.startsWith("file://")) {
					File videoFile = new File(videoUri.replace("file://", ""));
					isAvailable = videoFile.exists();
				} else if (videoUri.startsWith("/")) {
					// Bare absolute paths count as available without a check; any other scheme
					// stays false.
					isAvailable = true;
				}
				listener.onChecked(isAvailable);
			}
		});
		executor.shutdown();
	}
}
