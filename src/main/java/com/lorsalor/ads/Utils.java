package com.lorsalor.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Device, screen and query helpers shared by the Lorsalor classes.
 */
public class Utils {

	private static final String TAG = "LorsalorUtils";

	public static float density(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Scales a server size by the screen density; the result is in pixels.
	 */
	public static int dp2px(int size, float density) {
		return (int) (size * density + 0.5f);
	}

	/**
	 * {width, height} of the screen in pixels.
	 */
	public static int[] screenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * True when every bit of flag is set in flags.
	 */
	public static boolean haveFlag(int flags, int flag) {
		return (flags & flag) == flag;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getAndroidID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * A device id that does not give the Android ID away: its SHA-1 in hex.
	 */
	public static String getUDID(Context context) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(getAndroidID(context).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "Unable to build UDID");
			return "";
		}
	}

	public static String getUserAgent(Context context) {
		String agent = System.getProperty("http.agent");
		if (agent == null) {
			agent = "Android " + Build.VERSION.RELEASE;
		}
		return agent + " LorsalorAds/" + LorsalorAdView.VERSION;
	}

	public static String escape(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The device part of the ad request, each argument starting with "&".
	 */
	public static String buildTHXQuery(Context context) {
		return "&udid=" + escape(getUDID(context))
				+ "&android_id=" + escape(getAndroidID(context))
				+ "&sdk_version=" + escape(LorsalorAdView.VERSION)
				+ "&os=android&os_version=" + escape(Build.VERSION.RELEASE)
				+ "&device=" + escape(Build.MODEL)
				+ "&lang=" + escape(Locale.getDefault().getLanguage())
				+ "&density=" + density(context);
	}

	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static int getAPIVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static void openDefaultBrowser(Context context, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
