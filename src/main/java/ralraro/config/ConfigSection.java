package ralraro.config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置项: named values, numbers or text. getLong reads a number or a text holding one; a missing
 * or unreadable value gives the default (0 without one).
 */
public class ConfigSection {

	/**
	 * A ConcurrentHashMap cannot hold a null key or value, which is why load skips nulls and put
	 * removes the key instead of storing one.
	 */
	private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

	public ConfigSection() {
	}

	/** Puts every entry with a key and a value; null keys and values are skipped. */
	public void load(Map<?, ?> map) {
		if (map == null) {
			return;
		}
		for (Map.Entry<?, ?> e : map.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				values.put(String.valueOf(e.getKey()), e.getValue());
			}
		}
	}

	public void put(String key, Object value) {
		if (key == null) {
			return;
		}
		// A null value clears the key, so has(key) is false afterwards.
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public boolean has(String key) {
		return key != null && values.containsKey(key);
	}

	public Object get(String key, Object defaultValue) {
		Object v = key == null ? null : values.get(key);
		return v == null ? defaultValue : v;
	}

	public String getString(String key, String defaultValue) {
		Object v = get(key, null);
		return v == null ? defaultValue : String.valueOf(v);
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public long getLong(String key, long defaultValue) {
		Object v = get(key, null);
		// Numbers are cut by longValue: 2.9 gives 2.
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v != null) {
			try {
				// Text is trimmed first: " 42 " gives 42, while "1.5" or "abc" falls back to the
				// default.
				return Long.parseLong(String.valueOf(v).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public Map<String, Object> toMap() {
		// Returns a copy, so changes to it do not reach the section.
		return new HashMap<String, Object>(values);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
