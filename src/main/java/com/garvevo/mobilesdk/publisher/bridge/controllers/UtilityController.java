/*
 * Acts as the native side of a rich-media ad's JavaScript bridge. It builds the display, location,
 * network, sensor, keyboard, asset and picture-saving helpers and gives each the injection builder
 * factory taken from the bridge. From API 17 on, it also exposes that bridge to the page. init
 * pushes the ad's state, sizes, orientation and capability list into the page as one script, then
 * fires the viewable and ready events. Other methods carry out page requests: some start system
 * activities for SMS, mail, calls and calendar events, and others start or stop helper listeners
 * by event name.
 */
package com.garvevo.mobilesdk.publisher.bridge.controllers;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.garvevo.mobilesdk.publisher.bridge.JSBridge;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeFactory;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.publisher.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.compatibility.DeviceCompatibilities;
import com.garvevo.mobilesdk.publisher.compatibility.PermissionInfo;
import com.garvevo.mobilesdk.publisher.compatibility.permissions.PermissionInfoFactory;
import com.garvevo.mobilesdk.publisher.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.view.internal.ExternalApplications;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaView;
import com.garvevo.mobilesdk.publisher.view.internal.RichMediaViewCallback;
import com.garvevo.mobilesdk.publisher.view.internal.ViewState;

import java.util.Calendar;
import java.util.List;

public class UtilityController extends Controller {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(UtilityController.class);
	/**
	 * Cached result of the e-mail app lookup, shared by every instance: null means not yet
	 * queried. Once set, it is never queried again for the life of the process.
	 */
	private static Boolean isEmailAvailable = null;
	/**
	 * Holds only the most recent receiver passed to getImageSize; each new call replaces the
	 * previous one.
	 */
	private OnImageSizeCallback onImageSizeCallback;

	private JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory;

	private DeviceMonitors monitors;
	private RichMediaViewCallback richMediaViewCallback;

	private PictureSaver mraidPictureSaver;
	private LocationController mLocationController;
	private NetworkController mNetworkController;
	private SensorController mSensorController;
	private KeyboardController mraidKeyboardController;
	private AssetController mAssetController;
	private DisplayController mDisplayController;

    private Vibrator vibrator;
    /**
     * Set once in the constructor; a permission change at run time is not seen by this instance.
     */
    private boolean isVibrationPermitted;

	public UtilityController(final AdType adType,
			final RichMediaViewCallback richMediaViewCallback,
			final Context context, final DeviceMonitors monitors) {
		super(context);
		this.monitors = monitors;
		this.richMediaViewCallback = richMediaViewCallback;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // The value 0 is PackageManager.PERMISSION_GRANTED, so any other result, including denial,
        // leaves vibration disabled.
        int permission = context.checkCallingOrSelfPermission("android.permission.VIBRATE");
        isVibrationPermitted = permission == 0;

        // The helpers must exist before the bridge is built, because createBridge takes the
        // display controller.
        mraidPictureSaver = new PictureSaver(richMediaViewCallback);
		mAssetController = new AssetController(richMediaViewCallback, context);
		mDisplayController = new DisplayController(richMediaViewCallback,
				context, monitors);
		mLocationController = new LocationController(richMediaViewCallback,
				context, monitors);
		mNetworkController = new NetworkController(richMediaViewCallback,
				context, monitors);
		mSensorController = new SensorController(richMediaViewCallback,
				context, monitors);
		mraidKeyboardController = new KeyboardController(richMediaViewCallback,
				context);

		final JSBridge jsBridge = JSBridgeFactory.createBridge(adType, this,
				mDisplayController, context, richMediaViewCallback);

		// Every helper receives this same factory, so scripts injected by any of them are built
		// the same way as the bridge's own.
		jsBridgeInjectionBuilderFactory = jsBridge
				.getJSBridgeInjectionBuilderFactory();
		mDisplayController
				.setJSBridgeInjectionBuilderFactory(jsBridgeInjectionBuilderFactory);
		mAssetController
				.setJSBridgeInjectionBuilderFactory(jsBridgeInjectionBuilderFactory);
		mLocationController
				.setJSBridgeInjectionBuilderFactory(jsBridgeInjectionBuilderFactory);
		mNetworkController
				.setJSBridgeInjectionBuilderFactory(jsBridgeInjectionBuilderFactory);
		mSensorController
				.setJSBridgeInjectionBuilderFactory(jsBridgeInjectionBuilderFactory);
		mraidKeyboardController
				.setJSBridgeInjectionBuilderFactory(jsBridgeInjectionBuilderFactory);
		// Below API 17 page script reaches every public method of an exposed object, getClass()
		// included, so the bridge is exposed from API 17 on only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The page reaches this object under a fixed global name, so scripts calling into
			// native code depend on that exact string.
			richMediaViewCallback.addJavascriptInterface(jsBridge, "GarvevoBridge");
		}
	}

	public JSBridgeInjectionBuilderFactory getJsBridgeInjectionBuilderFactory() {

		return jsBridgeInjectionBuilderFactory;
	}

	/**
	 * Sends everything in one injection string so the page sees state, sizes and supports
	 * together. Only after that does it fire viewable and then ready, so a ready handler can
	 * already read those properties.
	 */
	public void init(float screenDensity, Dimensions currentSize,
			RichMediaView mraidView) {
		final JSBridgeInjectionBuilder jsBridgeInjectionBuilder = jsBridgeInjectionBuilderFactory
				.createJsBridgeInjectionBuilder();

		SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();

		// Any state other than EXPANDED, hidden included, is reported to the page as DEFAULT.
		jsBridgeInjectionBuilder.appendState(mraidView.getViewState() == ViewState.EXPANDED
				? ViewState.EXPANDED : ViewState.DEFAULT);
		jsBridgeInjectionBuilder.appendNetwork(mNetworkController.getNetwork());

		Dimensions adSize = mraidView.getAdSize();
		// All three size pairs are passed as pixel units; any conversion for the page happens
		// inside the size unit factory and builder.
		jsBridgeInjectionBuilder.appendSize(sizeUnitFactory.getNewSizeUnit(
				adSize.width, SizeUnitType.PIXEL), sizeUnitFactory
				.getNewSizeUnit(adSize.height, SizeUnitType.PIXEL));

		Dimensions maxSize = mraidView.getMaxSize();
		jsBridgeInjectionBuilder.appendMaxSize(sizeUnitFactory.getNewSizeUnit(
				maxSize.width, SizeUnitType.PIXEL), sizeUnitFactory
				.getNewSizeUnit(maxSize.height, SizeUnitType.PIXEL));

		Dimensions screenSize = mraidView.getScreenSize();
		jsBridgeInjectionBuilder.appendScreenSize(sizeUnitFactory
				.getNewSizeUnit(screenSize.width, SizeUnitType.PIXEL),
				sizeUnitFactory.getNewSizeUnit(screenSize.height,
						SizeUnitType.PIXEL));
		jsBridgeInjectionBuilder
				.appendOrientation(mDisplayController.getOrientation());
		jsBridgeInjectionBuilder.appendSupports(getSupports());
		final String jsInjection = jsBridgeInjectionBuilder
				.buildInjectionString();

		richMediaViewCallback.injectJavaScript(jsInjection);
		richMediaViewCallback.injectJavaScript(JavaScriptLibrary
				.getFireChangeEventJS("{viewable:" + mraidView.isViewable() + "}"));

		String readyJSInjection = JavaScriptLibrary
				.getFireChangeEventJS("{ready:''}");
		richMediaViewCallback.injectJavaScript(readyJSInjection);
	}

	/**
	 * Returns a JavaScript array literal of feature names. The first five entries and
	 * storePicture, video, audio and map are always present; the others depend on permissions,
	 * hardware features and the e-mail lookup. On a device that grants nothing and has none of the
	 * checked features, the result is [ 'level-1', 'level-2', 'screen', 'orientation', 'keyboard',
	 * 'storePicture', 'video', 'audio', 'map' ].
	 */
	private String getSupports() {
		PermissionInfo permissionInfo = PermissionInfoFactory
				.getPermissionInfo(mContext);
		// 'level-1','level-2' are always reported as supported.
		StringBuilder supportsStringBuilder = new StringBuilder(
				"[ 'level-1', 'level-2', 'screen', 'orientation', 'keyboard'");
		PackageManager packageManager = mContext.getPackageManager();

		boolean hasPermission = permissionInfo.isNetworkPermissionGranted();

		if (hasPermission) {
			supportsStringBuilder.append(", 'network'");
		}

		// The same local is reused for hardware feature checks, so here it holds a feature flag
		// rather than a permission.
		hasPermission = packageManager
				.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);

		if (hasPermission) {
			supportsStringBuilder.append(", 'heading'");
		}

		hasPermission = permissionInfo.isLocationPermissionGranted();

		if (hasPermission) {
			supportsStringBuilder.append(", 'location'");
		}

		// The accelerometer feature alone decides both shake here and tilt below.
		hasPermission = packageManager
				.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

		if (hasPermission) {
			supportsStringBuilder.append(", 'shake'");
		}

		hasPermission = packageManager
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		if (hasPermission) {
			supportsStringBuilder.append(", 'sms'");
		}

		hasPermission = packageManager
				.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);

		if (hasPermission) {
			supportsStringBuilder.append(", 'tilt'");
		}

		// Telephony alone adds both 'phone' and 'tel'.
		hasPermission = packageManager
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		if (hasPermission) {
			supportsStringBuilder.append(", 'phone'");
			supportsStringBuilder.append(", 'tel'");
		}

		hasPermission = emailAppAvailable();

		if (hasPermission) {
			supportsStringBuilder.append(", 'email'");
		}

		hasPermission = permissionInfo.isCalendarPermissionGranted();

		if (hasPermission) {
			supportsStringBuilder.append(", 'calendar'");
		}

		hasPermission = packageManager
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		if (hasPermission) {
			supportsStringBuilder.append(", 'camera'");
		}

		supportsStringBuilder.append(", 'storePicture'");

		if (DeviceCompatibilities.isHardwareAccelerationSupported()) {
			supportsStringBuilder.append(", 'inlineVideo'");
		}

		supportsStringBuilder.append(", 'video'");
		supportsStringBuilder.append(", 'audio'");
		// The closing bracket is appended with the last entry, so anything added after this line
		// would fall outside the array.
		supportsStringBuilder.append(", 'map' ]");

		LOGGER.d("getSupports: " + supportsStringBuilder.toString());

		return supportsStringBuilder.toString();
	}

	/**
	 * Asks the package manager whether any activity can handle a send intent built like the one
	 * sendMail uses. A successful answer is cached in the static field. If the query throws, it
	 * returns false without caching, so the next call queries again.
	 */
	private boolean emailAppAvailable() {
		if (isEmailAvailable != null) {
			return isEmailAvailable;
		} else {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);

			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "dummy@recipie.nt" });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "dummy subject");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "dummy body");
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				List<ResolveInfo> activities = mContext.getPackageManager()
						.queryIntentActivities(sendIntent, 0);
				isEmailAvailable = activities.size() > 0;
				return isEmailAvailable;
			} catch (Exception e) {
				LOGGER.d("Failed to read wich e-mail applications are available.");
			}

			return false;
		}
	}

	/**
	 * Stores the receiver first, then asks the page for the size. The result comes back only when
	 * onImageSize is called, and it goes to whichever receiver was stored last.
	 */
	public void getImageSize(final OnImageSizeCallback onImageSizeCallback) {
		this.onImageSizeCallback = onImageSizeCallback;
		richMediaViewCallback.injectJavaScript("window.ormmaview.getImageSize();");
	}

	/**
	 * With no receiver stored, the reported size is dropped.
	 */
	public void onImageSize(int width, int height) {
		if (onImageSizeCallback != null) {
			onImageSizeCallback.onImageSize(width, height);
		}
	}


	/**
	 * On KitKat and later, the recipient goes into an smsto: URI. Earlier versions pass it as an
	 * address extra with the mms-sms type instead. The body travels as the sms_body extra in both
	 * cases.
	 */
	public void sendSMS(String recipient, String body) {
		LOGGER.d("sendSMS: recipient: " + recipient + " body: "
				+ body);

		Intent sendIntent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:" + recipient));
			sendIntent.putExtra("sms_body", body);
			// NEW_TASK is needed because the context is not required to be an Activity, and
			// starting an activity from a non-Activity context without it fails.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("address", recipient);
			sendIntent.putExtra("sms_body", body);
			sendIntent.setType("vnd.android-dir/mms-sms");
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			// If no app handles the intent, only a log entry results; the page is not told.
			mContext.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			LOGGER.e("SMS activity not found. Skipping SMS.", e);
		}
	}

	public void sendMail(String recipient, String subject, String body) {
		try {
			LOGGER.d("sendMail: recipient: " + recipient
					+ " subject: " + subject + " body: " + body);

			Intent sendIntent = new Intent(Intent.ACTION_SEND);

			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			LOGGER.e("Email activity not found. Skipping email.", e);
		}
	}

	/**
	 * Returns null for a null or empty number; otherwise prefixes the number unchanged, so 5551234
	 * becomes tel:5551234. The builder grows past its initial capacity of 16 for longer numbers.
	 */
	private String createTelUrl(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return null;
		}

		StringBuilder url = new StringBuilder(16);
		url.append("tel:").append(phoneNumber);
		return url.toString();
	}

	public void makeCall(String url) {
		LOGGER.d("makeCall: number: " + url);
		String telUrl = createTelUrl(url);

		if (telUrl == null) {
			// An empty number is reported back through the view callback rather than being logged.
			richMediaViewCallback.onError("Bad Phone Number in makeCall: " + url);
		} else {
			ExternalApplications.openTelScreen(mContext, telUrl);
		}
	}

	public void storePicture(String url) {
		try {
			mraidPictureSaver.storePicture(url, mContext);
		} catch (PictureSaver.CannotSavePictureException e) {
			LOGGER.e("An exception occurred during storePicture", e);
		}
	}

	@SuppressLint("NewApi")
	public void createEvent(String data, String title, String body) {
		
		try {
			LOGGER.d("createEvent: date: " + data + " title: "
					+ title + " body: " + body);
			Calendar cal = Calendar.getInstance();
			// Reading the time back from the calendar returns the same milliseconds that were
			// parsed.
			cal.setTimeInMillis(Long.parseLong(data));

			Intent intent = new Intent(Intent.ACTION_INSERT).setData(
					Events.CONTENT_URI)
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
					.putExtra(Events.TITLE, title)
					.putExtra(Events.DESCRIPTION, body);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(intent);
		} catch (NumberFormatException e) {
			LOGGER.e("Invalid event date. Skipping event.", e);
		} catch (ActivityNotFoundException e) {
			LOGGER.e("Calendar activity not found. Skipping event.", e);
		}

	}

	/**
	 * Matches the event name case-insensitively; unknown names do nothing. A null name throws
	 * NullPointerException at the first comparison.
	 */
	public void activate(String what) {
		LOGGER.d("activate: " + what);
		if (what.equalsIgnoreCase("networkChange")
				|| what.equalsIgnoreCase("network")) {
			mNetworkController.startNetworkListener();
		} else if (monitors.getLocationMonitor().areLocationServicesAvailable()
				&& (what.equalsIgnoreCase("locationChange") || what
						.equalsIgnoreCase("location"))) {
			mLocationController.startLocationListener();
		} else if (what.equalsIgnoreCase("shake")) {
			mSensorController.startShakeListener();
		} else if (what.equalsIgnoreCase("tiltChange")
				|| what.equalsIgnoreCase("tilt")) {
			mSensorController.startTiltListener();
		} else if (what.equalsIgnoreCase("headingChange")
				|| what.equalsIgnoreCase("heading")) {
			mSensorController.startHeadingListener();
		} else if (what.equalsIgnoreCase("orientationChange")
				|| what.equalsIgnoreCase("orientation")
				|| what.equalsIgnoreCase("screenChange")
				|| what.equalsIgnoreCase("screen")
				|| what.equalsIgnoreCase("sizeChange")
				|| what.equalsIgnoreCase("size")) {
			mDisplayController.startConfigurationListener();
		} else if (what.equalsIgnoreCase("keyboardChange")
				|| what.equalsIgnoreCase("keyboard")) {
			mraidKeyboardController.startKeyboardListener();
		}
	}

	public void deactivate(String what) {
		LOGGER.d("deactivate: " + what);
		if (what.equalsIgnoreCase("networkChange")
				|| what.equalsIgnoreCase("network")) {
			mNetworkController.stopNetworkListener();
		} else if (what.equalsIgnoreCase("locationChange")
				|| what.equalsIgnoreCase("location")) {
			// Stops every location listener, and unlike activate it does not check whether
			// location services are available.
			mLocationController.stopAllListeners();
		} else if (what.equalsIgnoreCase("shake")) {
			mSensorController.stopShakeListener();
		} else if (what.equalsIgnoreCase("tiltChange")
				|| what.equalsIgnoreCase("tilt")) {
			mSensorController.stopTiltListener();
		} else if (what.equalsIgnoreCase("headingChange")
				|| what.equalsIgnoreCase("heading")) {
			mSensorController.stopHeadingListener();
		} else if (what.equalsIgnoreCase("orientationChange")
				|| what.equalsIgnoreCase("orientation")
				|| what.equalsIgnoreCase("screenChange")
				|| what.equalsIgnoreCase("screen")
				|| what.equalsIgnoreCase("sizeChange")
				|| what.equalsIgnoreCase("size")) {
			mDisplayController.stopConfigurationListener();
		} else if (what.equalsIgnoreCase("keyboardChange")
				|| what.equalsIgnoreCase("keyboard")) {
			mraidKeyboardController.stopKeyboardListener();
		}
	}

	/**
	 * The helpers are stopped in order inside one try. If one throws, the exception is logged and
	 * the helpers after it are not stopped.
	 */
	public void stopAllListeners() {
		try {
			mAssetController.stopAllListeners();
			mDisplayController.stopAllListeners();
			mLocationController.stopAllListeners();
			mSensorController.stopAllListeners();
			mraidKeyboardController.stopKeyboardListener();
			mNetworkController.stopAllListeners();
		} catch (Exception e) {
			LOGGER.e("Failed to stop listeners.", e);
		}
	}

	/**
	 * The message is only written to the log at error level; no dialog is shown.
	 */
	public void showAlert(String message) {
		LOGGER.e(message);
	}

	public KeyboardController getMraidKeyboardController() {
		return mraidKeyboardController;
	}

    public void vibrate(String duration) {
        if (isVibrationPermitted)
            vibrator.vibrate(makeVibrationPattern(duration), -1);
        else
            LOGGER.w("Vibration permission is required!");
    }

    /**
     * Builds an array of twice the clamped count, every entry 500 ms. Android reads it as
     * alternating off and on times, so a count of 3 gives six entries, or three 500 ms pulses over
     * 3 seconds. The -1 passed to vibrate plays it once.
     */
    private long[] makeVibrationPattern(String durationString) {
        int d = putVibrationNumberInRange(durationString);
        long[] timeInWhen = new long[d * 2];
        for(int i= 0; i<=timeInWhen.length-1; i++) {
            timeInWhen[i] = 500;
        }
        return timeInWhen;
    }

    /**
     * Clamps the parsed count to 1 through 10. For example, 25 becomes 10, 4 stays 4, and 0,
     * negative numbers, null or non-numeric text all fall back to 1.
     */
    private int putVibrationNumberInRange(String durationString) {
        int duration = 1;
        try {
            long d = Long.parseLong(durationString);
            if (d > 10) duration = 10;
            else if (d >= 1) duration = (int) d;
        } catch (Exception e) {
            //swallow
        }
        return duration;
    }

}
