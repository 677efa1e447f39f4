/*
 * Turns the attributes of an inflated view's TypedArray into ad configuration objects for the
 * video, banner and interstitial containers. getNewBaseAdConfiguration picks the banner or
 * interstitial builder by container class. Each of those builders chooses a configuration subtype
 * from which identifying attributes are present, fills the shared fields, then passes the
 * subtype-specific fields to a private loader. The video builder first tries a Garvevo
 * configuration and falls back to an adap.tv one, decoding the linear_ads bit mask through a
 * static flag table. The video, banner and interstitial builders recycle any non-null TypedArray
 * they receive, even when reading it throws, so callers must not touch it afterwards.
 */
package com.garvevo.mobilesdk.publisher.configuration;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.garvevo.mobilesdk.R;
import com.garvevo.mobilesdk.publisher.vast.AdType;
import com.garvevo.mobilesdk.publisher.vast.AdapTvVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.publisher.vast.BaseVideoConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoInterstitialView;
import com.garvevo.mobilesdk.publisher.view.BaseGarvevoContainer;

import java.util.ArrayList;

/**
 * Builds configuration objects for {@link GarvevoBannerView}, {@link GarvevoInterstitialView} and
 * {@link GarvevoVideoView} from XML configs or TypedArrays.
 *
 */
public class DeclarativeConfiguration {

    /**
     * Maps each single-bit value of the linear_ads mask to its ad type. SparseArray keeps its keys
     * sorted, so iterating with keyAt visits them in ascending bit order, not in the order they
     * are put below.
     */
    private static SparseArray<AdType> FLAG_TO_AD_TYPE_ARRAY = new SparseArray<AdType>();
    static{
        FLAG_TO_AD_TYPE_ARRAY.put(1, AdType.PRE_ROLL);
        FLAG_TO_AD_TYPE_ARRAY.put(2, AdType.MID_ROLL);
        FLAG_TO_AD_TYPE_ARRAY.put(4, AdType.POST_ROLL);
        FLAG_TO_AD_TYPE_ARRAY.put(8, AdType.COMPANION);
        FLAG_TO_AD_TYPE_ARRAY.put(32, AdType.COMPANION_BOTTOM);
        FLAG_TO_AD_TYPE_ARRAY.put(64, AdType.COMPANION_LEFT);
        FLAG_TO_AD_TYPE_ARRAY.put(128, AdType.COMPANION_RIGHT);
        // Although it is added last, 16 sorts between 8 and 32. A decoded list that holds both
        // COMPANION and COMPANION_TOP therefore has COMPANION_TOP directly after COMPANION and
        // before COMPANION_BOTTOM.
        FLAG_TO_AD_TYPE_ARRAY.put(16, AdType.COMPANION_TOP);
    }

    /**
     * Creates a new instance of {@link BaseVideoConfiguration} from an XML config.
     *
     * @param typedArray The XML configuration.
     * @return {@link BaseVideoConfiguration} The generated configuration or null.
     */
    public static BaseVideoConfiguration getNewVideoConfiguration(TypedArray typedArray) {
        // Stays null only if the Garvevo attempt is skipped or throws; the fallback block below
        // reads it to decide whether to run.
        BaseVideoConfiguration out = null;

        // The Garvevo video configuration is only attempted when app_name is present. Without it,
        // adap_tv_campaign is the only source.
        if(typedArray != null && (typedArray.hasValue(R.styleable.GarvevoVideoView_app_name))){
            // The finally block recycles the array only when this attempt ends with a valid
            // configuration or throws. An invalid result leaves the array open so the fallback
            // block can still read adap_tv_campaign, and that block then does the recycling.
            try {
                if (typedArray.hasValue(R.styleable.GarvevoVideoView_app_name)) {
                    // The constructor receives app_name directly, so the configuration always has
                    // an app name even before the optional fields below are applied.
                    GarvevoVideoConfiguration config = new GarvevoVideoConfiguration(typedArray.getString(R.styleable.GarvevoVideoView_app_name));

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_app_name)) {
                        config.setAppName(typedArray.getString(R.styleable.GarvevoVideoView_app_name));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_schema)) {
                        config.setSchema(typedArray.getString(R.styleable.GarvevoVideoView_schema));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_domain)) {
                        config.setDomain(typedArray.getString(R.styleable.GarvevoVideoView_domain));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_port)) {
                        // The default of 0 is never used, because the value is only read when the
                        // attribute is present.
                        config.setPort(typedArray.getInt(R.styleable.GarvevoVideoView_port, 0));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_max_wrappers)) {
                        // max_wrappers is stored through setMaxRedirects; the default constant
                        // only matters if the attribute holds no integer.
                        config.setMaxRedirects(typedArray.getInt(R.styleable.GarvevoVideoView_max_wrappers, BaseVideoConfiguration.DEFAULT_MAX_REDIRECTS));
                    }

                    // Close button settings come from the same GarvevoVideoView attributes for
                    // both video configuration types, so they share this helper.
                    getVideoCloseButtonConfigs(typedArray, config);

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_alias)) {
                        config.setAlias(typedArray.getString(R.styleable.GarvevoVideoView_alias));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_network_id)) {
                        config.setNetworkId(typedArray.getInt(R.styleable.GarvevoVideoView_network_id, 0));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_subnetwork_id)) {
                        config.setSubnetworkId(typedArray.getInt(R.styleable.GarvevoVideoView_subnetwork_id, 0));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_linear_ads)) {
                        // For a flags attribute, getInt returns the OR of every flag named in the
                        // XML, so several ad types arrive in one integer.
                        int flags = typedArray.getInt(R.styleable.GarvevoVideoView_linear_ads, 0);

                        // A zero mask leaves the configuration's linear ad types untouched rather
                        // than setting an empty array.
                        if(flags != 0){
                            ArrayList<AdType> array = new ArrayList<AdType>();
                            AdType adType = null;
                            int flag = 0;
                            // Example: flags = 5 matches keys 1 and 4 and yields [PRE_ROLL,
                            // POST_ROLL]; flags = 24 yields [COMPANION, COMPANION_TOP]. Bits with
                            // no entry in the table, such as 256, are ignored, so a mask made only
                            // of those sets an empty array.
                            for (int i = 0; i < FLAG_TO_AD_TYPE_ARRAY.size(); i++) {
                                flag = FLAG_TO_AD_TYPE_ARRAY.keyAt(i);
                                adType = FLAG_TO_AD_TYPE_ARRAY.get(flag);
                                // Every key is a single bit, so this test is true exactly when
                                // that bit is set in the mask.
                                if((flags & flag) == flag) {
                                    array.add(adType);
                                }
                            }
                            // Passing a presized array lets toArray fill and return that same
                            // array, giving a typed AdType[] rather than Object[].
                            AdType[] linearAds = new AdType[array.size()];
                            config.setLinearAdTypes(array.toArray(linearAds));
                        }

                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_video_bitrate)) {
                        config.setVideoBitrate(typedArray.getInt(R.styleable.GarvevoVideoView_video_bitrate, 0));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_video_encoding)) {
                        config.setVideoType(typedArray.getString(R.styleable.GarvevoVideoView_video_encoding));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_video_height)) {
                        config.setVideoHeight(typedArray.getInt(R.styleable.GarvevoVideoView_video_height, 0));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_video_length)) {
                        config.setVideoLength(typedArray.getInt(R.styleable.GarvevoVideoView_video_length, 0));
                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_video_width)) {
                        config.setVideoWidth(typedArray.getInt(R.styleable.GarvevoVideoView_video_width, 0));
                    }

                    out = config;
                }
            } finally {
                // When out is valid, the array is recycled here and the fallback block is skipped,
                // so it is never read after recycling. When an exception left out null, the array
                // is recycled and the exception propagates out of the method.
                if (out == null || out.isValid()) {
                    typedArray.recycle();
                }
            }
        }

        // When no Garvevo configuration was built, or it fails isValid, an adap.tv configuration
        // built from adap_tv_campaign takes its place.
        if(typedArray != null && (out == null || !out.isValid())){

            // Reaching this point, the array is still unrecycled. Either app_name was absent and
            // the Garvevo block never ran, or it produced an invalid configuration that the
            // finally above left open.
            if(typedArray.hasValue(R.styleable.GarvevoVideoView_adap_tv_campaign)){
                try {
                    AdapTvVideoConfiguration config = new AdapTvVideoConfiguration(typedArray.getString(R.styleable.GarvevoVideoView_adap_tv_campaign));
                    // Unlike the Garvevo path, only the close button, linear_ads and max_wrappers
                    // settings are applied. Schema, domain, port and the video size and bitrate
                    // attributes are not read for adap.tv.
                    getVideoCloseButtonConfigs(typedArray, config);

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_linear_ads)) {
                        // Decoded the same way as the mask for the Garvevo configuration above.
                        int flags = typedArray.getInt(R.styleable.GarvevoVideoView_linear_ads, 0);

                        if(flags != 0){
                            ArrayList<AdType> array = new ArrayList<AdType>();
                            AdType adType = null;
                            int flag = 0;
                            for (int i = 0; i < FLAG_TO_AD_TYPE_ARRAY.size(); i++) {
                                flag = FLAG_TO_AD_TYPE_ARRAY.keyAt(i);
                                adType = FLAG_TO_AD_TYPE_ARRAY.get(flag);
                                if((flags & flag) == flag) {
                                    array.add(adType);
                                }
                            }
                            AdType[] linearAds = new AdType[array.size()];
                            config.setLinearAdTypes(array.toArray(linearAds));
                        }

                    }

                    if (typedArray.hasValue(R.styleable.GarvevoVideoView_max_wrappers)) {
                        config.setMaxRedirects(typedArray.getInt(R.styleable.GarvevoVideoView_max_wrappers, BaseVideoConfiguration.DEFAULT_MAX_REDIRECTS));
                    }

                    // Replaces any invalid Garvevo configuration, even if the adap.tv one also
                    // turns out invalid; the check below then returns null.
                    out = config;
                } finally {
                    // Recycling here, and at the else branch below, completes the rule that each
                    // path through the method recycles a non-null array exactly once.
                    typedArray.recycle();
                }

            } else {
                typedArray.recycle();
            }

            // Callers receive either a valid configuration or null, never an invalid one. This
            // also covers an invalid Garvevo configuration with no campaign set.
            if(out == null || !out.isValid()){
                out = null;
            }
        }

        // Null for a null TypedArray, for missing app_name and adap_tv_campaign, or when neither
        // configuration passes isValid.
        return out;
    }

    /**
     * Fills the close button settings of either video configuration type. It only acts when
     * close_button_drawable is present. A missing width or height is passed on as -1, and resId
     * falls back to -1 if the attribute is not a resource reference. The array is not recycled
     * here; the caller still owns it.
     */
    private static void getVideoCloseButtonConfigs(TypedArray typedArray, BaseVideoConfiguration config){
        if (typedArray.hasValue(R.styleable.GarvevoVideoView_close_button_drawable)) {
            int resId = typedArray.getResourceId(R.styleable.GarvevoVideoView_close_button_drawable, -1);
            int width = typedArray.getDimensionPixelSize(R.styleable.GarvevoVideoView_close_button_width, -1);
            int height = typedArray.getDimensionPixelSize(R.styleable.GarvevoVideoView_close_button_height, -1);

            config.getCloseButtonConfiguration().setCloseButtonBackgroundResource(resId, width, height);
        }
    }

    /**
     * Creates a new instance of {@link BaseAdConfiguration} from an XML config.
     *
     * @param typedArray The XML configuration.
     * @param garvevoClass The GarvevoClass that is being targeted.
     * @return {@link BaseAdConfiguration} The generated configuration or null.
     */
    public static BaseAdConfiguration getNewBaseAdConfiguration(TypedArray typedArray, Class<? extends BaseGarvevoContainer> garvevoClass){
        BaseAdConfiguration out = null;

        // Compares the exact class with equals. A subclass of GarvevoBannerView or
        // GarvevoInterstitialView, like any other container type, gets an IllegalStateException. A
        // null garvevoClass throws NullPointerException.
        if(garvevoClass.equals(GarvevoBannerView.class)){
            // Both builders recycle the TypedArray, so the caller must not reuse it after this
            // call.
            out = getNewBannerConfiguration(typedArray);
        } else if(garvevoClass.equals(GarvevoInterstitialView.class)){
            out = getNewInterstitialConfiguration(typedArray);
        } else{
            throw new IllegalStateException("Unsupported class: "+garvevoClass.getSimpleName());
        }

        return out;

    }

    /**
     * Creates a new instance of {@link BaseAdConfiguration} from an XML config.
     *
     * @param typedArray The XML configuration.
     * @return {@link BaseAdConfiguration} The generated configuration or null.
     */
    public static BaseAdConfiguration getNewBannerConfiguration(TypedArray typedArray){
        // Returned as null when the array is null, app_name is missing, or neither alias nor mpid
        // is set.
        BaseAdConfiguration config = null;

        if(typedArray != null){
            try {

                if(typedArray.hasValue(R.styleable.GarvevoBannerView_app_name)){

                    // alias takes precedence. When both alias and mpid are set, an
                    // GarvevoAdConfiguration is built and mpid is never read. With neither, config
                    // stays null.
                    if (typedArray.hasValue(R.styleable.GarvevoBannerView_alias)) {
                        // Only app_name is used here; the alias itself is stored later by
                        // loadGarvevoBannerConfigs.
                        config = new GarvevoAdConfiguration(typedArray.getString(R.styleable.GarvevoBannerView_app_name));
                    } else if (typedArray.hasValue(R.styleable.GarvevoBannerView_mpid)) {
                        config = new GenericAdConfiguration(typedArray.getString(R.styleable.GarvevoBannerView_app_name));
                    }

                    if(config != null){
                        if (typedArray.hasValue(R.styleable.GarvevoBannerView_app_name)) {
                            config.setAppName(typedArray.getString(R.styleable.GarvevoBannerView_app_name));
                        }

                        if (typedArray.hasValue(R.styleable.GarvevoBannerView_schema)) {
                            config.setSchema(typedArray.getString(R.styleable.GarvevoBannerView_schema));
                        }

                        if (typedArray.hasValue(R.styleable.GarvevoBannerView_domain)) {
                            config.setDomain(typedArray.getString(R.styleable.GarvevoBannerView_domain));
                        }

                        if (typedArray.hasValue(R.styleable.GarvevoBannerView_port)) {
                            config.setPort(typedArray.getInt(R.styleable.GarvevoBannerView_port, 0));
                        }

                        // Reads the GarvevoBannerView close button attributes; the video helper
                        // cannot be reused because it indexes the GarvevoVideoView styleable.
                        if (typedArray.hasValue(R.styleable.GarvevoBannerView_close_button_drawable)) {
                            int resId = typedArray.getResourceId(R.styleable.GarvevoBannerView_close_button_drawable, -1);
                            int width = typedArray.getDimensionPixelSize(R.styleable.GarvevoBannerView_close_button_width, -1);
                            int height = typedArray.getDimensionPixelSize(R.styleable.GarvevoBannerView_close_button_height, -1);

                            config.getCloseButtonConfiguration().setCloseButtonBackgroundResource(resId, width, height);
                        }

                        if (typedArray.hasValue(R.styleable.GarvevoBannerView_group_id)) {
                            config.setGroupId(typedArray.getInt(R.styleable.GarvevoBannerView_group_id, 0));
                        }

                        // This option and image banner resizing are read only for banners; the
                        // interstitial builder has no equivalent.
                        if (typedArray.hasValue(R.styleable.GarvevoBannerView_hide_after_refresh_interval)) {
                            config.setHideAfterRefreshInterval(typedArray.getBoolean(R.styleable.GarvevoBannerView_hide_after_refresh_interval, false));
                        }

                        if (typedArray.hasValue(R.styleable.GarvevoBannerView_image_banner_resize_enabled)) {
                            config.enableImageBannerResize(typedArray.getBoolean(R.styleable.GarvevoBannerView_image_banner_resize_enabled, false));
                        }

                        // The subtype chosen above decides which loader runs, so each loader's
                        // cast matches the object it receives.
                        if ((config instanceof GarvevoAdConfiguration)) {
                            loadGarvevoBannerConfigs(typedArray, config);
                        } else {
                            loadGenericBannerConfigs(typedArray, config);
                        }
                    }

                }

            } finally {
                // Runs on every path, including when no configuration was built or a getter threw.
                typedArray.recycle();
            }
        }

        // Unlike the video builder, no isValid check is made here. A GenericAdConfiguration whose
        // mpid is only whitespace is returned even though its isValid would return false.
        return config;
    }

    /*
     * Loads the {@link GenericAdConfiguration} configs from an XML file.
     *
     * @param typedArray The XML configuration.
     * @param config {@link BaseAdConfiguration} that stores the configs. Must be an instance of {@link GenericAdConfiguration}.
     */
    private static void loadGenericBannerConfigs(TypedArray typedArray, BaseAdConfiguration config){
        // Only called from the else branch, which is reached only with the GenericAdConfiguration
        // built when alias was absent and mpid present.
        GenericAdConfiguration genericConfig = (GenericAdConfiguration) config;

        if (typedArray.hasValue(R.styleable.GarvevoBannerView_mpid)) {
            // Always true on the current call path, since mpid presence is what selected this
            // subtype.
            genericConfig.setMpID(typedArray.getString(R.styleable.GarvevoBannerView_mpid));
        }
    }

    /*
     * Loads the {@link GarvevoAdConfiguration} configs from an XML file.
     *
     * @param typedArray The XML configuration.
     * @param config {@link BaseAdConfiguration} that stores the configs. Must be an instance of {@link GarvevoAdConfiguration}.
     */
    private static void loadGarvevoBannerConfigs(TypedArray typedArray, BaseAdConfiguration config){
        // Throws ClassCastException if config is not an GarvevoAdConfiguration.
        GarvevoAdConfiguration garvevoConfig = (GarvevoAdConfiguration) config;

        // Always true on the current call path, because GarvevoAdConfiguration is only built when
        // alias is present.
        if (typedArray.hasValue(R.styleable.GarvevoBannerView_alias)) {
            garvevoConfig.setAlias(typedArray.getString(R.styleable.GarvevoBannerView_alias));
        }

        if (typedArray.hasValue(R.styleable.GarvevoBannerView_network_id)) {
            // Network and subnetwork ids are read only for GarvevoAdConfiguration. The 0 default
            // is unused because each value is read only when present.
            garvevoConfig.setNetworkId(typedArray.getInt(R.styleable.GarvevoBannerView_network_id, 0));
        }

        if (typedArray.hasValue(R.styleable.GarvevoBannerView_subnetwork_id)) {
            garvevoConfig.setSubnetworkId(typedArray.getInt(R.styleable.GarvevoBannerView_subnetwork_id, 0));
        }
    }

    /**
     * Creates a new instance of {@link BaseAdConfiguration} from an XML config.
     *
     * @param typedArray The XML configuration.
     * @return {@link BaseAdConfiguration} The generated configuration or null.
     */
    public static BaseAdConfiguration getNewInterstitialConfiguration(TypedArray typedArray){
        // Mirrors the banner builder with GarvevoInterstitialView attributes. It returns null for
        // a null array, a missing app_name, or when neither alias nor mpid is set.
        BaseAdConfiguration config = null;

        if(typedArray != null){
            try {

                if(typedArray.hasValue(R.styleable.GarvevoInterstitialView_app_name)){

                    // Same precedence as for banners: alias selects GarvevoAdConfiguration, mpid
                    // alone selects GenericAdConfiguration, and neither yields null.
                    if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_alias)) {
                        config = new GarvevoAdConfiguration(typedArray.getString(R.styleable.GarvevoInterstitialView_app_name));
                    } else if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_mpid)) {
                        config = new GenericAdConfiguration(typedArray.getString(R.styleable.GarvevoInterstitialView_app_name));
                    }

                    if(config != null){
                        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_app_name)) {
                            config.setAppName(typedArray.getString(R.styleable.GarvevoInterstitialView_app_name));
                        }

                        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_schema)) {
                            config.setSchema(typedArray.getString(R.styleable.GarvevoInterstitialView_schema));
                        }

                        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_domain)) {
                            config.setDomain(typedArray.getString(R.styleable.GarvevoInterstitialView_domain));
                        }

                        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_port)) {
                            config.setPort(typedArray.getInt(R.styleable.GarvevoInterstitialView_port, 0));
                        }

                        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_close_button_drawable) && typedArray.hasValue(R.styleable.GarvevoInterstitialView_close_button_drawable)) {
                            int resId = typedArray.getResourceId(R.styleable.GarvevoInterstitialView_close_button_drawable, -1);
                            int width = typedArray.getDimensionPixelSize(R.styleable.GarvevoInterstitialView_close_button_width, -1);
                            int height = typedArray.getDimensionPixelSize(R.styleable.GarvevoInterstitialView_close_button_height, -1);

                            config.getCloseButtonConfiguration().setCloseButtonBackgroundResource(resId, width, height);
                        }

                        // Group id is the last shared field for interstitials;
                        // hide_after_refresh_interval and image resizing are not read here.
                        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_group_id)) {
                            config.setGroupId(typedArray.getInt(R.styleable.GarvevoInterstitialView_group_id, 0));
                        }

                        // The branch matches the constructor chosen above, so each loader's cast
                        // holds.
                        if ((config instanceof GarvevoAdConfiguration)) {
                            loadGarvevoInterstitialConfigs(typedArray, config);
                        } else {
                            loadGenericInterstitialConfigs(typedArray, config);
                        }
                    }

                }

            } finally {
                // Recycles the array on every path, whether or not a configuration was built or a
                // getter threw.
                typedArray.recycle();
            }
        }

        // No isValid check is applied, so as with banners an incomplete configuration can be
        // returned.
        return config;
    }

    /*
     * Loads the {@link GarvevoAdConfiguration} configs from an XML file.
     *
     * @param typedArray The XML configuration.
     * @param config {@link BaseAdConfiguration} that stores the configs. Must be an instance of {@link GarvevoAdConfiguration}.
     */
    private static void loadGarvevoInterstitialConfigs(TypedArray typedArray, BaseAdConfiguration config){
        // Reached only when alias was present, because that is the only case that builds a
        // GarvevoAdConfiguration.
        GarvevoAdConfiguration garvevoConfig = (GarvevoAdConfiguration) config;

        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_alias)) {
            garvevoConfig.setAlias(typedArray.getString(R.styleable.GarvevoInterstitialView_alias));
        }

        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_network_id)) {
            garvevoConfig.setNetworkId(typedArray.getInt(R.styleable.GarvevoInterstitialView_network_id, 0));
        }

        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_subnetwork_id)) {
            garvevoConfig.setSubnetworkId(typedArray.getInt(R.styleable.GarvevoInterstitialView_subnetwork_id, 0));
        }
    }

    /*
     * Loads the {@link GenericAdConfiguration} configs from an XML file.
     *
     * @param typedArray The XML configuration.
     * @param config {@link BaseAdConfiguration} that stores the configs. Must be an instance of {@link GenericAdConfiguration}.
     */
    private static void loadGenericInterstitialConfigs(TypedArray typedArray, BaseAdConfiguration config){
        // Reached only when alias was absent and mpid present, so config is the
        // GenericAdConfiguration built above.
        GenericAdConfiguration genericConfig = (GenericAdConfiguration) config;

        // True on the current call path, because mpid's presence is what chose this subtype.
        if (typedArray.hasValue(R.styleable.GarvevoInterstitialView_mpid)) {
            genericConfig.setMpID(typedArray.getString(R.styleable.GarvevoInterstitialView_mpid));
        }
    }

}
