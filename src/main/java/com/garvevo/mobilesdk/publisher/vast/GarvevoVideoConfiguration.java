package com.garvevo.mobilesdk.publisher.vast;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Video configuration for GARVEVO video ads.
 * 
 * Parameters can be set programmatically through setters, or with xml attributes through
 * {@link com.garvevo.mobilesdk.publisher.configuration.DeclarativeConfiguration} provider.
 * 
 * To be valid for playback app name, domain, schema, alias, network id, subnetwork id and
 * at least one linear ad type or at least one non linear configuration must be configured.
 * 
 * By default redirect count is limited to 3 but can be changed by {@link #setMaxRedirects(int)}
 */
public class GarvevoVideoConfiguration extends BaseVideoConfiguration implements Serializable {

    /* Attributes */
    private static final long serialVersionUID = -3843940626360333907L;
    public static final String SCHEMA_HTTP = "http";
    public static final String SCHEMA_HTTPS = "https";
    public static final String GARVEVO_PROTOCOL_VERSION = "5";


    private String appName;
    private String domain;
    /**
     * Schema defaults to "http". The port starts at 0, and isValid never checks it or any of the
     * video fields.
     */
    private String schema = SCHEMA_HTTP;
    private String alias;
    private Integer networkId;
    private Integer subnetworkId;
    private int port = 0;

    private int videoWidth;
    private int videoHeight;
    private int videoLength;
    private int videoBitrate;
    private String videoType;

    /**
     * With caching active, the video view registers this configuration for offline caching of up
     * to maxNumberOfCachedAds pre-roll ads.
     */
    private boolean isCachingActive;
    private int maxNumberOfCachedAds;

    /**
     * This is a set, so adding a configuration equal to one already present leaves the set
     * unchanged.
     */
    private Set<NonLinearConfiguration> nonLinearConfigs = new HashSet<NonLinearConfiguration>();



    /*
     * Constructs Garvevo Video Configuration.
     * 
     * @param appName name of the application
     */
    public GarvevoVideoConfiguration(String appName) {
        // Only the app name is set here. Domain, alias, network id, subnetwork id and at least one
        // ad type must still be set before isValid returns true.
        setAppName(appName);
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getAppName() { //NOPMD
        return appName;
    }

    public final String getDomain() {
        return domain;
    }

    public final void setDomain(String domain) {
        this.domain = domain;
    }

    public final String getSchema() {
        return schema;
    }

    public final void setSchema(String schema) {
        this.schema = schema;
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public void setNetworkId(Integer networkId) {
        this.networkId = networkId;
    }

    public Integer getSubnetworkId() {
        return subnetworkId;
    }

    public void setSubnetworkId(Integer subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public boolean isCachingActive() {
        return isCachingActive;
    }

    public void setIsCachingActive(boolean isCachingActive) {
        this.isCachingActive = isCachingActive;
    }

    public int getMaxNumberOfCachedAds() {
        return maxNumberOfCachedAds;
    }

    public void setMaxNumberOfCachedAds(int maxNumberOfCachedAds) {
        this.maxNumberOfCachedAds = maxNumberOfCachedAds;
    }

    /**
     * Removes all non linear ad configurations
     *
     */
    public void clearNonLinearConfigs() {
        this.nonLinearConfigs.clear();
    }

    /**
     * Adds non linear ad configuration
     * 
     * @param nonLinearConfig
     */
    public void addNonLinearConfig(NonLinearConfiguration nonLinearConfig) {
        this.nonLinearConfigs.add(nonLinearConfig);
    }

    /**
     * Returns set of non linear ad configurations
     */
    public Set<NonLinearConfiguration> getNonLinearConfigs() {
        // This returns the live set, not a copy. Changes made by the caller alter this
        // configuration and its validity.
        return nonLinearConfigs;
    }


    /**
     * The ConfigurationSignature is used to identify Ads.
     * 
     * @return app name, network id, subnetwork id, domain, alias and linear ad types joined by "|"
     */
    public String getConfigurationSignature() {

        Set<AdType> adTypes = getLinearAdTypes();
        String adTypeSignature = "";
        // The loop walks AdType.values() instead of the HashSet, so the order is fixed by the
        // enum. For example, {POST_ROLL, PRE_ROLL} always gives "|PRE_ROLL|POST_ROLL".
        for (AdType type : AdType.values()) {
            if (adTypes.contains(type)) {
                adTypeSignature = adTypeSignature + "|" + type.name();
            }
        }

        // A null field is written as "null", and with no linear types nothing follows the alias.
        // For example, "myApp|10|20|dom|al|PRE_ROLL" or "myApp|10|20|dom|al".
        String configurationSignature = appName + "|" + networkId + "|" + subnetworkId + "|"
                + domain + "|" + alias + adTypeSignature;

        return configurationSignature;
    }

    @Override
    public boolean isValid() {
        // Strings that are blank after trimming count as missing. Either non-linear configurations
        // or linear ad types are enough on their own.
        return (appName != null && !appName.trim().isEmpty() && domain != null
                && !domain.trim().isEmpty() && schema != null && !schema.trim().isEmpty()
                && alias != null && !alias.trim().isEmpty() && networkId != null
                && subnetworkId != null)
                && ((nonLinearConfigs != null && !nonLinearConfigs.isEmpty()) || (getLinearAdTypes() != null && !getLinearAdTypes()
                        .isEmpty()));
    }
}
