package com.garvevo.mobilesdk.publisher.vast.cache;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.InLine;
import com.garvevo.mobilesdk.publisher.vast.model.VastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedCompanion;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedIcon;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedLinear;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.CachedVastResponse;
import com.garvevo.mobilesdk.publisher.vast.model.cacheable.ResourceFile;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Companion;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.CompanionAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Creative;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Icon;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.Linear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.MediaFile;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.Resource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;
import com.garvevo.mobilesdk.publisher.vast.player.AdMediaSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles VastResponse caching operations.
 */
public class AdCachingHelper {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdCachingHelper.class);
    /**
     * Holds the result of the most recent storeResource call. Every store in this class overwrites
     * it, so after a pass it refers to the last file attempted, or null if that attempt failed.
     */
    private ResourceFile lastDownloadedFile;
    private MediaStorage storage;
    private AdMediaSelector selector;

    public AdCachingHelper(MediaStorage storage, AdMediaSelector selector) {
        this.storage = storage;
        this.selector = selector;
    }

    /**
     * Performs ad caching. Each pre-loadable VAST response is delivered with a set of
     * URI locations pointing to associated media and companion files. These files are
     * downloaded to storage and the ads are rebuilt to point to the local copies.
     *
     * @param response ad creative
     * @return cacheable counterpart of the response given as a parameter
     */
    public CachedVastResponse buildCachedAd(VastResponse response, int currentNetworkType, int screenWidth, int screenHeight) throws CachingException {
        // A fresh VastResponse receives a new error list, the same version and the rebuilt ads.
        List<Ad> adsFromResponse = response.getAds();
        VastResponse responseCopy = new VastResponse();
        
        // Retain the errors and VAST version.
        ArrayList<String> errors = new ArrayList<String>();
        errors.addAll(response.getErrors());
        responseCopy.setErrors(errors);
        responseCopy.setVersion(response.getVersion());

        LOGGER.d("adsFromResponse has " + adsFromResponse.size() + " ads");
        // The ad count can drop here because ads whose linear media could not be stored are left
        // out.
        responseCopy.setAds(buildCachedPrerolls(adsFromResponse, currentNetworkType, screenWidth, screenHeight));
        LOGGER.d("after downloading resources, adsFromResponse now has " + responseCopy.getAds().size() + " ads");

        return new CachedVastResponse(responseCopy);
    }

    /**
     * Builds a new Ad for each ad, with the same id, sequence and wrapper and a copied InLine
     * whose creatives are replaced by cacheable ones. Only Linear and CompanionAds creatives are
     * carried over, and any other creative type is dropped. Empty input yields an empty list.
     */
    private List<Ad> buildCachedPrerolls(List<Ad> adsFromResponse, int currentNetworkType, int screenWidth, int screenHeight) throws CachingException {

        List<Ad> cachedAds = new ArrayList<Ad>();
        for (Ad ad : adsFromResponse) {
            Ad adWithCachedCreatives = new Ad();
            adWithCachedCreatives.setId(ad.getId());
            adWithCachedCreatives.setSequence(ad.getSequence());
            adWithCachedCreatives.setWrapper(ad.getWrapper());

            InLine originalInLine = ad.getInLine();
            InLine modifiedInLine = new InLine(originalInLine);
            adWithCachedCreatives.setInLine(modifiedInLine);

            List<Creative> creativesWithCaching = new ArrayList<Creative>();
            List<Creative> creatives = modifiedInLine.getCreatives();
            LOGGER.d("ad " + ad.getId() + " has " + creatives.size() + " creatives");
            // Reassigned for every Linear, so with several linears only the last one's result
            // decides whether the ad is kept, even if earlier ones were already added to the list.
            CachedLinear cachedLinear = null;
            for (Creative creative : creatives) {
                if (creative instanceof Linear) {
                    LOGGER.d("found linear for ad " + ad.getId());
                    Linear linear = (Linear) creative;
                    LOGGER.d("linear " + linear.getId() + " has " + linear.getMediaFiles().size() + " media files and "
                            + linear.getIcons().size() + " icons");
                    cachedLinear = buildCachedLinear(linear, currentNetworkType, screenWidth, screenHeight);
                    if (null != cachedLinear) {
                        LOGGER.d("downloaded linear and icons");
                        creativesWithCaching.add(cachedLinear);
                    }
                } else if (creative instanceof CompanionAds) {
                    LOGGER.d("found companions for ad " + ad.getId());
                    CompanionAds companions = (CompanionAds) creative;
                    LOGGER.d("ad " + ad.getId() + " has " + companions.getCompanions().size() + " companions");
                    ArrayList<Companion> companionsWithCaching = buildCachedCompanions(companions);
                    LOGGER.d("after companion download, ad " + ad.getId() + " has " + companionsWithCaching.size() + " companions");
                    // The CompanionAds is kept even when no companion had a static resource, in
                    // which case it holds an empty list.
                    companions.setCompanions(companionsWithCaching);
                    creativesWithCaching.add(companions);
                }
            }
            // If we could not (for any reason) cache the linear, don't cache the ad at all.
            if (null != cachedLinear) {
                adWithCachedCreatives.getInLine().setCreatives(creativesWithCaching);
                LOGGER.d("ad " + ad.getId() + " has " + creativesWithCaching.size() + " cacheable creatives");
                cachedAds.add(adWithCachedCreatives);
            }
        }
        return cachedAds;
    }

    /*
     * Downloads static resources of all companions for this ad and replaces them with CachedCompanions.
     * 'Download' involves storing the Resource URI to the _renderable_ companion object.
     *
     * Companions defined through static resources are cacheable. Other types of companions, such as
     * IFrame or HTMLResources are not supported for caching, thus, only the first static resource from each
     * companion is stored. Every other Resource type is ignored.
     *
     * @param companionWrapper parent XML object that contains companions to be cached.
     * @return list of CachedCompanion instances for the companions that have a static resource.
     */
    private ArrayList<Companion> buildCachedCompanions(CompanionAds companionWrapper) throws CachingException {
        List<Companion> companionList = companionWrapper.getCompanions();

        LOGGER.d("downloading " + companionList.size() + " companions");
        ArrayList<Companion> companionsWithCacheInfo = new ArrayList<Companion>();
        for (Companion companion : companionList) {
            LOGGER.d("selecting static resource for companion " + companion.getId());
            CachedCompanion cachedCompanion = new CachedCompanion(companion);

            // Only the first selected resource is used, and the cast expects it to be a
            // StaticResource. Any other type would throw ClassCastException.
            ArrayList<Resource> resources = new VastResourceSelector().selectResourceForCache(cachedCompanion.getResources());
            cachedCompanion.setResources(resources);

            if (!resources.isEmpty()) {
                LOGGER.d("resources list contains a static resource");
                StaticResource resource = (StaticResource) resources.get(0);
                String companionResourceUri = resource.getUri();
                lastDownloadedFile = storage.storeResource(companionResourceUri);
                if (lastDownloadedFile != null) {
                    cachedCompanion.setFileId(lastDownloadedFile.getDatabaseId());
                    cachedCompanion.setUrl("file://" + lastDownloadedFile.getPathToFile());
                    resource.setUri(cachedCompanion.getUrl());
                } else {
                    cachedCompanion.setFileId(-1L);
                    cachedCompanion.setUrl("file://dev/null");
                }
                companionsWithCacheInfo.add(cachedCompanion);
            } else {
                LOGGER.d("resources list contains no static resources");
            }
        }
        return companionsWithCacheInfo;
    }

    /*
     * Downloads the selected media file of the given linear and its icons.
     * 'Download' involves storing the Resource URI to the _renderable_ media file object.
     *
     * @param linear linear to be cached
     * @return CachedLinear for the linear, or null if the media file could not be stored
     */
    private CachedLinear buildCachedLinear(Linear linear,
                                           int currentNetworkType,
                                           int screenWidth, int screenHeight) throws CachingException {
        // Select media file by comparing criteria
        MediaFile selectedMediaFile = selector.selectMediaFileForLinear(linear, currentNetworkType, screenWidth, screenHeight);
        // The selector must return a media file here, since getUri is called on it directly.
        String uri = selectedMediaFile.getUri();
        LOGGER.d("selected media file for linear " + linear.getId() + " is " + selectedMediaFile.getUri());

        // Build new CachedLinear
        lastDownloadedFile = storage.storeResource(uri);

        // Stays null when storing fails, which makes buildCachedPrerolls drop the whole ad.
        CachedLinear linearToCache = null;
        if (lastDownloadedFile != null) {
            LOGGER.d("successfully downloaded linear file to path " + lastDownloadedFile.getPathToFile());
            linearToCache = new CachedLinear(linear, selectedMediaFile, lastDownloadedFile);

            // Icons are taken from the CachedLinear and are only downloaded after the media file
            // itself was stored.
            ArrayList<Icon> cachedIcons = buildCachedIcons(linearToCache);
            linearToCache.setIcons(cachedIcons);
        }

        return linearToCache;
    }

    private ArrayList<Icon> buildCachedIcons(Linear linear) throws CachingException {
        ArrayList<Icon> cachedIcons = new ArrayList<Icon>();
        for (Icon icon : linear.getIcons()) {
            CachedIcon cachedIcon = new CachedIcon(icon);

            ArrayList<Resource> selectableIconResources = cachedIcon.getResources();
            ArrayList<Resource> resources = new VastResourceSelector().selectResourceForCache(selectableIconResources);
            cachedIcon.setResources(resources);

            if (!resources.isEmpty()) {
                StaticResource staticResource = (StaticResource) resources.get(0);
                String url = staticResource.getUri();

                lastDownloadedFile = storage.storeResource(url);
                if (lastDownloadedFile != null) {
                    cachedIcon.setFileId(lastDownloadedFile.getDatabaseId());
                    cachedIcon.setUrl("file://" + lastDownloadedFile.getPathToFile());
                    staticResource.setUri(cachedIcon.getUrl());
                } else {
                    cachedIcon.setFileId(-1L);
                    cachedIcon.setUrl("file://dev/null");
                }
                cachedIcons.add(cachedIcon);
            }
        }

        return cachedIcons;
    }

}
