package com.garvevo.mobilesdk.publisher.deviceinfo;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

public class DeviceIDProvider {
    
    private static final SDKLogger LOGGER = SDKLogger.getInstance(DeviceIDProvider.class);
    
    private Context context;
    
    public DeviceIDProvider(Context context) {
        this.context = context;
    }
    
    /**
     * This never returns null and falls back to NO_ID. It can block for about one second while the
     * storage waits for its reading thread.
     */
    public DeviceID getDeviceId() {
        final String threadName = Thread.currentThread().getName();
        LOGGER.d("getDeviceID called on " + threadName + " thread");
        DeviceID deviceID;
        
        // Try Google Play Advertising ID
        LOGGER.d("trying to obtain the Google Play Advertiser ID");
        deviceID = getGooglePlayAdvertisingID();
        
        if(deviceID != null) {
            LOGGER.d("using the Google Play Advertiser ID");
        }
        else {
            LOGGER.w("Google Play Advertiser ID can not be obtained.");
            deviceID = DeviceID.NO_ID;
        }
        return deviceID;
    }
    
    /**
     * Obtains the Google Play Services Advertising ID.
     * 
     * @return if the AdvertisingIdClient class is present, the ID read from
     *         Google Play services with its value and source; {@code null}
     *         if it is not available.
     */
    private DeviceID getGooglePlayAdvertisingID() {
        DeviceID deviceID = null;
        try {
            // This probe turns a missing Play Services library into a ClassNotFoundException,
            // which the catch turns into null. Without it, the storage class would fail with
            // NoClassDefFoundError, which is an Error that this catch does not handle.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            deviceID = GooglePlayAdvertisingIDStorage.getAdvertiserID(context);
        } catch (Exception e) {
        }
        return deviceID;
    }
}
