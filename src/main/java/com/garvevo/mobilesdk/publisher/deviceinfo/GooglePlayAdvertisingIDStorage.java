package com.garvevo.mobilesdk.publisher.deviceinfo;

import android.content.Context;

import com.garvevo.mobilesdk.publisher.log.SDKLogLevel;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Storage for Google Play Services Advertising ID. The ID is read on a separate
 * thread and the value is cached in {@code deviceID} field.
 */
public class GooglePlayAdvertisingIDStorage {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(GooglePlayAdvertisingIDStorage.class);

    /**
     * This value is shared by all calls. A failed or timed-out read leaves the value from an
     * earlier read in place.
     */
    private static DeviceID deviceID;

    /**
     * Reads the Google Play Advertising ID and caches it, waiting at most one
     * second for the reading thread.
     * 
     * @return the cached {@link DeviceID} containing the Advertising id
     *         retrieved from Google Play services, or {@code null} if none
     *         has been read.
     */
    public synchronized static DeviceID getAdvertiserID(final Context context) {
        final long connectStartTimeStamp = System.currentTimeMillis();
        final CountDownLatch advertisingIDObtained = new CountDownLatch(1);
        // getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on its
        // own thread.
        Thread readAdvertisingIDThread = new Thread("GooglePlayAdvertisingIDStorage-ReadIDThread") {
            @Override
            public void run() {
                if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
                    LOGGER.d("Started READ ADVERTISING ID thread.");
                }
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    deviceID = new DeviceID(info.getId(), info.isLimitAdTrackingEnabled(), DeviceID.Source.ADVERTISING_ID);
                    if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
                        LOGGER.d("READ ADVERTISING ID thread finished.");
                    }
                } catch (Exception e) {
                   if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
                        LOGGER.d("Started READ ADVERTISING ID failed with error.", e);
                    }
                } finally  {
                    // Counting down in finally releases the waiting caller at once on failure,
                    // instead of after the full second.
                    advertisingIDObtained.countDown();
                }
            }
        };
        readAdvertisingIDThread.start();
        try {
            // The timeout result is ignored. The isAlive check below decides whether the reader is
            // still running.
            advertisingIDObtained.await(1000, TimeUnit.MILLISECONDS);
            if (readAdvertisingIDThread.isAlive()) {
                if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
                    LOGGER.d("Interrupting READ ADVERTISING ID thread.");
                }
                readAdvertisingIDThread.interrupt();
            }
        } catch (InterruptedException e) {
            readAdvertisingIDThread.interrupt();
            Thread.currentThread().interrupt();
        }
        // The level check avoids building the message string when debug logging is off.
        if (SDKLogger.getLogLevel().getLevel() <= SDKLogLevel.D.getLevel()) {
            LOGGER.d("Obtained Advertising id in " + (System.currentTimeMillis() - connectStartTimeStamp) + " ms.");
        }
        // This may be a value from an earlier call, or null if no read has ever succeeded.
        return deviceID;
    }


}
