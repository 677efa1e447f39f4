package com.garvevo.mobilesdk.publisher.vast.cache;

import com.garvevo.mobilesdk.publisher.io.IOUtils;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Encapsulates all the file download functionality.
 * Downloads are serialized, so only one download runs at a time.
 */
public class MediaDownloadService {

    /**
     * Static so that temp file names stay distinct across calls within the process. Numbering
     * starts at 1.
     */
    private static AtomicInteger downloadId = new AtomicInteger(1);
    private static final MediaDownloadService instance = new MediaDownloadService();
    private static final SDKLogger LOGGER = SDKLogger.getInstance(MediaDownloadService.class);
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    static MediaDownloadService getInstance() {
        return instance;
    }

    /**
     * Performs download. This is a transactional process, i.e. a file can not be downloaded
     * partially. Either download is successful completely, or client is notified it was not.
     *
     * @param url            URL of the file to download
     * @param destinationDir folder the file is saved to
     * @return absolute path to the downloaded resource or null if download failed
     */
    synchronized String downloadMedia(URL url, String destinationDir) {
        // Synchronized on the single shared instance, so concurrent callers wait and downloads run
        // one at a time on the calling thread.
        return executeDownload(url, destinationDir);
    }

    /*
     * Executes download, processes the response, and handles redirects automatically.
     * File is first downloaded to temp file in the same destination folder, then renamed to the appropriate file name.
     * This way, partially downloaded files are never visible under their final name.
     *
     * @param url URL of the file to download
     *
     * @return absolute path to the downloaded resource or null if download failed for any reason
     */
    private String executeDownload(URL url, String destinationDir) {
        LOGGER.d("Starting download for resource at: " + url);
        String absolutePath = null;

        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.connect();
            int statusCode = httpURLConnection.getResponseCode();
            LOGGER.d("Server responded with HTTP " + statusCode + " for resource at: " + url);

            // Follow redirect (if there is any)
            if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    statusCode == HttpURLConnection.HTTP_SEE_OTHER) {

                // Only one redirect hop is followed. If the target redirects again, its 3xx status
                // matches neither branch below, nothing is logged and null is returned.
                httpURLConnection = handleRedirect(httpURLConnection, url);
                statusCode = httpURLConnection.getResponseCode();
            }

            // OK
            if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                // getContentLength returns -1 when the length is unknown, so only an explicit zero
                // length is rejected.
                if (httpURLConnection.getContentLength() == 0) {
                    LOGGER.e("Failed to download file. Reason: no content");
                } else {
                    File downloadedFile = saveToFile(url, destinationDir, httpURLConnection);
                    if (null != downloadedFile) {
                        absolutePath = downloadedFile.getAbsolutePath();
                    }
                }

                // Other codes
            } else if (statusCode < HttpURLConnection.HTTP_OK || statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                String errorDescription = httpURLConnection.getResponseMessage();
                LOGGER.e("Failed to download file. Reason: HTTP " + statusCode + " - " + errorDescription);
            }

        } catch (IOException e) {
            LOGGER.e("Failed to download file. Reason: exception", e);
        } finally {
            // Disconnects whichever connection is current, since handleRedirect already closed the
            // original one.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return absolutePath;
    }

    // Follows a redirect to the URL given in the Location header
    private HttpURLConnection handleRedirect(HttpURLConnection httpURLConnection, URL url) throws IOException {
        String redirectUrl = httpURLConnection.getHeaderField("Location");
        // Cookies set by the redirecting response are forwarded to the target as a Cookie header.
        String cookies = httpURLConnection.getHeaderField("Set-Cookie");

        // open the new connection again
        HttpURLConnection newHttpURLConnection = (HttpURLConnection) new URL(redirectUrl).openConnection();
        newHttpURLConnection.setRequestProperty("Cookie", cookies);
        newHttpURLConnection.addRequestProperty("Referer", url.toString());

        LOGGER.d("Redirect to URL : " + redirectUrl);
        httpURLConnection.disconnect();
        newHttpURLConnection.connect();
        return newHttpURLConnection;
    }

    // Saves content received through the open connection to a file.
    private File saveToFile(URL url, String destinationDir, HttpURLConnection httpURLConnection) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File tempFile = null;

        try {
            File destDir = new File(destinationDir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            // The temp file sits in the destination folder so the later rename stays within one
            // filesystem, where renameTo can succeed.
            tempFile = new File(destDir, "temp_" + downloadId.getAndIncrement());
            tempFile.createNewFile();

            LOGGER.d("Created temporary file: " + tempFile.getName());

            inputStream = httpURLConnection.getInputStream();
            outputStream = new FileOutputStream(tempFile);

            LOGGER.d("Downloading file contents...");
            IOUtils.copy(inputStream, outputStream);
            LOGGER.d("Download complete!");

            String fileName = generateFileNameFor(url);
            File downloadedFile = new File(destinationDir, fileName);

            // If the rename fails, null is returned and the temp file is deleted below.
            if (tempFile.renameTo(downloadedFile)) {
                LOGGER.d("Renamed temporary file to: " + fileName);
                return downloadedFile;
            }

        } catch (IOException ex) {
            LOGGER.e("Could not download media file.", ex);
        } finally {
            if (inputStream != null) {
                IOUtils.closeQuietly(inputStream);
            }
            if (outputStream != null) {
                IOUtils.closeQuietly(outputStream);
            }
            // Runs on every path. After a successful rename the temp name no longer exists, so
            // this leaves the downloaded file alone, and after any failure it removes the partial
            // data.
            if (tempFile != null) {
                tempFile.delete();
            }
        }
        return null;
    }

    /*
     * Generates new file name based on a URI used to pull the resource.
     * Combines the file's original name with timestamp (milliseconds).
     */
    private String generateFileNameFor(URL url) {
        // The last dot in the last path segment gets the timestamp inserted before it, so
        // "/media/clip.mp4" becomes "clip_1234567890123.mp4". Current millisecond values are 13
        // digits, which is the suffix FileInfo strips when comparing names.
        long timestamp = System.currentTimeMillis();
        String path = url.getPath();
        String[] split = path.split("/");
        String fileName = split[split.length - 1];
        if (fileName.contains(".")) {
            int lastDot = fileName.lastIndexOf('.');
            fileName = fileName.substring(0, lastDot) + "_" + timestamp + fileName.substring(lastDot);
        } else {
            fileName += "_" + timestamp;
        }

        return fileName;
    }

}
