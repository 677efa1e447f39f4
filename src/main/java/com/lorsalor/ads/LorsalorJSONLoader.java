/*
 * Fetches one ad description from the ad server and flattens it into a string table for the ad
 * view. load stores the request parameters in fields, then either parses the slot uid itself as
 * JSON when the view's custom-ad debug flag is set, or starts DownloadAdTask, which builds the
 * query URL from those fields, reads the response on a background thread and hands it to parse.
 * Results reach the owner through onJSONLoaded and failures through onJSONError: code 0 for
 * exceptions, 1 for an nb_ads that is not a number, and 2 when it is below one.
 */
package com.lorsalor.ads;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LorsalorJSONLoader {
	
	private static final String TAG = "LorsalorJSONLoader";
	private boolean DEBUG = false;
	/**
	 * Base address that the endpoint name is appended to, so it must end with a slash; being
	 * public and static, a change affects every loader.
	 */
	public static String serverUrl = "https://thx.lorsalor.com/";
	
	LorsalorAdView adView;
	LorsalorAdLoaderCallback callback;
	DownloadAdTask task;
	String userAgent;
	Context context;
	Location location = null;
	String slotUID;
	String uuid;
	String androidID;
	int screenWidth;
	int screenHeight;
	boolean reserve = false;
	HashMap<String, String> additionalArguments;

	/**
	 * The callback is also cast to LorsalorAdView to read its debug flags, so it has to be that
	 * view or the cast throws ClassCastException.
	 */
	public LorsalorJSONLoader(LorsalorAdLoaderCallback callback, Context context) {
		this.callback = callback;
		this.context = context;
		
		adView = (LorsalorAdView)callback;
		
		DEBUG = Utils.haveFlag(adView.DEBUG_FLAGS, LorsalorAdView.DEBUG_VERBOSE);
		
		userAgent = Utils.getUserAgent(context);
	}
	
	public void load(String slotUID, String uuid, String androidID, int[] screenSize) {
		load(slotUID, uuid, androidID, screenSize, null, null, false);
	}
	
	/**
	 * Every argument is copied into a field first because DownloadAdTask reads them from those
	 * fields on its worker thread; screenSize must hold at least width then height.
	 */
	public void load(String slotUID, String uuid, String androidID, int[] screenSize, Location location, HashMap<String, String> additionalArguments, boolean reserve) {
		this.uuid = uuid;
		this.slotUID = slotUID;
		this.androidID = androidID;
		this.screenWidth = screenSize[0];
		this.screenHeight = screenSize[1];
		this.location = location;
		this.additionalArguments = additionalArguments;
		this.reserve = reserve;
		
		// Are we in debug mode?
		if(Utils.haveFlag(adView.DEBUG_FLAGS, LorsalorAdView.DEBUG_CUSTOM_AD)) {
			try {
				// Yes, parse the slot uid as the JSON response
				callback.onJSONLoaded(parse(slotUID));
			} catch (Exception e) {
				e.printStackTrace();
				callback.onJSONError(0);
			}
		} else {
			// No, run DownloadAdTask
			task = new DownloadAdTask();
			task.execute();
		}
		
	}

	public class DownloadAdTask extends AsyncTask<Void, Void, Hashtable<String, String>> {

		protected Hashtable<String, String> doInBackground(Void... v) {
			
			Hashtable<String, String> ad = null;
			
			try {
				
				String data = "";
				String src = serverUrl;
				
				if(reserve) {
					src+= "mobileReserve";
				} else {
					src+= "mobileServe";
				}
				
				// With reserve false and a 480x800 screen, the address is the base plus
				// mobileServe?response=mixed, then slot_uid, resolution set to the escaped text
				// 480x800, and whatever Utils.buildTHXQuery adds.
				src+= "?response=mixed&" +
					  "&slot_uid=" + Utils.escape(slotUID) + "&resolution=" + Utils.escape(screenWidth + "x" + screenHeight) + Utils.buildTHXQuery(context);
				
				if(location != null) {
					// Latitude, longitude, accuracy and fix time are appended unescaped, as the
					// default string form of their numbers.
					src+= "&dllat=" + location.getLatitude() + "&dllng=" + location.getLongitude() + "&dlr=" + location.getAccuracy() + "&dlts=" + location.getTime();
				}
				
				// Append any additional arguments
				if(additionalArguments != null) {
					for( Map.Entry<String, String> arg : additionalArguments.entrySet()) {
						src+= "&" + Utils.escape(arg.getKey()) + "=" + Utils.escape(arg.getValue());
					}
				}
				
				if(DEBUG) Log.v(TAG, "THX Query = " + src);

				URL url = new URL(src);
				URLConnection conn = url.openConnection();
				conn.setRequestProperty("User-Agent", userAgent);
				// Connecting and reading each give up after 8 seconds, which surfaces as an
				// exception handled below with error code 0.
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				try {
					String line;
					// Lines are joined with no separator, so the line breaks of the body are
					// dropped before parsing.
					while ((line = rd.readLine()) != null) {
						data += line;
					}
				} finally {
					rd.close();
				}
				
				if(DEBUG) Log.v(TAG, "THX response : " + data);

				ad = parse(data);
			} catch (Exception e) {
				// Cancelling the task means AsyncTask skips onPostExecute, so onJSONLoaded is not
				// also called after this error report.
				e.printStackTrace();
				// Report the error to the callback
				callback.onJSONError(0);
				// Cancel query
				LorsalorJSONLoader.this.cancel();
			}
			
			return ad;
		}

		// This is in the UI thread, so we can mess with the View
		protected void onPostExecute(Hashtable<String, String> adData) {
			// When parse has already reported an error and returned null, that null still reaches
			// onJSONLoaded here.
			callback.onJSONLoaded(adData);
		}
	}
	
	/**
	 * Required keys are nb_ads, method, slot with its type, resources, results with at least one
	 * entry, and open_url_detector in that entry; a missing one makes org.json throw out of this
	 * method. The raw text is kept under json so the caller can read fields not flattened here.
	 */
	public Hashtable<String, String> parse(String json) throws Exception {
		
		JSONObject obj = new JSONObject(json);
		
		Hashtable<String, String> ad = new Hashtable<String, String>();
		
		String nb_ads = obj.getString("nb_ads");
		// Do we have at least one ad
		
		if(nb_ads != null) {

			// nb_ads arrives as a string; for example "0" ends with error 2 and "none" with error
			// 1, both returning null.
			try { 
				// Check if we have at least one ad
				if(Integer.parseInt(nb_ads) < 1) {
					// We don't -> callback.onJSONError
					callback.onJSONError(2);
					return null;
				}
				
			} catch(NumberFormatException e) {
				// nb_ads is not a number -> callback.onJSONError
				callback.onJSONError(1);
				return null;
			}
			
			JSONObject slot = obj.getJSONObject("slot");
			JSONArray resources = obj.getJSONArray("resources");
			JSONArray results = obj.getJSONArray("results");
			
			// Other arguments
			
			ad.put("nb_ads", obj.getString("nb_ads"));
			ad.put("method", obj.getString("method"));
			ad.put("type", slot.getString("type"));
			
			if(obj.has("display_uid")) {
				ad.put("display_uid", obj.getString("display_uid"));
			} else {
				ad.put("display_uid", "NotAvailable");
			}
			
			if(obj.has("adstream_uid")) {
				ad.put("adstream_uid", obj.getString("adstream_uid"));
			} else {
				ad.put("adstream_uid", "NotAvailable");
			}
			
			// Check for optional arguments
			if(slot.has("width")) ad.put("width", slot.getString("width"));
			if(slot.has("position")) ad.put("position", slot.getString("position"));
			if(slot.has("height")) ad.put("height", slot.getString("height"));
			// Offsets and refresh are read as integers and stored back as text, so "12" or 12 both
			// become 12; activity_refresh is stored under the key refresh.
			if(slot.has("offset_x")) ad.put("offset_x", String.valueOf(slot.getInt("offset_x")));
			if(slot.has("offset_y")) ad.put("offset_y", String.valueOf(slot.getInt("offset_y")));
			if(slot.has("click_notification_url")) ad.put("click_notification_url", slot.getString("click_notification_url"));
			if(slot.has("activity_refresh")) ad.put("refresh", String.valueOf(slot.getInt("activity_refresh")));
			
			// Only the first result is used
			JSONObject tmp = results.getJSONObject(0);
			
			if(tmp.has("ad_destination_url")) {
				ad.put("destination_url", tmp.getString("ad_destination_url"));
			}
			
			if(tmp.has("ad_contextual_content")) {
				ad.put("contextual_content", tmp.getString("ad_contextual_content"));
			}
			
			// object_type is decided in steps: an explicit ad_object_type wins, an inject method
			// falls back to html, and then the three direct ad types below force html whatever
			// came before.
			if(tmp.has("ad_object_type")) {
				ad.put("object_type", tmp.getString("ad_object_type"));
			} else if(ad.get("method").equals("inject")) {
				ad.put("object_type", "html"); // Assume an inject ad is always HTML
			}
			
			
			if(tmp.has("ad_type")) {
				ad.put("ad_type", tmp.getString("ad_type"));
				String adType = ad.get("ad_type");
				if(adType.equals("admob_direct") || adType.equals("inmobi_direct") || adType.equals("mmedia_direct")) {
					ad.put("object_type", "html");
				}
			}
			
			if(tmp.has("external_app_id")) {
				ad.put("external_app_id", tmp.getString("external_app_id"));
			}
			
			if(tmp.has("ad_object_url_alt")) {
				ad.put("object_url_alt", tmp.getString("ad_object_url_alt"));
			}
			
			if(tmp.has("overlay_countdown")) {
				ad.put("countdown", String.valueOf(tmp.getInt("overlay_countdown")));
			}
			
			// HTML ads take a top-level redirect as their URL before any inline ad_html and may
			// end up with neither; every other type requires ad_object_url.
			if(ad.get("object_type").equals("html")) {
				if(obj.has("redirect")) {
					ad.put("object_url", obj.getString("redirect"));
				} else if(tmp.has("ad_html")) {
					ad.put("html", tmp.getString("ad_html"));
				} 
			} else {
				ad.put("object_url", tmp.getString("ad_object_url"));
			}
			
			
			// The three alert strings are optional together: reading stops at the first missing
			// one, so if open_alert_ok is absent the message is kept but neither button label is.
			try {
				ad.put("open_alert_message", tmp.getString("open_alert_message"));
				ad.put("open_alert_ok", tmp.getString("open_alert_ok"));
				ad.put("open_alert_cancel", tmp.getString("open_alert_cancel"));
			} catch(Exception e) {
				e.printStackTrace();
			}
			ad.put("open_url_detector", tmp.getString("open_url_detector"));
			
			if(resources.length() > 0) {
				// Only the first resource is read, with the same stop-at-first-missing behaviour
				// for the container fields.
				tmp = resources.getJSONObject(0);
				try {
					ad.put("container_height", tmp.getString("container_height"));
					ad.put("container_width", tmp.getString("container_width"));
					ad.put("container_url", tmp.getString("container_url"));
				} catch(Exception e) {
					Log.e(TAG, "Something went wrong while parsing JSON resources");
					e.printStackTrace();
				}
				
			}

			// Insert JSON object
			ad.put("json", json);
		} else {
			// No nb_ads in JSON -> callback.onJSONError
			callback.onJSONError(1);
			// Return null
			return null;
		}
		
		return ad;
	}
	
	/**
	 * Interrupts the running download, so task must have been created by a download-mode load.
	 */
	public void cancel() {
		task.cancel(true);
	}
}
