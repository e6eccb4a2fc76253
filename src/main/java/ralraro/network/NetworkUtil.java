package ralraro.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.base.Global;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态工具: reads the connectivity and telephony services of Global's context, and tells the
 * listeners when a connectivity broadcast brings a state that differs from the last one. With no
 * context (Global not initialised) the network reads as NONE.
 */
public final class NetworkUtil {

	/**
	 * Copy-on-write, so a listener may add or remove listeners while it is being told.
	 */
	private static final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
	/**
	 * Starts at NONE: a first disconnected read tells nothing, and a first connected one tells
	 * NONE to now.
	 */
	private static volatile NetworkState lastState = NetworkState.NONE;
	private static volatile boolean receiverRegistered = false;

	private NetworkUtil() {
	}

	public static void addListener(ConnectionListener listener) {
		// The same listener is kept once; null is ignored but still tries to register the
		// receiver.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
		// Retried on each add until Global has a context and the registration succeeds.
		registerReceiver();
	}

	public static void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Synchronized so that two adds cannot register two receivers.
	 */
	private static synchronized void registerReceiver() {
		Context context = Global.getContext();
		if (receiverRegistered || context == null) {
			return;
		}
		try {
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					// This only reads the state. The change check and the listeners are in
					// getNetworkState, which here runs on the receiver's thread.
					getNetworkState();
				}
			}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			receiverRegistered = true;
		} catch (RuntimeException e) {
			// a context that takes no receivers: the state is read on demand only
		}
	}

	/** Reads the current state; a state that differs from the last one read goes to the listeners. */
	public static NetworkState getNetworkState() {
		// Every state getter below comes through here, so any of them can tell the listeners, on
		// the caller's thread.
		NetworkState now = readState();
		NetworkState before = lastState;
		lastState = now;
		if (!now.equals(before)) {
			for (ConnectionListener l : listeners) {
				l.onChanged(before, now);
			}
		}
		return now;
	}

	private static NetworkState readState() {
		NetworkInfo info = activeNetwork();
		// A link that is not yet connected reads as NONE.
		if (info == null || !info.isConnected()) {
			return NetworkState.NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return new NetworkState(true, NetworkType.WIFI, "", NetworkOperator.NONE);
		case ConnectivityManager.TYPE_ETHERNET:
			return new NetworkState(true, NetworkType.ETHERNET, "", NetworkOperator.NONE);
		case ConnectivityManager.TYPE_MOBILE:
			// The APN comes from the extra info; the operator falls back to the SIM's.
			return new NetworkState(true, mobileType(info.getSubtype()), info.getExtraInfo(), getNetworkOperator(true));
		default:
			return new NetworkState(true, NetworkType.OTHERS, info.getExtraInfo(), NetworkOperator.NONE);
		}
	}

	/** The generation of a mobile link by its TelephonyManager network type. */
	static NetworkType mobileType(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return NetworkType.MOBILE_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		// NR counts as 4G because there is no 5G type.
		case TelephonyManager.NETWORK_TYPE_NR:
			return NetworkType.MOBILE_4G;
		// Any subtype not listed, NETWORK_TYPE_UNKNOWN included, reads as 3G.
		default:
			return NetworkType.MOBILE_3G;
		}
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork() {
		Context context = Global.getContext();
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network gives null; a SecurityException for a missing permission also
			// reads as none.
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static TelephonyManager telephony() {
		Context context = Global.getContext();
		if (context == null) {
			return null;
		}
		try {
			return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static NetworkType getNetworkType() {
		return getNetworkState().getType();
	}

	public static boolean isNetworkAvailable() {
		return getNetworkState().isAvailable();
	}

	public static boolean isWifi() {
		return getNetworkType() == NetworkType.WIFI;
	}

	/** Connected over Wi-Fi by the connectivity service's own Wi-Fi reading, active or not. */
	@SuppressWarnings("deprecation")
	public static boolean isWifiConnected() {
		Context context = Global.getContext();
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Unlike isWifi, this is true while Wi-Fi is connected even if another link is active.
			// It neither updates the last state nor tells the listeners.
			NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return info != null && info.isConnected();
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean isMobile() {
		return getNetworkType().isMobile();
	}

	public static boolean isWap() {
		return getNetworkState().isWap();
	}

	/** A wap access point, or a system proxy set on a mobile link. */
	@SuppressWarnings("deprecation")
	public static boolean isProxyRequired() {
		NetworkState state = getNetworkState();
		// A system proxy counts only on a mobile link.
		return state.isWap() || (state.getType().isMobile() && Proxy.getDefaultHost() != null);
	}

	/** Signal level 0..4 of the mobile link, -1 when unknown. */
	public static int getMobileSignalStrength() {
		TelephonyManager tm = telephony();
		try {
			SignalStrength s = tm == null ? null : tm.getSignalStrength();
			// A null reading from the service gives -1, the same as having no telephony service.
			return s == null ? -1 : s.getLevel();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public static NetworkOperator getSimOperator() {
		TelephonyManager tm = telephony();
		try {
			return tm == null ? NetworkOperator.NONE : NetworkOperator.fromCode(tm.getSimOperator());
		} catch (RuntimeException e) {
			return NetworkOperator.NONE;
		}
	}

	/** The operator of the registered network; with simFallback, the SIM's when the network tells none. */
	public static NetworkOperator getNetworkOperator(boolean simFallback) {
		TelephonyManager tm = telephony();
		NetworkOperator op = NetworkOperator.NONE;
		try {
			if (tm != null) {
				op = NetworkOperator.fromCode(tm.getNetworkOperator());
			}
		} catch (RuntimeException e) {
			op = NetworkOperator.NONE;
		}
		// Only NONE falls back to the SIM; UNKNOWN is kept.
		if (op == NetworkOperator.NONE && simFallback) {
			op = getSimOperator();
		}
		return op;
	}

	/** The access point name of the active link, "" when there is none. */
	public static String getAccessPointInfo() {
		NetworkInfo info = activeNetwork();
		String apn = info == null ? null : info.getExtraInfo();
		return apn == null ? "" : apn;
	}

	/** "sim operator code|network operator name", as the telephony service tells them. */
	public static String getProviderInfo() {
		TelephonyManager tm = telephony();
		if (tm == null) {
			// The separator stays when nothing is known, so the value always has two fields.
			return "|";
		}
		try {
			return tm.getSimOperator() + "|" + tm.getNetworkOperatorName();
		} catch (RuntimeException e) {
			return "|";
		}
	}
}
