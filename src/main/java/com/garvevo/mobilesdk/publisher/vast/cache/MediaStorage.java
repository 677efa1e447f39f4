/*
 * Caches VAST media on external storage and records each file through FileDAO. storeResource sends
 * a HEAD request for the URL, then either reuses a cached file whose on-disk info equals the
 * reported metadata, or checks free space, purges files no cached linear, companion or icon refers
 * to if space is short, and downloads through MediaDownloadService into the cache folder. Space is
 * measured in MiB with StatFs on the external storage directory and compared against a static
 * free-space quota. The cache folder path is set once in the constructor, and storeResource blocks
 * on network and disk, so it must run off the main thread.
 */
package com.garvevo.mobilesdk.publisher.vast.cache;

import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import com.garvevo.mobilesdk.publisher.ErrorCause;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.BlockRedirectHttpRequest;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.publisher.adprovider.net.request.http.HttpResponse;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.persistence.DAOException;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.CompanionDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.FileDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.IconDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.LinearDAO;
import com.garvevo.mobilesdk.publisher.vast.cache.persistence.VastPersistenceClient;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedCompanion;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedIcon;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedLinear;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.ResourceFile;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Stores downloaded media files on disk and keeps their records in the caching database.
 */
public class MediaStorage {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MediaStorage.class);
    /**
     * Fraction of total external storage that must still be free after a download, compared with a
     * strict greater-than in hasEnoughSpaceAvailableForResource. It is static, so every instance
     * shares it.
     */
    private static double freeStorageQuota = 0.1d;

    /**
     * Writes downloads into cacheFolderPath and returns the path of the saved file, which becomes
     * the file record's path.
     */
    private MediaDownloadService downloadService;

    private FileDAO fileDAO;
    private LinearDAO linearDAO;
    private CompanionDAO companionDAO;
    private IconDAO iconDAO;

    private String cacheFolderPath;

    /**
     * Creates a MediaStorage object which knows the specifics related to needed storage for the app.
     *
     * @param env           Has everything needed to know about the device and the app.
     * @param persistence   Provides access to DAOs for using the caching database.
     * @param mediaDownload The media downloading service.
     */
    public MediaStorage(CacheEnvironment env, VastPersistenceClient persistence, MediaDownloadService mediaDownload) {
        // The folder path is fixed here and never recomputed, so every record this instance
        // creates or looks up is under this one folder.
        initializePathToStorageFolder(env);
        downloadService = mediaDownload;
        fileDAO = persistence.getFileDAO();
        linearDAO = persistence.getLinearDAO();
        companionDAO = persistence.getCompanionDAO();
        iconDAO = persistence.getIconDAO();
    }

    /**
     * Uses the app-specific external files folder when one is reported, otherwise builds <external
     * root>/Android/data/<package>/garvevo/vast/cache. The path has no trailing slash, so a file
     * name appended to it must start with "/".
     */
    private void initializePathToStorageFolder(CacheEnvironment env) {
        String externalFilesFolderPath = env.getAppExternalFilesFolderPath();
        if (externalFilesFolderPath != null) {
            String appSpecificFolderPath = externalFilesFolderPath;
            cacheFolderPath = appSpecificFolderPath + "/garvevo/vast/cache";
        } else {
            String appPackageName = env.getAppPackageName();
            String env_dataFolder = "/Android/data/";
            String idCachingFolder = "/garvevo/vast/cache";
            cacheFolderPath = env.getEnvExternalStoragePath() + env_dataFolder + appPackageName + idCachingFolder;
        }
    }

    /**
     * Downloads the resource specified by the provided path to media and saves it to disk.
     *
     * @param path Path to download file from.
     * @return Object representation of downloaded file.
     * @throws CachingException          If media download fails.
     */
    public ResourceFile storeResource(String path) throws CachingException {
        // The HEAD request, the download and the DAO calls all block, so a main-thread call fails
        // at once rather than stalling the UI.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new RuntimeException("Method must be called from a background thread");
        }
        LOGGER.d("storeResource(url=" + path + ")");
        if (!path.startsWith("http")) {
            path = "http://" + path;
        }

        ResourceFile downloadedFile;
        try {
            FileInfo fileInfo = requestMetadataForUrl(path);
            // A content length of -1 is how requestMetadataForUrl signals a failed HEAD request;
            // the method then returns null rather than throwing.
            if (fileInfo.getContentLength() == -1) {
                downloadedFile = null;
            } else {
                // On a match this call also rewrites the FileInfo name to "/a.mp4" (leading slash
                // kept), which is what makes the concatenation on the next lines form a valid
                // path.
                boolean fileAlreadyPresent = isFileAlreadyPresent(fileInfo);
                if (fileAlreadyPresent) {
                    LOGGER.d("file is already present on disk, retrieving its record");
                    // For example, cacheFolderPath ".../garvevo/vast/cache" plus "/a.mp4" gives
                    // the exact path stored in the existing record, so the path lookup can find
                    // it.
                    String pathToMedia = cacheFolderPath + fileInfo.getFileName();
                    downloadedFile = getAlreadyExistingFile(pathToMedia);
                } else {
                    LOGGER.d("file not present, trying to download...");
                    String pathToMedia = tryStoreResource(path, fileInfo);
                    // The original URL and the returned disk path are stored together; null comes
                    // back if the record cannot be written.
                    downloadedFile = saveResourceFile(path, pathToMedia);
                }
            }
        } catch (HttpRequesterException e) {
            // A CachingException from tryStoreResource is not caught here and reaches the caller
            // with its own cause. Only network, URL and DAO errors are translated.
            throw new CachingException(ErrorCause.NETWORK_CONNECTION, e.getMessage(), e);
        } catch (MalformedURLException e) {
            throw new CachingException(ErrorCause.UNDEFINED, "Tried to download a resource with malformed URL", e);
        } catch (DAOException e) {
            throw new CachingException(e.getErrorCause(), e.getMessage(), e);
        }

        return downloadedFile;
    }

    /**
     * Tries the space check once. If it fails, it purges unreferenced files and checks again. A
     * failed purge, or a recheck that still fails, is reported as INSUFFICIENT_STORAGE_SPACE. A
     * download error in either branch propagates unchanged, because the catch below only covers
     * CachingException and DAOException.
     */
    private String tryStoreResource(String path, FileInfo fileInfo) throws HttpRequesterException, MalformedURLException, CachingException {
        String pathToDownloadedFile;
        if (hasEnoughSpaceAvailableForResource(fileInfo)) {
            LOGGER.d("Enough space to cache resource on first go");
            pathToDownloadedFile = downloadService.downloadMedia(new URL(path), cacheFolderPath);
        } else {
            try {
                purgeStorage();
                if (!hasEnoughSpaceAvailableForResource(fileInfo)) {
                    throw new CachingException(ErrorCause.INSUFFICIENT_STORAGE_SPACE, "Not enough space to cache resource " + path);
                } else {
                    LOGGER.d("Enough space to cache resource after garbage collection");
                    pathToDownloadedFile = downloadService.downloadMedia(new URL(path), cacheFolderPath);
                }
            } catch (CachingException | DAOException ce) {
                // The CachingException thrown just above is caught here too, so the caller always
                // sees the same cause whether the purge or the recheck failed.
                throw new CachingException(ErrorCause.INSUFFICIENT_STORAGE_SPACE, "Not enough space to cache resource " + path);
            }
        }
        return pathToDownloadedFile;
    }

    /**
     * Gets the size of free space in the external storage.
     *
     * @return Free space in MiB.
     */
    @SuppressWarnings("deprecation")
    public long getFreeStorageSpace() {
        // Integer division truncates toward zero, so 1,572,864 free bytes report as 1 MiB.
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(externalStorageDirectory.getPath());
        long availableSpaceInMiB;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long availableSpaceInBytes = statFs.getFreeBytes();
            availableSpaceInMiB = availableSpaceInBytes / (1024 * 1024);
        } else {
            // Both factors are long, so the block product is computed in 64 bits before dividing.
            long availableBlocks = statFs.getFreeBlocks();
            long blockSize = statFs.getBlockSize();
            availableSpaceInMiB = (availableBlocks * blockSize) / (1024 * 1024);
        }
        return availableSpaceInMiB;
    }

    /**
     * Removes cached medias that are no longer used by any ad, together with their file records.
     *
     * @throws CachingException If something goes wrong during the process.
     */
    public void purgeStorage() throws CachingException, DAOException {
        // Deletes the file before its record. If deleteFile throws, that record stays and the loop
        // stops, leaving later records unchecked.
        List<ResourceFile> allFileRecords = fileDAO.getAllFileRecords();
        for (ResourceFile file : allFileRecords) {
            if (!isFileUsedByAd(file.getDatabaseId())) {
                deleteFile(file.getPathToFile());
                fileDAO.deleteFileRecord(file);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private long getTotalStorageSpace() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(externalStorageDirectory.getPath());
        long totalSpaceInMiB;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long totalSpaceInBytes = statFs.getTotalBytes();
            totalSpaceInMiB = totalSpaceInBytes / (1024 * 1024);
        } else {
            long totalBlocks = statFs.getBlockCount();
            long blockSize = statFs.getBlockSize();
            totalSpaceInMiB = (totalBlocks * blockSize) / (1024 * 1024);
        }
        return totalSpaceInMiB;
    }

    /**
     * Never throws. A non-success response or an IO or requester error yields a FileInfo whose
     * only set field is a content length of -1.
     */
    private FileInfo requestMetadataForUrl(String fileUrl) {
        FileInfo fileInfo = new FileInfo();
        // perform a http "HEAD" request on the url to retrieve meta-data
        try {
            HttpResponse httpResponse = new BlockRedirectHttpRequest(fileUrl).performHttpRequest("HEAD", null);
            boolean requestSuccessful = httpResponse.isSuccessful();
            if (requestSuccessful) {
                // save the meta-data for later

                long headerSizeBytes = httpResponse.getContentLength();
                fileInfo.setContentLength(headerSizeBytes);

                String mime = httpResponse.getContentType();
                fileInfo.setMimeType(mime);

                // take the last segment of the file url as a file name
                String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);

                fileInfo.setFileName(fileName);
            } else {
                LOGGER.e("HEAD request failed for url " + fileUrl);
                fileInfo.setContentLength(-1);
            }
        } catch (IOException | HttpRequesterException ioe) {
            LOGGER.e("HEAD request failed for url " + fileUrl, ioe);
            fileInfo.setContentLength(-1);
        }
        return fileInfo;
    }

    /**
     * Rebuilds info from disk for every record and compares it with FileInfo.equals. It stops at
     * the first match and leaves fileInfo's name unchanged when nothing matches.
     */
    private boolean isFileAlreadyPresent(FileInfo fileInfo) throws DAOException {
        List<ResourceFile> existingFileRecords = fileDAO.getAllFileRecords();
        boolean fileAlreadyPresent = false;
        LOGGER.d("isFileAlreadyPresent() - info has file name " + fileInfo.getFileName());
        for (ResourceFile existingFileRecord : existingFileRecords) {
            LOGGER.d("isFileAlreadyPresent() - existing file is " + existingFileRecord.getPathToFile());
            FileInfo existingFileInfo = getInfoForCachedFile(existingFileRecord.getPathToFile());
            if (fileInfo.equals(existingFileInfo)) {
                fileAlreadyPresent = true;
                // The substring starts at the last slash, so the slash is kept and the name can be
                // appended directly to cacheFolderPath.
                String newFileName = existingFileRecord.getPathToFile().substring(existingFileRecord.getPathToFile().lastIndexOf("/"));
                fileInfo.setFileName(newFileName);
                break;
            }
        }
        return fileAlreadyPresent;
    }

    private boolean hasEnoughSpaceAvailableForResource(FileInfo fileInfo) throws HttpRequesterException {
        // Needed size is truncated to whole MiB, so files under 1 MiB count as 0. For example,
        // 5000 MiB free, 300 MiB needed and 32000 MiB total give 4700 / 32000 = 0.146875, which is
        // above 0.1, so the download proceeds.
        long neededSpaceInMiB = fileInfo.getContentLength() / (1024 * 1024);
        long availableSpaceInMiB = getFreeStorageSpace();
        long freeSpaceForCachingAfterSaving = availableSpaceInMiB - neededSpaceInMiB;
        double freeStoragePerRatio = (double) freeSpaceForCachingAfterSaving / getTotalStorageSpace();
        return freeStoragePerRatio > freeStorageQuota;
    }

    private boolean isFileUsedByAd(long databaseId) throws DAOException {
        // Reloads the record by ID, then checks linears, companions and icons in that order,
        // stopping at the first table that references the file.
        ResourceFile fileRecord = fileDAO.getFileRecordForId(databaseId);
        return isFileUsedByLinears(fileRecord)
                || isFileUsedByCompanions(fileRecord)
                || isFileUsedByIcons(fileRecord);
    }

    /**
     * Returns null for a null path or a file that no longer exists on disk. Otherwise the name,
     * byte length and extension-based MIME type come from the file itself.
     */
    private FileInfo getInfoForCachedFile(String filePath) {
        FileInfo fileInfo = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                fileInfo = new FileInfo();
                fileInfo.setFileName(filePath.substring(filePath.lastIndexOf("/") + 1));
                fileInfo.setContentLength(file.length());
                fileInfo.setMimeType(getMimeTypeFromPath(filePath));
            }
        }
        return fileInfo;
    }

    /**
     * Returns null when the path has no recognised extension or the extension has no known MIME
     * type.
     */
    private String getMimeTypeFromPath(String file) {
        String mime = null;
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(file);
        if (fileExtensionFromUrl != null) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
        }
        return mime;
    }

    private void deleteFile(String filePath) throws CachingException {
        File file = new File(filePath);
        // File.delete also returns false when the file is already missing; that case counts as
        // deleted so its record can still be removed.
        boolean deleteSuccessful = file.delete();
        if (!deleteSuccessful && file.exists()) {
            throw new CachingException(ErrorCause.UNDEFINED, "Failed to delete file " + filePath);
        }
    }

    private boolean isFileUsedByLinears(ResourceFile fileRecord) throws DAOException {
        // Any linear row with this file ID keeps the file from being purged. The companion and
        // icon checks below follow the same rule.
        List<CachedLinear> scopedLinears = linearDAO.getLinearsByFileId(fileRecord.getDatabaseId());
        return scopedLinears.size() > 0;
    }

    private boolean isFileUsedByCompanions(ResourceFile fileRecord) throws DAOException {
        List<CachedCompanion> scopedCompanions = companionDAO.getCompanionsByFileId(fileRecord.getDatabaseId());
        return scopedCompanions.size() > 0;
    }

    private boolean isFileUsedByIcons(ResourceFile fileRecord) throws DAOException {
        List<CachedIcon> scopedIcons = iconDAO.getIconsByFileId(fileRecord.getDatabaseId());
        return scopedIcons.size() > 0;
    }

    /**
     * Creates the ResourceFile with its path and source URL and stores the new database ID on it.
     * If the insert fails, the downloaded file is deleted so no untracked file stays on disk, and
     * null is returned.
     */
    public ResourceFile saveResourceFile(String resourceUrl, String downloadedPath) {
        ResourceFile downloadedFile = new ResourceFile();
        downloadedFile.setPathToFile(downloadedPath);
        downloadedFile.setUri(resourceUrl);
        try {
            long fileRecordId = fileDAO.addFileRecord(downloadedFile);
            downloadedFile.setDatabaseId(fileRecordId);
        } catch (DAOException daoe) {
            LOGGER.e("Failed to add file record for download", daoe);
            if (downloadedPath != null) {
                new File(downloadedPath).delete();
            }
            downloadedFile = null;
        }
        return downloadedFile;
    }

    public ResourceFile getAlreadyExistingFile(String pathToMedia) {
        ResourceFile downloadedFile;
        try {
            // Looks up by the full on-disk path, which must match exactly the path string stored
            // when the record was created.
            downloadedFile = fileDAO.getFileRecordForPath(pathToMedia);
        } catch (DAOException daoe) {
            LOGGER.e("Failed to get record for already-existing file", daoe);
            downloadedFile = null;
        }
        return downloadedFile;
    }

}
