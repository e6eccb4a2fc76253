/*
 * Receives location updates and stores the first non-null fix's latitude and longitude in
 * LocationUtil's static fields. It then unregisters itself from the LocationManager it was given,
 * so one registration records one fix.
 */
package com.quabevia.mobile.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.quabevia.framework.log.NLog;

/**
 * 基站定位的监听：拿到一次位置就记到 LocationUtil，然后停止监听。
 */
public class LocationUpdateListener implements LocationListener {

	private final LocationManager locationManager;

	public LocationUpdateListener(LocationManager locationManager) {
		this.locationManager = locationManager;
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null location leaves the listener registered and waiting for the next update.
		if (location != null) {
			LocationUtil.latitude = location.getLatitude();
			LocationUtil.longitude = location.getLongitude();
			NLog.d("LocationUpdateListener", "%1$s,%2$s", LocationUtil.longitude, LocationUtil.latitude);
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
