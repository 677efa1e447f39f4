package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.publisher.cache.CacheCleaner;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.DeclarativeConfiguration;
import com.garvevo.mobilesdk.publisher.controller.AdController;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineEventsReporter;
import com.garvevo.mobilesdk.publisher.persistence.PersistenceClient;
import com.garvevo.mobilesdk.publisher.utils.UserAgentProvider;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * The view an app puts on screen for ads. It holds the ad views as its direct children and hands
 * loading, display and refreshing to its controller.
 */
public abstract class BaseGarvevoContainer extends RelativeLayout {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(BaseGarvevoContainer.class);

    private AdController controller;
    private BaseAdConfiguration adConfiguration;
    private GarvevoViewCallback garvevoViewCallback;
    private DeviceMonitors monitors;

    /** The size the app gave the view. */
    private ViewGroup.LayoutParams defaultLayoutParams;

    /** The size the view has now; differs from the default while an ad keeps it resized. */
    private ViewGroup.LayoutParams currentLayoutParams;

    public BaseGarvevoContainer(Context context) {
        super(context);
        initialize(context, null);
    }

    public BaseGarvevoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BaseGarvevoContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /** The styleable holding this view's XML attributes. */
    protected abstract int[] getStyleable();

    /** Where the view shows its ads. */
    protected abstract PlacementType getPlacementType();

    /** The size used when the app gives none. */
    protected abstract ViewGroup.LayoutParams createDefaultLayoutParams();

    /** Creates the controller that loads and shows the ads. */
    protected abstract AdController createController(Context context, BaseAdConfiguration configuration, DeviceMonitors monitors);

    private void initialize(Context context, AttributeSet attrs) {
        bootSdk(context);
        monitors = new DeviceMonitors(context);

        ViewGroup.LayoutParams layoutParams = null;
        BaseAdConfiguration configuration = null;
        if (attrs != null) {
            try {
                layoutParams = new ViewGroup.LayoutParams(context, attrs);
            } catch (RuntimeException e) {
                LOGGER.w("No layout size in the XML attributes.", e);
            }
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, getStyleable(), 0, 0);
            configuration = DeclarativeConfiguration.getNewBaseAdConfiguration(ta, getClass());
        }
        if (layoutParams == null) {
            layoutParams = createDefaultLayoutParams();
        }
        defaultLayoutParams = new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height);
        currentLayoutParams = new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height);
        // A parent adding the view without params of its own keeps this size.
        setLayoutParams(layoutParams);

        setAdConfiguration(configuration);
    }

    /**
     * Nothing else starts the SDK on this path, so the first view does: persistence, the user
     * agent, offline event reporting and the cleaning of expired cached ads.
     */
    private static void bootSdk(Context context) {
        PersistenceClient.connect(context);
        UserAgentProvider.init(context);
        OfflineEventsReporter.init(context);
        CacheCleaner.initCleaner();
        CacheCleaner.clean(context);
    }

    /**
     * Sets the configuration the ads are requested with. A new controller takes over; the old
     * one is destroyed.
     */
    public void setAdConfiguration(BaseAdConfiguration configuration) {
        if (configuration != null) {
            configuration.setPlacementType(getPlacementType());
        }
        this.adConfiguration = configuration;
        if (controller != null) {
            controller.destroy();
        }
        controller = createController(getContext(), configuration, monitors);
        controller.setManagedView(this);
    }

    public BaseAdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public void setGarvevoViewCallback(GarvevoViewCallback callback) {
        this.garvevoViewCallback = callback;
    }

    public GarvevoViewCallback getGarvevoViewCallback() {
        return garvevoViewCallback;
    }

    /**
     * Loads and shows an ad. A banner then refreshes by itself. Ignored while an ad is being
     * loaded.
     */
    public void loadAds() {
        controller.loadAds();
    }

    /**
     * Tells the view whether it is on screen. A banner that is not viewable does not refresh.
     */
    public void setViewable(boolean viewable) {
        controller.setViewable(viewable);
    }

    /** Pauses the ads, e.g. from Activity.onPause. */
    public void pause() {
        setViewable(false);
    }

    /** Resumes the ads, e.g. from Activity.onResume. */
    public void resume() {
        setViewable(true);
    }

    /** Stops loading and showing ads and releases the ad views. The view cannot be used again. */
    public void destroy() {
        controller.destroy();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).dismiss();
            }
        }
        removeAllViews();
    }

    /** The ad view shown, or null. */
    public View getChild() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public ViewGroup.LayoutParams getDefaultLayoutParams() {
        return defaultLayoutParams;
    }

    public ViewGroup.LayoutParams getCurrentLayoutParams() {
        return currentLayoutParams;
    }

    public void setCurrentLayoutParams(ViewGroup.LayoutParams layoutParams) {
        this.currentLayoutParams = layoutParams;
    }

    /**
     * Params set while the view keeps its default size become the new default size.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null && defaultLayoutParams != null && currentLayoutParams != null
                && currentLayoutParams.width == defaultLayoutParams.width
                && currentLayoutParams.height == defaultLayoutParams.height) {
            defaultLayoutParams = new ViewGroup.LayoutParams(params.width, params.height);
            currentLayoutParams = new ViewGroup.LayoutParams(params.width, params.height);
        }
        super.setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AdView) {
                    ((AdView) child).onContainerPositionChanged(l, t, r - l, b - t);
                }
            }
        }
    }
}
