package ralraro.trace;

import com.tencent.base.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Gathers one side's log files (those FileTracer wrote for the same config).
 */
public class LogFileCollector {

	private final String config;

	public LogFileCollector(String config) {
		this.config = config;
	}

	/** The log files of the days from startTime to endTime, oldest first. */
	public File[] files(long startTime, long endTime) {
		File dir = FileTracer.logDir(config);
		// listFiles gives null for a missing or unreadable folder, and both cases give an empty
		// result.
		File[] all = dir == null ? null : dir.listFiles();
		if (all == null) {
			return new File[0];
		}
		// yyyyMMdd is fixed width, so names compare as their days do. Both ends are included.
		String first = FileTracer.dayName(startTime) + ".log";
		String last = FileTracer.dayName(endTime) + ".log";
		ArrayList<File> picked = new ArrayList<File>();
		for (File file : all) {
			String name = file.getName();
			if (name.endsWith(".log") && name.compareTo(first) >= 0 && name.compareTo(last) <= 0) {
				picked.add(file);
			}
		}
		File[] out = picked.toArray(new File[0]);
		// All files are in one folder, so path order is day order.
		Arrays.sort(out);
		return out;
	}

	/**
	 * Joins the log files, all of them or only today's, into "&lt;config&gt;_&lt;uin&gt;.log" in
	 * cacheDir. Null when there is none or it cannot be written.
	 */
	public File collect(long uin, File cacheDir, boolean todayOnly) {
		long now = System.currentTimeMillis();
		// A start of 0 takes every file up to today.
		File[] files = files(todayOnly ? now : 0L, now);
		if (files.length == 0 || cacheDir == null) {
			return null;
		}
		// Overwrites an earlier collect for the same config and uin.
		File out = new File(cacheDir, config + "_" + uin + ".log");
		OutputStream os = null;
		try {
			// The result is ignored, so a folder that cannot be made fails the open below.
			cacheDir.mkdirs();
			os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			for (File file : files) {
				InputStream in = new FileInputStream(file);
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				} finally {
					IoUtils.closeQuietly(in);
				}
			}
			return out;
		} catch (IOException e) {
			return null;
		} finally {
			IoUtils.closeQuietly(os);
		}
	}
}
