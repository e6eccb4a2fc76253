package ralraro.trace;

import android.content.Context;

import ralraro.log.LogTrace;

import com.tencent.base.Global;
import com.tencent.base.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes one side's log lines to a file a day (files/wns_logs/&lt;config&gt;/yyyyMMdd.log). Lines
 * are buffered and written when the buffer grows past 4 KiB or on flush. Without a context
 * nothing is written.
 */
public class FileTracer {

	private static final int BUFFER_LIMIT = 4096;

	private final String config;
	private final StringBuilder buffer = new StringBuilder();

	public FileTracer(String config) {
		this.config = config;
	}

	public String getConfig() {
		return config;
	}

	/** The folder of a side's log files; null without a context. */
	public static File logDir(String config) {
		Context context = Global.getContext();
		return context == null ? null : new File(context.getFilesDir(), "wns_logs/" + config);
	}

	/** The day a log file holds, as its name gives it ("20240131"). */
	public static String dayName(long time) {
		// Creates a new formatter per call, as SimpleDateFormat is not thread-safe. The default
		// time zone decides the day, and the fixed width keeps names in day order as strings.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
	}

	public void trace(int level, String thread, long time, String tag, String msg, Throwable tr) {
		StringBuilder line = new StringBuilder();
		line.append(LogTrace.printTimeStr(time)).append(' ').append(levelChar(level)).append(" [")
				.append(thread).append("] ").append(tag).append(": ").append(msg).append('\n');
		if (tr != null) {
			StringWriter sw = new StringWriter();
			tr.printStackTrace(new PrintWriter(sw));
			line.append(sw);
		}
		boolean full;
		synchronized (buffer) {
			buffer.append(line);
			// The check follows the append, so the buffer can pass the limit by one line. flush
			// runs outside the lock.
			full = buffer.length() > BUFFER_LIMIT;
		}
		if (full) {
			flush();
		}
	}

	/** Appends the buffered lines to today's file. */
	public void flush() {
		String text;
		synchronized (buffer) {
			if (buffer.length() == 0) {
				return;
			}
			text = buffer.toString();
			// Emptied before writing, so if the folder or the write fails, these lines are
			// dropped.
			buffer.setLength(0);
		}
		File dir = logDir(config);
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			return;
		}
		OutputStream out = null;
		try {
			// The day is taken at flush time, so lines buffered before midnight land in the next
			// day's file, opened to append.
			out = new FileOutputStream(new File(dir, dayName(System.currentTimeMillis()) + ".log"), true);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			// the lines are lost; logging must not fail its caller
		} finally {
			IoUtils.closeQuietly(out);
		}
	}

	/**
	 * 16 and up gives E, 8 W, 4 I, 2 D, and anything lower V. Level 12 gives 'W'.
	 */
	private static char levelChar(int level) {
		if (level >= 16) {
			return 'E';
		} else if (level >= 8) {
			return 'W';
		} else if (level >= 4) {
			return 'I';
		} else if (level >= 2) {
			return 'D';
		}
		return 'V';
	}
}
