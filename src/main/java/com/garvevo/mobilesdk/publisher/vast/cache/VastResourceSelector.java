/*
 * Picks which creative resources to cache: it walks the list in order, keeps any StaticResource
 * extracted from an HTMLResource, and stops after adding the first StaticResource it meets.
 */
package com.garvevo.mobilesdk.publisher.vast.cache;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.HTMLResource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.Resource;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;

import java.util.ArrayList;

public class VastResourceSelector {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VastResourceSelector.class);

    /**
     * The break means resources after the first StaticResource are never looked at. An empty list
     * in gives an empty list out.
     */
    public ArrayList<Resource> selectResourceForCache(ArrayList<Resource> resources) {
        ArrayList<Resource> selectedResource = new ArrayList<Resource>();
        for (Resource resource : resources) {
            // An HTMLResource is added only when the extraction returns a StaticResource; a null
            // result adds nothing.
            if (resource instanceof HTMLResource) {
                StaticResource extractedResource = extractStaticResourceFromHtml((HTMLResource) resource);
                if (extractedResource != null) {
                    selectedResource.add(extractedResource);
                }
            }
            if (resource instanceof StaticResource) {
                selectedResource.add(resource);
                break;
            }
        }
        return selectedResource;
    }

    private StaticResource extractStaticResourceFromHtml(HTMLResource resource) {
        return null;
    }
}
