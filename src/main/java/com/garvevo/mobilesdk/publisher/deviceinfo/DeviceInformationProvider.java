/*
 * Collects device facts for the SDK. Screen size, density and the OS label are read once in the
 * constructor. The device ID and package name are looked up again on each call.
 */
package com.garvevo.mobilesdk.publisher.deviceinfo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInformationProvider {
	
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private int screenDensityDpi;
    private String deviceOS;    
    private DeviceIDProvider deviceIdManager;
    
	public DeviceInformationProvider(Context context) {
		this.context = context;
		deviceIdManager = new DeviceIDProvider(context);
		initDeviceProperties();
	}

	private void initDeviceProperties() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The values reflect the default display at construction time. A later rotation or display
        // change is not picked up, so getScreenRect keeps reporting the old size.
        wm.getDefaultDisplay().getMetrics(metrics);    
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;
        screenDensityDpi = metrics.densityDpi;
        // Produces "Android " followed by the release string that Build reports.
        deviceOS = "Android " + Build.VERSION.RELEASE;        
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

    public float getScreenDensity() {
        return screenDensity;
    }

    /**
     * The ID is not cached here. Each call goes through DeviceIDProvider, which can block while
     * reading the Google Play Advertising ID and falls back to DeviceID.NO_ID.
     */
    public DeviceID getDeviceId() {
        return deviceIdManager.getDeviceId();
    }

    public String getDeviceOS() {
        return deviceOS;
    }
    
    public String getApplicationId() {
        return context.getPackageName();
    }

    /**
     * Returns a new Rect on each call, anchored at the origin with the stored pixel size; for
     * example, 1080x1920 gives (0, 0, 1080, 1920).
     */
    public Rect getScreenRect() {
		return new Rect(0, 0, screenWidth, screenHeight);
	}
}
