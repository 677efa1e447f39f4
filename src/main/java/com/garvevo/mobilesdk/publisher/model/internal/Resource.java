package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * One downloaded resource of a cached ad: the remote URL it came from and the local file holding
 * it.
 */
public class Resource {

    private long adId;
    private String url;
    private String localPath;

    /**
     * @param adId      id of the cached ad the resource belongs to.
     * @param url       the remote URL, as written in the ad.
     * @param localPath the local file the resource was downloaded to.
     */
    public Resource(long adId, String url, String localPath) {
        this.adId = adId;
        this.url = url;
        this.localPath = localPath;
    }

    public long getAdId() {
        return adId;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }
}
