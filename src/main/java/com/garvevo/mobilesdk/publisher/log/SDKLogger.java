package com.garvevo.mobilesdk.publisher.log;

import android.util.Log;

import com.garvevo.mobilesdk.publisher.utils.LongString;
import com.garvevo.mobilesdk.publisher.utils.SDKVersionProvider;

import java.util.ArrayList;
import java.util.Locale;

/**
 * <class>SDKLogger</class> is an internal SDK utility class which wraps
 * android.util.Log core methods and uses their logic for creating logs on the
 * appropriate level if requested.<br>
 * Each message is prefixed with the current SDK version.
 *
 * Usage: private SDKLogger logger = SDKLogger.getInstance(YOUR_CLASS); into
 * YOUR_CLASS.
 */
public class SDKLogger {
	/**
	 * All logger instances share this level. A message prints only when this level's number is at
	 * or below the message's level, so the default V hides a() output.
	 */
	private static SDKLogLevel logLevel = SDKLogLevel.V;

	private String prefix = null;
	private String className;

	/**
	 * The version prefix is built once per instance, as "[PUBLISHER_" + version + "] ".
	 */
	private SDKLogger(Class<?> clazz) {
		

		this.className = clazz.getSimpleName();

		final String sdkVersion = SDKVersionProvider.getSDKVersion();

		StringBuilder builder = new StringBuilder();
		builder.append("[PUBLISHER_");
		builder.append(sdkVersion);
		builder.append("] ");
		prefix = builder.toString();
	}

	public static SDKLogLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * Send a long message to the log as verbose, split into numbered pieces.
	 *
	 * @param data
	 *            The message you would like logged.
	 */
	public void a(String data) {
		// Only the A level enables this. The text is split with a limit of 2048, and each piece is
		// logged as, for example, "2/3 - [PUBLISHER_x] ..." with the prefix repeated on every
		// piece.
		if (logLevel.getLevel() <= SDKLogLevel.A.getLevel()) {
			String format = "%d/%d - %s";

			final LongString longString = new LongString(data);
			final ArrayList<String> strings = longString.splitOriginalString(2048);
			for (int i = 0; i < strings.size(); i++) {
				// Locale.ENGLISH keeps the piece counters in ASCII digits whatever the device
				// locale.
				Log.v(className, String.format(Locale.ENGLISH, format, i + 1, strings.size(), prefix + strings.get(i)));
			}
		}
	}

	/**
	 * Send a debug message to the log.
	 *
	 * @param message
	 *            The message you would like logged.
	 */
	public void d(String message) {
		if (logLevel.getLevel() <= SDKLogLevel.D.getLevel()) {
			Log.d(className, prefix + message);
		}
	}

	/**
	 * Send a verbose message to the log.
	 *
	 * @param message
	 *            The message you would like logged.
	 */
	public void v(String message) {
		if (logLevel.getLevel() <= SDKLogLevel.V.getLevel()) {
			Log.v(className, prefix + message);
		}
	}

	/**
	 * Send a information message to the log.
	 *
	 * @param message
	 *            The message you would like logged.
	 */
	public void i(String message) {
		if (logLevel.getLevel() <= SDKLogLevel.I.getLevel()) {
			Log.i(className, prefix + message);
		}
	}

	/**
	 * Send a warning message to the log.
	 *
	 * @param message
	 *            The message you would like logged.
	 */
	public void w(String message) {
		if (logLevel.getLevel() <= SDKLogLevel.W.getLevel()) {
			Log.w(className, prefix + message);
		}
	}

	/**
	 * Send an error message to the log.
	 *
	 * @param message
	 *            The message you would like logged.
	 */
	public void e(String message) {
		if (logLevel.getLevel() <= SDKLogLevel.E.getLevel()) {
			Log.e(className, prefix + message);
		}
	}

	/**
	 * Send a debug message and log the exception.
	 *
	 * @param message
	 *            The message you would like logged.
	 * @param thr
	 *            An exception to log
	 */
	public void d(String message, Throwable thr) {
		if (logLevel.getLevel() <= SDKLogLevel.D.getLevel()) {
			Log.d(className, prefix + message, thr);
		}
	}

	/**
	 * Send an error message and log the exception.
	 *
	 * @param message
	 *            The message you would like logged.
	 * @param thr
	 *            An exception to log
	 */
	public void e(String message, Throwable thr) {
		if (logLevel.getLevel() <= SDKLogLevel.E.getLevel()) {
			Log.e(className, prefix + message, thr);
		}
	}

	/**
	 * Send an warn message and log the exception.
	 *
	 * @param message
	 *            The message you would like logged.
	 * @param thr
	 *            An exception to log
	 */
	public void w(String message, Throwable thr) {
		if (logLevel.getLevel() <= SDKLogLevel.W.getLevel()) {
			Log.w(className, prefix + message, thr);
		}
	}

	/**
	 * Every call creates a new logger, so callers keep it in a static field.
	 */
	public static SDKLogger getInstance(Class<?> clazz) {
		return new SDKLogger(clazz);
	}
}
