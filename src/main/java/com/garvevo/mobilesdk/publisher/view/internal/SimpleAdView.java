/*
 * A WebView base class for ad views, which subclasses set up through initialize and clean up
 * through onDestroying. Page loads may be requested from any thread: threadSafeLoadUrl and
 * threadSafeLoadData post them to the main looper. The loadUrl and loadData overrides drop them
 * once the view is destroyed. destroy runs its teardown only once: it cancels the latest posted
 * load, stops offline tracking, detaches from the parent, calls onDestroying and then the
 * WebView's own destroy. The shared isDestroyed flag is what makes every later load a no-op.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garvevo.mobilesdk.publisher.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.publisher.threading.SafeRunnable;

public abstract class SimpleAdView extends WebView {

    protected OfflineTrackingService offlineTrackingService;

    protected DeviceMonitors monitors;

    protected LocalizedTextsProvider localizedTextsProvider;

    /**
     * Set only at the end of destroy, so loads issued from onDestroying still pass the guards.
     */
    protected boolean isDestroyed = false;

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SimpleAdView.class);

    private final float screenDensity;

    /**
     * Only the most recently posted load is kept. Any earlier one that still runs after destroy
     * reaches the guarded loadUrl or loadData and is dropped.
     */
    private SafeRunnable currentRunnable;

    /**
     * Bound to the context's main looper, so posted loads run on the UI thread that WebView calls
     * need.
     */
    private Handler handler;

    public SimpleAdView(Context context, DeviceMonitors monitors) {
        super(context);
        this.monitors = monitors;
        offlineTrackingService = new OfflineTrackingService(monitors.getNetworkMonitor());
        localizedTextsProvider = new LocalizedTextsProvider();
        // Read once at construction and kept final, so a later display change does not update it.
        screenDensity = obtainScreenDensity();
        LOGGER.d("New ad view created.");
        handler = new Handler(getContext().getMainLooper());
    }

    /**
     * Density is the pixels-per-dp ratio of the default display; for example, 2.0 means a 50dp
     * height is 100 pixels.
     */
    private float obtainScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Initializes view
     */
    protected void initialize() {
        // Transparent, so the host layout shows through wherever the ad markup paints nothing.
        this.setBackgroundColor(Color.TRANSPARENT);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Caching is turned off both here and on the next line, so each load fetches the markup
        // again.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(false);
        setScrollContainer(true);

        // setMediaPlaybackRequiresUserGesture exists only from API 17. Disabling it lets ad media
        // start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * isDestroyed is checked here when posting and again inside loadUrl when the post runs, which
     * covers a destroy that lands in between.
     */
    protected void threadSafeLoadUrl(final String url) {
        if(!isDestroyed) {
            currentRunnable = new SafeRunnable() {
                @Override
                public void safeRun() {
                    loadUrl(url);
                }
            };
            handler.post(currentRunnable);
        }
    }

    protected void threadSafeLoadData(final String data) {
        if(!isDestroyed) {
            // The markup is encoded as UTF-8 bytes, matching the charset declared in the MIME
            // type.
            currentRunnable = new SafeRunnable() {
                @Override
                public void safeRun() {
                    // Base64, as the markup's '#' and '%' would end or garble a plain data URL.
                    loadData(Base64.encodeToString(data.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP),
                            "text/html; charset=utf-8", "base64");
                }
            };
            handler.post(currentRunnable);
        }
    }

    @Override
    public void loadUrl(String url) {
        if(!isDestroyed) {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if(!isDestroyed) {
            super.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public void destroy() {
        if(!isDestroyed) {
            // With a null token, this removes every pending post of that runnable.
            handler.removeCallbacks(currentRunnable, null);
            offlineTrackingService.destroy();
            // Onscreen teardown comes first. onDestroying runs before the WebView is destroyed, so
            // subclasses can still use it.
            detachFromParent();
            onDestroying();
            super.destroy();
            isDestroyed = true;
            LOGGER.d("was destroyed.");
        }
    }

    private void detachFromParent() {
        ViewParent parent = getParent();

        if(parent != null && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(this);
            LOGGER.d("was detached.");
        }
    }

    /**
     * Shows dialog with "No internet connection" alert if the device is not connected to a network.
     * @return true if dialog is shown, otherwise false.
     */
    protected boolean showNoNetworkDialog() {
        // Returns true only when the device is offline and the dialog was shown. When the device
        // is connected, or when building or showing the dialog throws, it returns false.
        try {
            if (! monitors.getNetworkMonitor().isDeviceConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(localizedTextsProvider.getText(getContext(), LocalizedTextsProvider.TextResources.TXT_NO_NETWORK))
                       .setPositiveButton(localizedTextsProvider.getText(getContext(), LocalizedTextsProvider.TextResources.TXT_CONFIRM), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               // User closes the dialog
                               dialog.dismiss();
                           }
                       });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        } catch (Exception e) {
            // The intention of this piece of code is to launch the pop-up alert dialog. If any
            // exception was thrown, we catch and just log it and do not halt the execution.
            LOGGER.e("Failed to launch network notification alert.", e);
        }
        return false;
    }
    /**
     * Developer should clean up not handled resources and listeners. Related with {@link #destroy()}
     */
    protected abstract void onDestroying();

    public float getScreenDensity() {
        return screenDensity;
    }
}
