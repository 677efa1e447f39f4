/*
 * Picks one media file from the first Linear creative of a VAST ad, for either playback or
 * caching. The constructor fixes the set of accepted MIME types. Selection then filters the
 * linear's media files to that set and chooses among the matches by network type: on Wi-Fi, the
 * height closest to the screen's shorter side; on any other non-negative type, the lowest height
 * or the first HLS stream; on a negative type, the first local file. When no file matches the set,
 * the first listed file is returned whatever its type.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import android.net.ConnectivityManager;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for selecting one MediaFile for a certain Ad
 */
public class AdMediaSelector {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdMediaSelector.class);

    private static final HashSet<String> ANDROID_10_SUPPORTED_TYPES = new HashSet<>();
    private static final HashSet<String> ANDROID_14_SUPPORTED_TYPES = new HashSet<>();

    private static final HashSet<String> ANDROID_10_SUPPORTED_WITH_RESTRICTIONS_TYPES = new HashSet<>();

    /**
     * Accepted MIME types for this instance, fixed at construction and matched by exact,
     * case-sensitive string comparison.
     */
    private HashSet<String> supportedMIMETypes;

    static {
        ANDROID_10_SUPPORTED_TYPES.add("video/3gpp");
        ANDROID_10_SUPPORTED_TYPES.add("video/mp4");
        ANDROID_10_SUPPORTED_WITH_RESTRICTIONS_TYPES.add("application/x-mpegURL");
        // The 14 set starts as a copy of the 10 set, so it is a superset of it.
        ANDROID_14_SUPPORTED_TYPES.addAll(ANDROID_10_SUPPORTED_TYPES);
        ANDROID_14_SUPPORTED_TYPES.add("video/webm");
        ANDROID_14_SUPPORTED_TYPES.add("video/x-matroska");
    }


    /**
     * Construct the Ad Media Selector
     *
     * @param forCaching whether this selector is used to determine the best asset for caching or playback (when
     *                   caching, streaming types such as m3u8 are not considered compatible)
     */
    public AdMediaSelector(boolean forCaching) {
        supportedMIMETypes = getSupportedMIMETypes(forCaching);
    }


    /**
     * Selects the best media file of the first Linear creative of the given Ad.
     */
    public MediaFile selectMediaFileForAd(Ad ad, int activeNetworkType, int screenWidth, int screenHeight) {
        // A null linear comes back when the ad has no inline part, no creatives or no Linear
        // creative, and selectMediaFileForLinear then returns null; the ad itself must not be
        // null.
        Linear linearCreative = extractLinear(ad);

        return selectMediaFileForLinear(linearCreative, activeNetworkType, screenWidth, screenHeight);
    }


    public MediaFile selectMediaFileForLinear(Linear linear, int activeNetworkType, int screenWidth, int screenHeight) {
        MediaFile selectedFile = null;
        if (linear != null) {
            List<MediaFile> mediaFiles = linear.getMediaFiles();

            // try to get a compatible mediafile
            List<MediaFile> compatibleMediaFiles = filterCompatibleMediaFiles(mediaFiles);
            // This fallback expects at least one media file, since get(0) on an empty list throws
            // IndexOutOfBoundsException.
            if (compatibleMediaFiles.size() == 0) {
                // don't care about compatibility
                selectedFile = mediaFiles.get(0);
            }
            else {
                // A negative network type reaches the offline branch, which returns null when no
                // compatible file is stored locally.
                if (activeNetworkType == ConnectivityManager.TYPE_WIFI) {
                    selectedFile = getClosestResolutionCompatibility(screenWidth, screenHeight, compatibleMediaFiles);
                }
                else if (activeNetworkType >= 0) {
                    // mobile connection (3G, 2G)
                    selectedFile = getLowestVerticalResolutionMediaFile(compatibleMediaFiles);
                }
                else {
                    // probably offline
                    selectedFile = getFirstOfflineEnabledMediaFile(compatibleMediaFiles);
                }
            }
        }

        return selectedFile;
    }


    /**
     * Only the first Linear in creative order is used; later Linears are ignored.
     */
    private Linear extractLinear(Ad ad) {
        Linear result = null;
        if (ad.getInLine() != null && ad.getInLine().getCreatives() != null) {
            for (Creative c : ad.getInLine().getCreatives()) {
                if (c instanceof Linear) {
                    result = (Linear) c;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * The result is video/3gpp, video/mp4, video/webm and video/x-matroska, plus
     * application/x-mpegURL only when not caching; no platform version is checked here.
     */
    private HashSet<String> getSupportedMIMETypes(boolean forCaching) {
        HashSet<String> supportedMIMEs = new HashSet<String>(10);

        supportedMIMEs.addAll(ANDROID_10_SUPPORTED_TYPES);

        if (!forCaching) {
            supportedMIMEs.addAll(ANDROID_10_SUPPORTED_WITH_RESTRICTIONS_TYPES);
        }

        supportedMIMEs.addAll(ANDROID_14_SUPPORTED_TYPES);

        return supportedMIMEs;
    }


    /**
     * Keeps the input order, never matches a null MIME type, and logs every URI, whether
     * compatible or not.
     */
    private List<MediaFile> filterCompatibleMediaFiles(List<MediaFile> mediaFiles) {
        List<MediaFile> compatibleMediaFiles = new ArrayList<MediaFile>();
        for (MediaFile mediaFile : mediaFiles) {
            LOGGER.d("mediaFile uri is " + mediaFile.getUri());
            if (supportedMIMETypes.contains(mediaFile.getMimeType())) {
                compatibleMediaFiles.add(mediaFile);
            }
        }
        return compatibleMediaFiles;
    }


    private MediaFile getFirstOfflineEnabledMediaFile(List<MediaFile> mediaFiles) {
        MediaFile offlineMediaFile = null;
        for (MediaFile mediaFile : mediaFiles) {
            // if we have a file on disk, use it
            if (mediaFile.getUri().startsWith("file://")
                    || mediaFile.getUri().startsWith("/storage")) {
                offlineMediaFile = mediaFile;
                break;
            }
        }
        return offlineMediaFile;
    }


    /**
     * Only heights are compared, against the screen's shorter side, so orientation does not
     * matter. Example: a 1920x1080 screen gives 1080, and heights 720, 1080 and 1440 give
     * differences of 360, 0 and 360, so the 1080 file wins. The strict < keeps the earlier file on
     * ties, and an empty list yields null.
     */
    private MediaFile getClosestResolutionCompatibility(int screenWidth, int screenHeight, List<MediaFile> mediaFiles) {
        int referenceHeight = Math.min(screenHeight, screenWidth);
        MediaFile similarResolutionMediaFile = null;

        int lowestHeightDifferenceFound = Integer.MAX_VALUE;
        for (MediaFile mediaFile : mediaFiles) {
            int heightDifference = Math.abs(mediaFile.getHeight() - referenceHeight);
            if (heightDifference < lowestHeightDifferenceFound) {
                lowestHeightDifferenceFound = heightDifference;
                similarResolutionMediaFile = mediaFile;
            }
        }

        return similarResolutionMediaFile;
    }


    /**
     * An application/x-mpegURL file ends the scan at once and is returned, even if an earlier file
     * had a lower height; such files never reach here when caching. Otherwise the first file with
     * the smallest height wins. Example: heights 720, 360 and 360 pick the second file.
     */
    private MediaFile getLowestVerticalResolutionMediaFile(List<MediaFile> mediaFiles) {
        MediaFile lowestResolutionMediaFile = null;

        int lowestHeightFound = Integer.MAX_VALUE;

        for (MediaFile mediaFile : mediaFiles) {

            if ("application/x-mpegURL".equals(mediaFile.getMimeType())) {
                // m3u8 is used to stream video, so no need to look for other mp4 files
                lowestResolutionMediaFile = mediaFile;
                break;
            }

            if (mediaFile.getHeight() < lowestHeightFound) {

                lowestHeightFound = mediaFile.getHeight();
                lowestResolutionMediaFile = mediaFile;
            }
        }

        return lowestResolutionMediaFile;
    }
}
