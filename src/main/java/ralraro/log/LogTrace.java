package ralraro.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ralraro.trace.FileTracer;
import ralraro.trace.LogFileCollector;

import com.tencent.base.Global;
import com.tencent.base.util.FileUtils;
import com.tencent.wns.client.inte.WnsService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the client's two log facades (Logger in the service, WnsClientLog in the app). A line
 * at or above the set level goes to the app's GlobalListener when it has one, else to logcat,
 * and to this side's log files. Levels: 1 verbose, 2 debug, 4 info, 8 warn, 16 error. The level
 * and the file switch live in the preferences file "wns_log" and are reloaded when they change.
 */
public abstract class LogTrace implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** The log file sets of the two sides. */
	public static final String CLIENT_CONFIG = "client";
	public static final String SERVICE_CONFIG = "service";

	public static final String PREFS_NAME = "wns_log";
	public static final String KEY_LEVEL = "log.level";
	public static final String KEY_FILE_ENABLED = "log.file";

	/**
	 * Null until setInstance is called; until then autoTrace uses the service's Logger.
	 */
	private static volatile LogTrace instance = null;
	/** Both sides' facades in this process (a report takes the lines of each). */
	private static final List<LogTrace> facades = new CopyOnWriteArrayList<LogTrace>();

	protected FileTracer fileTracer = null;
	/**
	 * Until the preferences are loaded the level is 1, so every line passes and the files are
	 * written.
	 */
	private volatile int level = 1;
	private volatile boolean fileEnabled = true;

	protected LogTrace() {
		// Every facade made is kept for the life of the process and never removed; each is flushed
		// before a report.
		facades.add(this);
	}

	public static void setInstance(LogTrace trace) {
		instance = trace;
	}

	/** Traces through the registered facade, or the service's Logger when none is. */
	public static void autoTrace(int level, String tag, String msg, Throwable tr) {
		// Read once, so a setInstance(null) between the check and the call cannot leave trace
		// null.
		LogTrace trace = instance;
		if (trace == null) {
			trace = Logger.getInstance();
		}
		trace.trace(level, tag, msg, tr);
	}

	public void trace(int level, String tag, String msg, Throwable tr) {
		// A line below the level is dropped from every output, the files included.
		if (level < this.level) {
			return;
		}
		WnsService.GlobalListener listener = Global.getGlobalListener();
		if (listener != null) {
			listener.onPrintLog(level, tag, msg, tr);
		} else {
			Log.println(priority(level), tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
		}
		// Local copy, so the field can change between the check and the call without a null.
		FileTracer tracer = fileTracer;
		if (fileEnabled && tracer != null) {
			tracer.trace(level, Thread.currentThread().getName(), System.currentTimeMillis(), tag, msg, tr);
		}
	}

	public void flush() {
		FileTracer tracer = fileTracer;
		if (tracer != null) {
			tracer.flush();
		}
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Reloads the level and the file switch. Called with nulls to load them the first time, which
	 * also starts listening for changes; does nothing before Global has a context.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (prefs == null) {
			Context context = Global.getContext();
			if (context == null) {
				return;
			}
			prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		level = prefs.getInt(KEY_LEVEL, 1);
		fileEnabled = prefs.getBoolean(KEY_FILE_ENABLED, true);
	}

	private static int priority(int level) {
		// Levels between the named ones take the band below: 12 prints as WARN, 3 as DEBUG.
		if (level >= 16) {
			return Log.ERROR;
		} else if (level >= 8) {
			return Log.WARN;
		} else if (level >= 4) {
			return Log.INFO;
		} else if (level >= 2) {
			return Log.DEBUG;
		}
		return Log.VERBOSE;
	}

	/**
	 * Zips both sides' log files of the span ending at endTime into the cache folder. Null when
	 * there is no context or no file in the span.
	 */
	public static File prepareReportLogFileByTime(long endTime, long span) {
		Context context = Global.getContext();
		if (context == null) {
			return null;
		}
		for (LogTrace trace : facades) {
			// Flushed first so that lines still buffered reach the files being collected.
			trace.flush();
		}
		// E.g. endTime 10,000,000 and span 3,600,000 collect the files from 6,400,000 on.
		long startTime = endTime - span;
		File[] service = new LogFileCollector(SERVICE_CONFIG).files(startTime, endTime);
		File[] client = new LogFileCollector(CLIENT_CONFIG).files(startTime, endTime);
		if (service.length + client.length == 0) {
			return null;
		}
		File[] all = new File[service.length + client.length];
		System.arraycopy(service, 0, all, 0, service.length);
		System.arraycopy(client, 0, all, service.length, client.length);
		// Two reports with the same endTime write to the same file name.
		File zip = new File(context.getCacheDir(), "wns_report_" + endTime + ".zip");
		return FileUtils.pack(all, zip) ? zip : null;
	}

	public static String printTimeStr(long time) {
		// A new format on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
	}
}
