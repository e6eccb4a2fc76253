package stubserver.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the app's HTTP API backend (part of the local replacement server): its settings and
 * seed data, read from api-server.properties beside this file (or the file named by the system
 * property deyx.api.settings), plus the keys shared with the app's native stand-in.
 */
public final class ApiSettings {
	static final String DEFAULT_FILE = "stubs/server/stubserver/api/api-server.properties";

	private final Properties props;

	ApiSettings(Properties props) {
		this.props = props;
	}

	/** Reads the settings file: deyx.api.settings, else the file beside this class, else the class path. */
	public static ApiSettings load() throws IOException {
		Properties p = new Properties();
		String path = System.getProperty("deyx.api.settings", DEFAULT_FILE);
		File file = new File(path);
		if (file.isFile()) {
			try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				p.load(r);
			}
		} else {
			try (InputStream in = ApiSettings.class.getResourceAsStream("api-server.properties")) {
				if (in == null) {
					throw new IOException("API server settings not found: " + file.getAbsolutePath());
				}
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		return new ApiSettings(p);
	}

	/** The sign key the app gets from its native stand-in: deyx.sign.key, DEYX_SIGN_KEY, or the default. */
	public static String signKey() {
		return shared("deyx.sign.key", "DEYX_SIGN_KEY", "local-sign-key");
	}

	static String shared(String property, String env, String def) {
		String v = System.getProperty(property);
		if (v == null || v.isEmpty()) {
			v = System.getenv(env);
		}
		return v == null || v.isEmpty() ? def : v;
	}

	public String get(String key, String def) {
		String v = props.getProperty(key);
		return v == null ? def : v.trim();
	}

	void set(String key, String value) {
		props.setProperty(key, value);
	}

	int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Every "prefix.<name>" entry, sorted by name (numbers in numeric order), value split at "|". */
	Map<String, String[]> list(String prefix) {
		Map<String, String[]> out = new TreeMap<>((a, b) -> {
			boolean na = a.matches("\\d+"), nb = b.matches("\\d+");
			return na && nb ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
		});
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith(prefix + ".")) {
				out.put(key.substring(prefix.length() + 1), fields(props.getProperty(key)));
			}
		}
		return out;
	}

	static String[] fields(String value) {
		String[] f = value.trim().split("\\|", -1);
		for (int i = 0; i < f.length; i++) {
			f[i] = f[i].trim();
		}
		return f;
	}

	static String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	static List<String> csv(String value) {
		List<String> out = new ArrayList<>();
		if (value == null || value.isEmpty()) {
			return Collections.emptyList();
		}
		for (String s : value.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}
}
