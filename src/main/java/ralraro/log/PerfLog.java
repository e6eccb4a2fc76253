package ralraro.log;

/**
 * Timing notes ("... cost=12"), traced at info level under the tag "PerfLog".
 */
public final class PerfLog {

	private PerfLog() {
	}

	public static void record(String message) {
		// 4 is info, so the note is dropped when the level is set above info.
		LogTrace.autoTrace(4, "PerfLog", message, null);
	}
}
