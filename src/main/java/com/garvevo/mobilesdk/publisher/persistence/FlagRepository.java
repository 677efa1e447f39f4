package com.garvevo.mobilesdk.publisher.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.garvevo.mobilesdk.publisher.log.SDKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Implementation for storing and retrieving flags.<br>
 * <br>
 * A flag is a property which can be either true or false. If the flag does not exist, a default
 * value will be returned.
 */
public class FlagRepository {
  private static final SDKLogger LOGGER = SDKLogger.getInstance(FlagRepository.class);

  private final SharedPreferences sharedPreferences;
  private final String absolutePath;

  /**
   * Constructor to create FlagRepository based on a shared preferences implementation.<br>
   * <br>
   * The application context is required to do that.
   * 
   * @param applicationContext the application context.
   */
  public FlagRepository(Context applicationContext) {
    // Mode 0 is Context.MODE_PRIVATE, so only this app can read these preferences. Renaming the
    // file starts every flag back at its default.
    sharedPreferences =
        applicationContext.getSharedPreferences("com.garvevo.mobilesdk.publisher.persistence", 0);

    // The path is resolved once, here. The live test and debug flags are read from files under
    // this directory, not from the preferences.
    absolutePath = Environment.getExternalStorageDirectory() + "/flags";
  }

  /**
   * Persist the REMOTE_LOCATION_FLAG to reuse value across user sessions and devices. <br>
   * If true: Location will be sent to the ad server. The server chooses the user location to
   * use for targeting based on IP geo-location.<br>
   * If false or not set: Location will be sent to the ad server. The server chooses the user
   * location to use for targeting based on the GPS signal.
   * 
   * @param remoteLocation true if IP geo-location, false if GPS signal
   */
  public void saveRemoteLocationFlag(boolean remoteLocation) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putBoolean("REMOTE_LOCATION_FLAG", remoteLocation);
    // commit() writes synchronously, so the flag is persisted before this method returns.
    editor.commit();
  }

  /**
   * Get boolean flag value for REMOTE_LOCATION_FLAG to use in subsequent requests. <br>
   * If true: Location will be sent to the ad server. The server chooses the user location to
   * use for targeting based on IP geo-location.<br>
   * If false or not set: Location will be sent to the ad server. The server chooses the user
   * location to use for targeting based on the GPS signal.
   * 
   * @return true if IP geo-location, false if GPS signal
   */

  public boolean getRemoteLocationFlag() {
    return sharedPreferences.getBoolean("REMOTE_LOCATION_FLAG", false);
  }

  /**
   * @return the value for caching active as stored in the shared preferences. Will
   *         return <code>true</code>, if no value is set.
   */
  public boolean getCachingEnabledFlag() {
    return sharedPreferences.getBoolean("CACHING_ACTIVE", true);
  }

  /**
   * @return the value for only caching on Wi-Fi as stored in user settings. Will return
   *         <code>true</code>, if no value is set.
   */
  public boolean getCacheOnlyOnWifiFlag() {
    return sharedPreferences.getBoolean("CACHE_ONLY_ON_WIFI", true);
  }

  /**
   * Check if live test mode is active.
   * 
   * @return true if the live test mode is active
   */
  public boolean getLiveTestFlag() {
    return getFlag(LIVE_TEST_FILE_NAME, false);
  }

  /**
   * Check if debug mode is active.
   * 
   * @return true if the debug mode is active
   */
  public boolean getDebugModeFlag() {
    return getFlag(DEBUG_MODE_FILE_NAME, false);
  }

  /**
   * Names of the flag files under the flags directory. A file's presence alone does not turn its
   * flag on; see getFlag.
   */
  private final String LIVE_TEST_FILE_NAME = "live_test_flag.txt";
  private final String DEBUG_MODE_FILE_NAME = "debug_mode_flag.txt";

  /**
   * Only the first byte of the file counts. The flag is true only for the byte value 1, not the
   * character "1", which is byte 49. An empty file reads -1 and yields false, not the default.
   */
  private boolean getFlag(String flagFileName, boolean valueIfFlagDoesNotExist) {
    try {
      File flagFile = new File(new File(this.absolutePath), flagFileName);

      InputStream in = new FileInputStream(flagFile);
      int result = in.read();

      in.close();

      return result == 1;
    } catch (Exception exception) {
      // A missing file, unavailable external storage or any read error all yield the caller's
      // default.
      return valueIfFlagDoesNotExist;
    }
  }
}
