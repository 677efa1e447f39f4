package com.lorsalor.ads;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Hashtable;

/**
 * One ad as LorsalorJSONLoader.parse stored it, with the flags and sizes the views read and the
 * assets LorsalorAssetsLoader puts in it.
 */
public class LorsalorAd {

	public static class ValidateException extends Exception {
		public ValidateException(String message) {
			super(message);
		}
	}

	/**
	 * HTML content of the ad (or of its container); data stays null when there is none.
	 */
	public static class Html {
		public String data;
		public String mime;
		public String encoding;
	}

	private final Hashtable<String, String> values;

	// Display type, from the slot's "type"; external comes from "ad_type"
	public boolean fixed = false;
	public boolean external = false;
	public boolean splashscreen = false;
	public boolean expand = false;
	public boolean hologram = false;
	public boolean traveller = false;
	public boolean bounce = false;

	// Sizes: width x height is the whole box (the container when there is one), adWidth x
	// adHeight the ad inside it
	public int width;
	public int height;
	public int adWidth;
	public int adHeight;
	/** Seconds before the next ad, -1 when the server gives none. */
	public int refresh = -1;
	public int refreshCount = 0;

	// Movie ads
	public File movie;
	public int movieSize;

	public Html html = new Html();
	/** Images keyed "object", "object_alt" and "container". A Hashtable holds no null image. */
	public Hashtable<String, Bitmap> bitmap = new Hashtable<String, Bitmap>();

	public LorsalorAd(Hashtable<String, String> values) throws ValidateException {
		this.values = values;

		String type = get("type");
		if ("fixed".equals(type)) {
			fixed = true;
		} else if ("splashscreen".equals(type)) {
			splashscreen = true;
		} else if ("expand".equals(type)) {
			expand = true;
		} else if ("hologram".equals(type)) {
			hologram = true;
		} else if ("traveller".equals(type)) {
			traveller = true;
		} else if ("bounce".equals(type)) {
			bounce = true;
		} else {
			throw new ValidateException("Unknown slot type : " + type);
		}

		String adType = get("ad_type");
		external = "admob_direct".equals(adType) || "inmobi_direct".equals(adType) || "mmedia_direct".equals(adType);

		if (get("object_type") == null) {
			throw new ValidateException("No ad_object_type");
		}

		adWidth = toInt("width", 0);
		adHeight = toInt("height", 0);
		width = toInt("container_width", adWidth);
		height = toInt("container_height", adHeight);
		refresh = toInt("refresh", -1);
	}

	public String get(String key) {
		return values.get(key);
	}

	private int toInt(String key, int defaultValue) throws ValidateException {
		String value = get(key);
		if (value == null || value.equals("")) {
			return defaultValue;
		}
		try {
			return (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new ValidateException("Bad " + key + " : " + value);
		}
	}
}
