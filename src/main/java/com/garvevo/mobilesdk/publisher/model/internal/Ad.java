/*
 * A mutable holder for one ad response: identifiers, content, caching and expiry values, status,
 * and mediation data. Most members store and return values unchanged. There are two exceptions:
 * setRefreshInterval stores whatever RefreshIntervalValidator returns, and the resource URL list
 * is created once and handed out live. Callers fill an Ad through its setters in any order; no
 * setter depends on another.
 */
package com.garvevo.mobilesdk.publisher.model.internal;

import com.garvevo.mobilesdk.publisher.configuration.internal.RefreshIntervalValidator;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;

import java.util.ArrayList;
import java.util.List;

public class Ad {

    private long id;
    private String deliveryID;
    private int cacheSize;
    private long timeStamp;
    private AdType adType;
    private String html5Content;
    private String resourcesPath;
    /**
     * Boxed so it can hold null; its value always comes through the validator in
     * setRefreshInterval.
     */
    private Integer refreshInterval;
    private boolean cacheable;
    private AdAnimation animation;
    private boolean allowOfflineDisplay;
    private long expirationDate;
    /**
     * Has a setter but no getter in this class.
     */
    private long cacheId;
    private String htmlURI;
    private List<String> resourcesUrl;
    private AdStatus adStatus;
    private String viewEvent;
    private String manifestUrl;
    private MediationAction mediationAction;
    private AdMetadata adMetadata;
    private MediationPartnerId mediationPartnerId;
    /**
     * Initialized at declaration so it exists before any setRefreshInterval call; each Ad has its
     * own instance.
     */
    private RefreshIntervalValidator refreshIntervalValidator = new RefreshIntervalValidator();
    /**
     * Stored and returned as given; this class never splits or parses it.
     */
    private String failedMediationProvidersCSV;
    /**
     * Boxed, so the getter returns null until it is set; callers must check for null before
     * unboxing.
     */
    private Boolean openLandingPageThroughBrowser;

	private String appDebugValue;
	

    public Ad() {
        super();
        // The list is assigned only here, so getResourcesURLS never returns null; it is empty
        // until URLs are added.
        resourcesUrl = new ArrayList<String>();
    }

    public AdMetadata getAdMetadata() {
        return adMetadata;
    }

    public void setAdMetadata(AdMetadata adMetadata) {
        this.adMetadata = adMetadata;
    }

    public MediationAction getMediationAction() {
        return mediationAction;
    }

    public void setMediationAction(MediationAction mediationAction) {
        this.mediationAction = mediationAction;
    }

    public String getDeliveryID() {
        return deliveryID;
    }

    public void setDeliveryID(String deliveryID) {
        this.deliveryID = deliveryID;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public String getHtml5Content() {
        return html5Content;
    }

    public void setHtml5Content(String html5Content) {
        this.html5Content = html5Content;
    }

    public Integer getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(Integer refreshInterval) {
        // The stored value is the validator's result for the argument, not the argument itself, so
        // getRefreshInterval may differ from what was passed.
        this.refreshInterval = refreshIntervalValidator.getRefreshIntervalFor(refreshInterval);
    }

    public AdAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(AdAnimation animation) {
        this.animation = animation;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getResourcesPath() {
        return resourcesPath;
    }

    public void setResourcesPath(String resourcesPath) {
        this.resourcesPath = resourcesPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCacheId(long cacheId) {
        this.cacheId = cacheId;

    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isAllowOfflineDisplay() {
        return allowOfflineDisplay;
    }

    public void setAllowOfflineDisplay(boolean allowOfflineDisplay) {
        this.allowOfflineDisplay = allowOfflineDisplay;
    }

    public void setHtmlURI(String htmlURI) {
        this.htmlURI = htmlURI;

    }

    public String getHtmlURI() {
        return htmlURI;
    }

    /**
     * Appends to the same list that getResourcesURLS returns, with no duplicate check, so a URL
     * added twice appears twice.
     */
    public void addResourceForCaching(String url) {
        this.resourcesUrl.add(url);

    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller alter this Ad's
     * resources.
     */
    public List<String> getResourcesURLS() {
        return resourcesUrl;
    }

    public String getViewEvent() {
        return viewEvent;
    }

    public void setViewEvent(String viewEvent) {
        this.viewEvent = viewEvent;
    }

    public AdStatus getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(AdStatus adStatus) {
        this.adStatus = adStatus;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public String getManifestUrl() {
        return manifestUrl;
    }

    public void setManifestUrl(String manifestUrl) {
        this.manifestUrl = manifestUrl;
    }

    public MediationPartnerId getMediationPartnerId() {
        return mediationPartnerId;
    }

    public void setMediationPartnerId(MediationPartnerId mediationPartnerId) {
        this.mediationPartnerId = mediationPartnerId;
    }

    public String getFailedMediationProvidersCSV() {
        return failedMediationProvidersCSV;
    }

    public void setFailedMediationProvidersCSV(String failedMediationProvidersCSV) {
        this.failedMediationProvidersCSV = failedMediationProvidersCSV;
    }

    /**
     * Returns null when setOpenLandingPageThroughBrowser was never called or was called with null.
     */
    public Boolean isOpenLandingPageThroughBrowserEnabled() {
        return openLandingPageThroughBrowser;
    }

    public void setOpenLandingPageThroughBrowser(Boolean openLandingPageThroughBrowser) {
        this.openLandingPageThroughBrowser = openLandingPageThroughBrowser;
    }
    
    public String getAppDebugValue() {
        return appDebugValue;
    }

    public void setAppDebugValue(String appDebugValue) {
        this.appDebugValue = appDebugValue;
    }
}
