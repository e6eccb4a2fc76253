/*
 * Each getter asks the Wi-Fi service of Global's application context afresh for its connection
 * info through wifiInfo, which turns a missing context, a missing service or a runtime failure
 * into null; the getters then map that null to their fallback value.
 */
package ralraro.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.base.Global;

/**
 * The current Wi-Fi access point, as the Wi-Fi service tells it ("" and -1 when it tells nothing).
 */
public final class SignalInfo {

	private SignalInfo() {
	}

	@SuppressWarnings("deprecation")
	private static WifiInfo wifiInfo() {
		Context context = Global.getContext();
		if (context == null) {
			return null;
		}
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm == null ? null : wm.getConnectionInfo();
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String getSsid() {
		WifiInfo info = wifiInfo();
		String ssid = info == null ? null : info.getSSID();
		return ssid == null ? "" : ssid;
	}

	public static String getBssid() {
		WifiInfo info = wifiInfo();
		String bssid = info == null ? null : info.getBSSID();
		return bssid == null ? "" : bssid;
	}

	public static int getNetId() {
		WifiInfo info = wifiInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	/** Wi-Fi signal level 0..4, -1 when unknown. */
	@SuppressWarnings("deprecation")
	public static int getSignalStrength() {
		WifiInfo info = wifiInfo();
		// Five levels give the 0..4 scale that NetworkUtil.getMobileSignalStrength also reports
		// for the mobile link.
		return info == null ? -1 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
	}
}
