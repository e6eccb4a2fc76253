package ralraro.session;

import ralraro.config.ConfigManager;
import ralraro.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 会话工具.
 */
public final class SessionUtil {

	private static final AtomicInteger sessionCounter = new AtomicInteger(0);
	private static final AtomicBoolean firstConnect = new AtomicBoolean(true);

	private SessionUtil() {
	}

	/**
	 * Starts at 1, and each call on any thread gets a different number until the int wraps.
	 */
	public static int nextSessionNo() {
		return sessionCounter.incrementAndGet();
	}

	/** True the first time it is asked in the process: the first connect is reported apart. */
	public static boolean isFirstConnect() {
		// getAndSet does the check and the reset in one step, so only one caller ever sees true.
		return firstConnect.getAndSet(false);
	}

	/** The text of a session failure (Session.onConnectFailed). */
	public static String getErrorMessage(int errno) {
		switch (errno) {
		case 1:
			return "连接失败";
		case 2:
			return "握手失败";
		case 3:
			return "握手包错误";
		default:
			return "未知错误(" + errno + ")";
		}
	}

	/**
	 * Whether the Wi-Fi asks for a sign-in page: a GET of the setting "WifiAuthCheckUrl", which
	 * answers 204 on an open network, gets another answer (a portal's redirect or page). Without
	 * the setting, or when the check cannot be made, the answer is false. type and the names are
	 * logged only.
	 */
	public static boolean authWifi(int type, String uin, String ssid, String bssid) {
		String url = ConfigManager.getInstance().getSettings().getString("WifiAuthCheckUrl", null);
		if (url == null || url.length() == 0) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			// A URL that is not http or https fails the cast, and the RuntimeException catch turns
			// that into false. NO_PROXY makes the check go direct.
			conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
			// Without following, a portal's redirect shows as its 3xx code instead of the page it
			// leads to.
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			int code = conn.getResponseCode();
			Logger.info("SessionUtil", "wifi auth check type=" + type + ", uin=" + uin + ", ssid=" + ssid + ", bssid="
					+ bssid + ", code=" + code);
			return code != HttpURLConnection.HTTP_NO_CONTENT;
		} catch (IOException | RuntimeException e) {
			Logger.info("SessionUtil", "wifi auth check failed", e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
