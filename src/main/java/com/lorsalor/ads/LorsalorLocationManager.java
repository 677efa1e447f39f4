/*
 * Wraps the Android location service to deliver a reasonably fresh fix to a LocationListener.
 * listen seeds last from the providers' last known locations, registers for network and, with fine
 * permission, GPS updates, and schedules a timer that calls stop after five minutes. A live update
 * ends listening once any fix arrives when GPS is not active, or once a GPS fix arrives when it
 * is. running, network, gps and last are shared by listen, the update callbacks and stop, and
 * listen returns the cached fix while running is set.
 */
package com.lorsalor.ads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LorsalorLocationManager implements android.location.LocationListener {

	public interface LocationListener {
		public void onLocationChanged(Location location);
		public void onLocationError();
	}
	
	private static final String TAG = "LorsalorLocation";
	
	private static final int OUTDATED_LOCATION_TIME = 1000 * 60 * 60; // default :  1H
	private static final int BACKGROUND_LISTEN = 1000 * 60 * 5; // default: 5min
	
	private LocationListener listener;
	
	private Timer timer;
	private TimerTask listenTask;
	private TimerTask timeoutTask;

	private boolean running = false;
	private boolean network = false;
	private boolean gps = false;
	
	LocationManager lm;
	private Location last;
	private boolean fineLoc;
	private boolean coarseLoc;
	
	/**
	 * Throws when the app holds neither location permission, so callers must handle construction
	 * failing.
	 */
	public LorsalorLocationManager(Context context) throws Exception {

		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// Check for AndroidManifest.xml permissions
		fineLoc = Utils.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");
		coarseLoc = Utils.checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
		
		if(!fineLoc && !coarseLoc) {
			throw new Exception("Neither ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission exist in your AndroidManifest.xml");
		}
	}
	
	private void initTimer() {
		timer = new Timer(TAG);
		
		listenTask = new TimerTask() {

			@Override
			public void run() {
				stop();
			}
		};
	}
	
	public void setListener(LocationListener listener) {
		this.listener = listener;
	}
	
	private void listenNetwork() {
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
	}
	
	private void listenGps() {
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	public Location listen() {
		if(running) 
			return last;
			
		Location llNet = null, llGps = null;
		
		// Dropping earlier registrations first keeps a restarted listen from receiving each update
		// twice.
		unlisten();
		
		// Try Network
		if(coarseLoc || fineLoc) {
			try {
				llNet = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				listenNetwork();
				network = true;
				running = true;
			} catch (Exception e) {
				Log.e(TAG, "Failed to listen Network location update");
				network = false;
				running = false;
			}
		}
		
		// Try GPS
		if(fineLoc) {
			try {
				llGps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				listenGps();
				gps = true;
				running = true;
			} catch (Exception e) {
				Log.e(TAG, "Failed to listen GPS location update");
				gps = false;
				// A GPS failure leaves running true only if the network registration above
				// succeeded.
				running = network;
			}
		}

		// Compare GPS and Network
		if(llGps != null || llNet != null) {
			// GPS wins only when there is no network fix or its fix is strictly newer; equal times
			// go to network, and with no fix at all last keeps its previous value.
			if(isBetter(llGps, llNet)) {
				last = llGps;
			} else if(llNet != null) {
				last = llNet;
			}
		}
		
		// stop discards the timer, and a cancelled java.util.Timer cannot schedule again nor can a
		// TimerTask run twice, so each listen after a stop builds both afresh.
		if(timer == null) {
			initTimer();
		}

		// Passing true reports the cached fix without treating it as a live update, so listening
		// carries on.
		if(last != null) {
			// We've got a valid location
			onLocationChanged(last, true);
		} else if(!running) {
			
			// Neither network nor GPS is running
			if(listener != null) listener.onLocationError();
		}
		
		if(running) {
			// Network or GPS running
			
			// Launch background listening, i.e. stop after BACKGROUND_LISTEN
			timer.schedule(listenTask, BACKGROUND_LISTEN);
		}

		return last;
	}
	
	/**
	 * age is in milliseconds; with age 600000 and a last fix 15 minutes old, 900000 exceeds it and
	 * a new listen starts.
	 */
	public Location listen(int age) {
		if(last == null)
			return listen();
		
		long now = new Date().getTime();
		
		if(now - last.getTime() > age) {
			return listen();
		} else {
			return last;
		}
	}
	
	public void unlisten() {
		lm.removeUpdates(this);
	}
	
	public void stop() {
		if(timer != null) {
			// Cancel the background timer, if we have one
			timer.cancel();
			timer = null;
		}
		
		unlisten();
		
		running = false;
	}
	
	/**
	 * A fix older than one hour counts as outdated; 90 minutes gives 5400000 ms, above 3600000.
	 */
	private boolean isOutdated(Location loc) {
		Date date = new Date();
		// Check if date is outdated 
		return (date.getTime() - loc.getTime()) > OUTDATED_LOCATION_TIME;
	}
	
	private boolean isBetter(Location loc1, Location loc2) {
		boolean isBetter = false;
		
		if(loc1 != null) {
			if(loc2 == null)
				return true;
			
			if(loc1.getTime() > loc2.getTime()) isBetter = true;
		}
		
		return isBetter;
	}

	@Override
	public void onLocationChanged(Location loc) {
		onLocationChanged(loc, false);
	}

	public void onLocationChanged(Location loc, boolean fromTimer) {
		last = loc;

		if(listener != null) {
			listener.onLocationChanged(loc);
		}
		
		if(!fromTimer) {
			// Without GPS any fix ends listening; with GPS active, network fixes are passed on
			// while waiting and only a GPS fix ends it.
			if(!gps) {
				stop();
			} else {
				if(LocationManager.GPS_PROVIDER.equals(loc.getProvider())) {
					stop();
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// An error is reported only when the disabled provider leaves neither provider active.
		if(provider.equals(LocationManager.NETWORK_PROVIDER)) {
			// Network is disabled
			network = false;
			if(!gps) {
				// GPS neither is running
				if(listener != null) listener.onLocationError();
			}
		}
	
		if(provider.equals(LocationManager.GPS_PROVIDER)) {
			// GPS is disabled
			gps = false;
			if(!network) {
				// Network neither is running
				if(listener != null) listener.onLocationError();
			}
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Re-enabling a provider registers for its updates again but does not set running.
		if(provider.equals(LocationManager.GPS_PROVIDER)) {
			// GPS is enabled
			gps = true;
			listenGps();
		} else if(provider.equals(LocationManager.NETWORK_PROVIDER)) {
			// Network is enabled, restart listening
			network = true;
			listenNetwork();
		}
	}

	@Override
	public void onStatusChanged(String status, int p, Bundle args) {}
}
