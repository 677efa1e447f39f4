/*
 * Holds the settings shared by ad placement configurations: server address parts, placement type,
 * group, media caching extensions, device-ID usage and mediation partners. isValid requires a
 * non-blank app name, domain and schema. Only the group, the banner resize flag and the placement
 * type join the parent's state in equals and hashCode. Supported partners start with CUSTOM and
 * can be rendered as a comma-joined list by getSupportedMediationPartnersCSV.
 */
package com.garvevo.mobilesdk.publisher.configuration;

import com.garvevo.mobilesdk.publisher.BaseConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Base configuration class for Ad placements
 *
 */
public abstract class BaseAdConfiguration extends BaseConfiguration {

    private static final long serialVersionUID = -8351629831969310426L;

    public static final String GARVEVO_PROTOCOL_VERSION = "5";
    public static final String SCHEMA_HTTP = "http";
    public static final String SCHEMA_HTTPS = "https";

    private Integer groupId;
    private boolean imageBannerResizeEnabled;
    private boolean hideAfterRefreshInterval;
    private PlacementType placementType;
    private String appName;
    private String domain;
    /**
     * Defaults to plain http; setSchema accepts any string, and isValid only rejects null or
     * blank.
     */
    private String schema = BaseAdConfiguration.SCHEMA_HTTP;
    private int port = 0;
    /**
     * Starts empty and is never set to null by the setter, so callers can iterate without a null
     * check.
     */
    private String[] cacheableMediaExtensions = new String[] { };
    private boolean enableDeviceID = true;
    private String failedMediationPartnersCSV;
    private Set<MediationPartnerId> supportedMediationPartners;

    public BaseAdConfiguration(final String appName) {
        this.appName = appName;
        imageBannerResizeEnabled = false;

        // Seeding CUSTOM means a new configuration already reports hasMediationPartners as true,
        // and its CSV is not null.
        supportedMediationPartners = new HashSet<>();
        supportedMediationPartners.add(MediationPartnerId.CUSTOM);
    }

    public final void setAppName(final String appName){
        this.appName = appName;
    }

    public final String getAppName(){
        return appName;
    }

    public final String getDomain() {
        return domain;
    }

    public final void setDomain(final String domain) {
        this.domain = domain;
    }

    public final String getSchema() {
        return schema;
    }

    public final void setSchema(final String schema) {
        this.schema = schema;
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(final int port) {
        this.port = port;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(final Integer groupId) {
        this.groupId = groupId;
    }

    public boolean isImageBannerResizeEnabled(){
        return imageBannerResizeEnabled;
    }

    public void enableImageBannerResize(final boolean value){
        imageBannerResizeEnabled = value;
    }

    public boolean isHideAfterRefreshIntervalEnabled() {
        return hideAfterRefreshInterval;
    }

    public void setHideAfterRefreshInterval(final boolean hideAfterRefreshInterval) {
        this.hideAfterRefreshInterval = hideAfterRefreshInterval;
    }

    public PlacementType getPlacementType() {
        return placementType;
    }

    public void setPlacementType(final PlacementType placementType) {
        this.placementType = placementType;
    }

    /**
     * Set list of file extensions to cache. Cache files has extension equal to one of extensions from list.
     * @param extensions list of caching file extensions
     */
    public void setCacheableMediaExtensions(final String[] extensions) {
        if(extensions != null) {
            // Cloning lets the normalisation below change this copy without altering the caller's
            // array.
            this.cacheableMediaExtensions = extensions.clone();
        } else {
            // A null argument clears the list instead of storing null.
            this.cacheableMediaExtensions = new String[] { };
        }

        for(int i = 0; i < cacheableMediaExtensions.length; i++) {
            if(cacheableMediaExtensions[i] != null) {
                // Locale.ENGLISH keeps case mapping independent of the device locale; for example
                // " MP4 " becomes "mp4", while null entries stay null.
                cacheableMediaExtensions[i] = cacheableMediaExtensions[i].trim().toLowerCase(Locale.ENGLISH); // convert to lower case
            }
        }
    }

    /**
     * Get list of file extensions to cache.
     * @return list of caching file extensions
     */
    public String[] getCacheableMediaExtensions() {
        // Returns the stored array itself, so changes made by the caller affect this
        // configuration.
        return cacheableMediaExtensions;
    }

    protected void toggleDeviceIDUsage(final boolean enable) {
        // Only subclasses can switch this off; it starts enabled.
        enableDeviceID = enable;
    }

    /**
     * Check if device id should be used.
     * @return boolean flag of device id usage
     */
    public boolean isDeviceIDEnabled() {
        return enableDeviceID;
    }

    public String getFailedMediationPartnersCSV() {
        return failedMediationPartnersCSV;
    }

    public void setFailedMediationPartnersCSV(String failedMediationPartnersCSV) {
        this.failedMediationPartnersCSV = failedMediationPartnersCSV;
    }

    public boolean hasMediationPartners() {
        return !supportedMediationPartners.isEmpty();
    }

    public Set<MediationPartnerId> getSupportedMediationPartners() {
        return supportedMediationPartners;
    }

    public String getSupportedMediationPartnersCSV() {
        return getMediationPartnersCSV(supportedMediationPartners);
    }

    private String getMediationPartnersCSV(Set<MediationPartnerId> partners) {
        // An empty set yields null rather than an empty string.
        if (partners.isEmpty()) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        final String mediationPartnersDelimiter = ",";
        Iterator<MediationPartnerId> iterator = partners.iterator();
        // Adds a comma only when another element follows. With partners named a and b the result
        // is a,b or b,a, because order follows the set's iteration, which is unspecified for the
        // HashSet used here.
        while (iterator.hasNext()) {
            builder.append(iterator.next().getPartnerName());
            if (iterator.hasNext()) {
                builder.append(mediationPartnersDelimiter);
            }
        }

        return builder.toString();
    }

    @Override
    public boolean isValid(){
        // App name, domain and schema must each be non-null and contain a non-whitespace
        // character; port, group and placement type are not checked.
        return appName != null && !appName.trim().isEmpty() && domain != null && !domain.trim().isEmpty() && schema != null && !schema.trim().isEmpty();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the parent's hash, then mixes in group, resize flag and placement type; 1231
        // and 1237 are the values Boolean.hashCode uses for true and false.
        int result = super.hashCode();
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        result = prime * result + (imageBannerResizeEnabled ? 1231:1237);
        result = prime * result + ((placementType != null) ? placementType.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        // Objects of a different concrete class are unequal even if every compared field matches.
        if (getClass() != obj.getClass()) return false;
        BaseAdConfiguration other = (BaseAdConfiguration) obj;
        // Two null group IDs count as equal.
        if (groupId == null) {
            if (other.groupId != null) return false;
        }
        else if (!groupId.equals(other.groupId)) return false;
        if (imageBannerResizeEnabled != other.imageBannerResizeEnabled) return false;
        if(placementType != other.placementType) return false;

        return true;
    }
}
