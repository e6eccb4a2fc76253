package com.tencent.wns.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The short-command map: long command names ("wnscloud.heartbeat") and the short "$"-names the
 * server gave for them. Requests go out under the short name only while the map holds names and
 * the server takes short commands.
 */
public class i {

	private static final i instance = new i();

	private final Map<String, String> shortNames = new HashMap<String, String>();

	public static i a() {
		return instance;
	}

	/** Whether requests should use the short names. */
	public synchronized boolean b() {
		// Both conditions must hold: an empty map or a server without short commands keeps the
		// long names.
		return !shortNames.isEmpty() && ServerCapability.getInstance().isShortCommandSupported();
	}

	/** The short name of a command, or the command itself when it has none. */
	public synchronized String a(String command) {
		// A null command comes back as null.
		String shortName = command == null ? null : shortNames.get(command);
		return shortName == null ? command : shortName;
	}

	/** Replaces the map with the names the server sent (long name to short name). */
	public synchronized void a(Map<String, String> names) {
		// Cleared first, so a null map empties it and old names never mix with new ones.
		shortNames.clear();
		if (names != null) {
			shortNames.putAll(names);
		}
	}
}
