package com.quabevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.activity.MainTabActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Crash reports from the app's start: an uncaught exception goes to the start's CrashHandler,
 * which reports it to analytics and writes crash-yyyy-MM-dd-HH-mm-ss.log into the crash folder;
 * the next start (CrashReporter) posts the files newer than the last report to bug_report, and
 * removes the files already reported.
 */
public class CrashReportTest extends AppHost {

	private static File[] crashFiles() {
		File[] files = AppConfigure.getDir("crash").listFiles();
		// listFiles gives null for a missing or unreadable folder; an empty array lets callers
		// rely on length.
		return files == null ? new File[0] : files;
	}

	@Test
	public void anUncaughtExceptionWritesTheCrashFileWhichTheNextStartSendsToBugReportAndThenRemoves() throws Exception {
		assertTrue(logIn(PHONE, "10001", "123456") instanceof MainTabActivity);
		// The folder must start empty so that the single file checked below belongs to this
		// exception.
		assertEquals(0, crashFiles().length);
		// The report count so far; the new report is expected at index before.
		int before = api.bugReports().size();

		// a thread of the app's process dies of an exception nothing catches
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("ad image decode failed");
		}, "worker");
		worker.start();
		// join returns only after the uncaught exception has gone through the thread's handler, so
		// the file exists by the next line.
		worker.join();
		File[] files = crashFiles();
		assertEquals(1, files.length);
		// The name holds the year, then month, day, hour, minute and second as two digits each.
		assertTrue(files[0].getName(), files[0].getName().matches("crash-\\d{4}(-\\d\\d){5}\\.log"));
		String crash = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(crash, crash.contains("thread=worker"));
		assertTrue(crash, crash.contains("java.lang.IllegalStateException: ad image decode failed"));
		assertTrue(MobclickAgent.EVENTS.contains("error java.lang.IllegalStateException: ad image decode failed"));

		// the process ends; at the next start the crash file goes to bug_report
		settle(4000);
		restart();
		waitFor("bug report", () -> api.bugReports().size() > before);
		assertEquals(crash.trim(), api.bugReports().get(before));

		// once reported it is removed at the start after, and not sent again
		settle(4000);
		restart();
		waitFor("crash file removed", () -> crashFiles().length == 0);
		settle(500);
		// Exactly one new report: the second start removed the file without sending it again.
		assertEquals(before + 1, api.bugReports().size());
	}
}
