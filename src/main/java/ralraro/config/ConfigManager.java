package ralraro.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;

import ralraro.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置管理.
 * <ul>
 * <li>getConfig(): the built-in values below, overwritten by the config a heartbeat reply brings
 * (updateConfig), which is kept in preferences "wns_config" and read back on start.</li>
 * <li>getSettings(): what the service is told at run time (setProperty: "wns.debug.ip",
 * "idle.timespan", the route settings of NetRoute, "ReportLogServer", ...).</li>
 * </ul>
 * getConfigText() is the version of the config held, which the heartbeat sends so the server
 * only sends a newer one; getFlags() are the flags that came with it.
 */
public class ConfigManager {

	private static final String TAG = "ConfigManager";
	private static final String PREFS = "wns_config";
	private static final String KEY_VERSION = "config.version";
	private static final String KEY_FLAGS = "config.flags";
	private static final String KEY_PREFIX = "config.item.";

	/**
	 * Volatile for the double-checked locking in getInstance.
	 */
	private static volatile ConfigManager instance;

	private final ConfigSection config = new ConfigSection();
	private final ConfigSection settings = new ConfigSection();
	private final NetRoute netRoute = new NetRoute();
	private volatile String configText = "";
	private volatile int flags = 0;

	public static ConfigManager getInstance() {
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					instance = new ConfigManager();
				}
			}
		}
		return instance;
	}

	protected ConfigManager() {
		// Defaults first, so saved server values land over them.
		config.load(defaults());
		// Without a context this reads nothing. The instance is made only once, so a manager built
		// before Global is ready keeps just the defaults.
		loadSaved();
	}

	/** The values used until the server sends its own (times in milliseconds). */
	static Map<String, Object> defaults() {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("ConnectTimeout", 20000L);
		m.put("HandshakeTimeout", 20000L);
		m.put("RequestTimeout", 60000L);
		m.put("TimeoutRetryThreshold", 3L);
		m.put("EnableSessionId", 0L);
		m.put("WakeLockOnRecvLife", 1000L);
		m.put("HeartbeatInterval", 180000L);
		m.put("BackgroundHeartbeatInterval", 600000L);
		m.put("SessionRetryInterval", 30000L);
		return m;
	}

	public ConfigSection getConfig() {
		return config;
	}

	public ConfigSection getSettings() {
		return settings;
	}

	/**
	 * Where logs are reported (a URL): the setting "ReportLogServer", else the system property
	 * "wns.log.server"; null when neither is set.
	 */
	public String getReportLogServer() {
		return settings.getString("ReportLogServer", System.getProperty("wns.log.server"));
	}

	public NetRoute getNetRoute() {
		return netRoute;
	}

	public String getConfigText() {
		return configText;
	}

	public int getFlags() {
		return flags;
	}

	/** Takes the config a heartbeat reply brought, and keeps it. A null map changes nothing. */
	public void updateConfig(Map<String, String> data, String version, int configFlags) {
		if (data == null) {
			return;
		}
		Logger.info(TAG, "updateConfig version = " + version + ", flags = " + configFlags + ", items = " + data.size());
		config.load(data);
		// A null version becomes "".
		configText = version == null ? "" : version;
		flags = configFlags;
		// Saved after the fields are set, so the kept version and flags are the new ones.
		save(data);
	}

	private SharedPreferences prefs() {
		Context context = Global.getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private void loadSaved() {
		SharedPreferences sp = prefs();
		if (sp == null) {
			return;
		}
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			// Only prefixed keys are items; the version and flags are read below.
			if (e.getKey().startsWith(KEY_PREFIX) && e.getValue() != null) {
				// "config.item.HeartbeatInterval" becomes "HeartbeatInterval".
				config.put(e.getKey().substring(KEY_PREFIX.length()), e.getValue());
			}
		}
		configText = sp.getString(KEY_VERSION, "");
		flags = sp.getInt(KEY_FLAGS, 0);
	}

	private void save(Map<String, String> data) {
		SharedPreferences sp = prefs();
		if (sp == null) {
			return;
		}
		SharedPreferences.Editor ed = sp.edit();
		for (Map.Entry<String, String> e : data.entrySet()) {
			// Items are only added or overwritten here; one dropped from a newer config stays
			// saved.
			if (e.getKey() != null && e.getValue() != null) {
				ed.putString(KEY_PREFIX + e.getKey(), e.getValue());
			}
		}
		// apply returns before the write reaches disk.
		ed.putString(KEY_VERSION, configText).putInt(KEY_FLAGS, flags).apply();
	}
}
