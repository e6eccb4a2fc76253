/*
 * Keeps the last known coordinates in two static fields shared by the whole process:
 * refreshLocation updates them and getLocationString formats them. Until a fix is stored, both
 * fields are 0.0 and the string is "0.0,0.0".
 */
package com.quabevia.mobile.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.quabevia.framework.log.NLog;

public class LocationUtil {
	public static double latitude;	//纬度
	public static double longitude;	//经度
	/**
	 * @return 经纬度字符串，格式为"经度,纬度"
	 */
	public static String getLocationString(){
		// Longitude comes first, so 116.4 and 39.9 give "116.4,39.9".
		return new StringBuilder().append(longitude).append(",").append(latitude).toString();
	}
/**
	 * 首先尝试用GPS定位，如果获取不到，就用基站定位
	 */
	public static void refreshLocation(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// GPS is used only when that provider is enabled and has a cached fix. Otherwise the
			// method falls through to the network provider.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				//如果GPS是打开的，那么直接用GPS定位
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (null != location) {
					latitude = location.getLatitude();
					longitude =location.getLongitude();
					NLog.d("test", "%1$s,%2$s", longitude, latitude);
					return;
				}
			}
			//否则用基站定位，获取到位置后就移除监听
			LocationListener locationListener = new LocationUpdateListener(locationManager);
			//每隔1000毫秒或者位置改变0米时定位一次
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
			// The listener is removed only when a cached network location exists; otherwise it
			// stays registered with the manager.
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (null != location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				locationManager.removeUpdates(locationListener);
				NLog.d("test", "%1$s,%2$s", longitude, latitude);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
