/*
 * Resolves the SDK's user-facing strings and lets the host app override each one. getText looks
 * for a string resource with the enum's override name in the app's own R$string class, using
 * reflection. If any step of that lookup fails, it returns the SDK's bundled resource instead.
 */
package com.garvevo.mobilesdk.publisher.locale;

import android.content.Context;

import com.garvevo.mobilesdk.R;

public class LocalizedTextsProvider {
	public String getText(Context ctx, TextResources text) {
		String localizedText = null;

		try {
			// The class name is built from the context's package name, so an app whose R class
			// lives under a different package gets the bundled text.
			final Class<?> stringResource = Class.forName(ctx.getPackageName() + ".R$string");

			// The static field is read with a null instance; a missing field throws and falls
			// through to the catch.
			Integer customString = (Integer) stringResource.getField(text.resourceName).get(null);

			// getText returns a CharSequence, so styled text is not a String; the cast then throws
			// and the bundled text is used.
			localizedText = (String) ctx.getResources().getText(customString);

		} catch (Exception e) {
			// One catch covers every failed step (class, field, cast or resource lookup), and each
			// failure falls back to the resource id bundled with the SDK.
			localizedText = ctx.getResources().getString(text.resId);
		}
		return localizedText;
	}

	public static enum TextResources {
		TXT_NO_NETWORK("garvevo_no_network", R.string.garvevo_no_network),

		TXT_CONFIRM("garvevo_confirm", R.string.garvevo_confirm),

		TXT_DONT_ALLOW("garvevo_dont_allow", R.string.garvevo_dont_allow),

		TXT_LOCATION_PERMISSION_PROMPT("garvevo_location_permission_prompt", R.string.garvevo_location_permission_prompt),

		TXT_STORE_PICTURE_ALERT("garvevo_store_picture_prompt", R.string.garvevo_store_picture_prompt),

		TXT_STORE_SCREENSHOT_ALERT("garvevo_store_screenshot_prompt", R.string.garvevo_store_screenshot_prompt),

		TXT_TAKE_PHOTO_ALERT("garvevo_take_picture_prompt", R.string.garvevo_take_picture_prompt),

		TXT_CREATE_CALENDAR_EVENT_ALERT("garvevo_create_calendar_event", R.string.garvevo_create_calendar_event),

		TXT_COUNTDOWN_LABEL("garvevo_label_format", R.string.garvevo_label_format),

		/**
		 * Unlike the bundled resource, this override name has no garvevo_ prefix, so apps must use
		 * exactly this name.
		 */
		TXT_DEBUG_LANDING_PAGE("debug_mode_description_title", R.string.garvevo_debug_mode_description_title);

		/**
		 * resourceName is the field looked up in the app's R$string; resId is the bundled
		 * fallback.
		 */
		private String resourceName;
		private int resId;

		TextResources(String resourceName, int resId) {
			this.resourceName = resourceName;
			this.resId = resId;
		}
	}
}
