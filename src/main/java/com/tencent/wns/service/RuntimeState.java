package com.tencent.wns.service;

/**
 * 运行状态 of the app the service works for: in the foreground, in the background, or saving
 * power. The service sets it from what the app tells (the "idle.timespan" property).
 */
public final class RuntimeState {

	public enum Mode {
		Foreground, Background, PowerSaving
	}

	/**
	 * Volatile, so a mode set on a binder thread is seen by every reader without a lock.
	 */
	private static volatile Mode mode = Mode.Foreground;

	private RuntimeState() {
	}

	public static Mode getMode() {
		return mode;
	}

	public static void setMode(Mode m) {
		// Null falls back to Foreground, so getMode never returns null.
		mode = m == null ? Mode.Foreground : m;
	}

	/** In the foreground. */
	public static boolean isActive() {
		return mode == Mode.Foreground;
	}
}
