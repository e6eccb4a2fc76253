/*
 * Builds and caches a device description of key=value pairs, each followed by '&', covering device
 * id, model, OS release, SDK level, network type, screen state, display size and density,
 * manufacturer, package name, build description and package signature. The single instance,
 * created when the class loads, registers itself as a network listener, so every network change
 * rebuilds the cache through onChanged. getDeviceInfo is synchronized, so a rebuild and a read do
 * not interleave.
 */
package ralraro.packet;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ralraro.network.ConnectionListener;
import ralraro.network.NetworkState;
import ralraro.network.NetworkUtil;
import ralraro.network.ScreenState;

import com.tencent.base.Global;
import com.tencent.base.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo  implements ConnectionListener{
	private static DeviceInfo INSTANCE;
	private String cachedInfo = null;

	static {
		INSTANCE = new DeviceInfo();
	}

	private DeviceInfo() {
		NetworkUtil.addListener(this);
	}


	public static synchronized DeviceInfo getInstance() {

		return INSTANCE;
	}

	/**
	 * Takes the first "[ro.build.description]: [...]" entry, splits it on whitespace and joins the
	 * third and fourth tokens; "[ro.build.description]: [foo-user 9 ABC keys]" gives "9,ABC". No
	 * entry, or fewer than four tokens, yields an empty string.
	 */
	private String parseBuildDescription(String out) {
		if (StringUtil.isEmpty(out)) {
			return "";
		}
		Pattern pattern = Pattern
				.compile( "\\[ro.build.description\\]:\\s*\\[.+?\\]");
		Matcher matcher = pattern.matcher(out);
		String ret = "";
		boolean isFind = matcher.find();
		if (isFind) {
			ret = matcher.group(0);
		} else {
			return "";
		}

		if (StringUtil.isEmpty(ret)) {
			return "";
		}
		String[] buffer = ret.split("\\s+");
		if (buffer.length > 3) {
			return buffer[2] + "," + buffer[3];
		} else {
			return "";
		}
	}

	private String getBuildProperty() {
		 
		
		String build = "";
		String out = ralraro.shell.CommandRunner.execute("getprop",1500L);
		build = parseBuildDescription(out);
		return build;
		 
	}

	/**
	 * Returns the cached string unless it is null or empty or force is set; without a context it
	 * returns the old cache, which can still be null.
	 */
	public synchronized String getDeviceInfo(boolean force) {
		if ((cachedInfo != null) && (cachedInfo.length() > 0) && (force == false)) {
			return cachedInfo;
		} else {
			
				Context context = Global.getContext();
				if (context == null) {
					return cachedInfo;
				}
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				TelephonyManager tm = (TelephonyManager)Global.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				
				DisplayMetrics metrics = new DisplayMetrics();
				// metrics stays zero when no window manager or display is available, giving p=0*0.
				if (wm != null && wm.getDefaultDisplay() != null) {
					wm.getDefaultDisplay().getMetrics(metrics);
				}
				StringBuilder info = new StringBuilder();
				// Any exception from the device id lookup, including one from a missing telephony
				// manager, is reported as "N/A".
				try{
					info.append("i=").append(tm.getDeviceId()).append('&');
				}catch(Exception e){
					info.append("i=").append("N/A").append('&');
				}
				
				info.append("m=").append(android.os.Build.MODEL).append('&');
				info.append("o=").append(android.os.Build.VERSION.RELEASE)
						.append('&');
				info.append("a=").append(android.os.Build.VERSION.SDK_INT)
						.append('&');
				
				
				NetworkState ns = NetworkUtil
						.getNetworkState();
				// Network types outside the listed cases are reported as "wan".
				String tNetwork = "wan";
				switch(ns.getType()){
					case MOBILE_2G:
						tNetwork ="2g";
						break;
					case MOBILE_3G:
						tNetwork = "3g";
						break;
					case MOBILE_4G:
						tNetwork = "4g";
						break;
					case WIFI:
						tNetwork = "wifi";
						break;
					case ETHERNET:
						tNetwork = "ethernet";
						break;
					default:
						tNetwork ="wan";
							break;
						
				}
				info.append("n=").append(tNetwork).append('&');
				info.append("sc=").append(ScreenState.isScreenOn() ? 1 : 0)
						.append('&');
				info.append("sd=").append("0").append('&');

				info.append("p=").append(metrics.widthPixels).append('*')
						.append(metrics.heightPixels).append('&');
				info.append("f=").append(android.os.Build.MANUFACTURER).append("&");
				info.append("d=").append(metrics.density).append("&");
				info.append("pid=").append(Global.getContext().getPackageName()).append("&");
				info.append("rom=").append(getBuildProperty()).append("&");
				info.append("sig=").append(PackageSignature.getPackageSignature(Global.getApplicationContext(), Global.getPackageName())).append("&");
				cachedInfo = info.toString();
		 
				return cachedInfo;

				
		}

	}


	@Override
	public void onChanged(NetworkState before, NetworkState after) {
	
		getDeviceInfo(true);
		
	}
}
