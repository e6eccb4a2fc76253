/*
 * Runs the About screen's update check three times in one test. With the setting from the class
 * hook, the app answers with a toast. With 9.9.9 it offers that version in a dialog, and the
 * install tap first lands on a result screen that reports no storage card. Once storage is
 * switched on, the same tap downloads the package and passes it to a view intent for the package
 * installer type. The same About instance is reused throughout, so each step depends on the state
 * the one before left.
 */
package com.quabevia.mobile.activity;

import static com.quabevia.mobile.activity.AccountJobsTest.accountTab;
import static com.quabevia.mobile.activity.AccountJobsTest.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The About screen's update check: no new version says so; a new one is offered and
 * installed.
 */
public class AboutUpdateTest extends AppHost {

	/**
	 * Runs once before the class's only test, so the first update check sees this value until the
	 * test raises it to 9.9.9.
	 */
	@BeforeClass
	public static void noUpdate() {
		api.setting("update.version", "");
	}

	@Test
	public void noUpdateSaysSoThenANewVersionIsOfferedDownloadedAndOpened() throws Exception {
		Activity main = accountTab(AppHost.PHONE, "10001", "123456");
		main.findViewById(R.id.iv_about).performClick();
		Activity about = AppHost.next(main);
		about.findViewById(R.id.tv_uprage).performClick();
		// The answer comes back asynchronously, so the latest toast is polled rather than read
		// once.
		AppHost.waitFor("the answer", () -> "已是最新版本".equals(lastToast()));

		AppHost.api.setting("update.version", "9.9.9");
		about.findViewById(R.id.tv_uprage).performClick();
		AppHost.waitFor("the offer", () -> ShadowDialog.getLatestDialog().isShowing()
				&& AppHost.describe(about).contains("新版本：9.9.9"));
		// no SD card: the download cannot start, the result screen says so
		AppHost.tap(about, "安装");
		Activity result = AppHost.next(about);
		assertTrue(result instanceof DownloadedActivity);
		assertTrue(AppHost.describe(result).contains("没有找到存储卡"));
		AppHost.tap(result, "确定");
		// Confirming on the result screen finishes it and returns to the same About instance,
		// which the next check reuses.
		assertTrue(result.isFinishing());
		assertTrue(AppHost.back(result) == about);

		// With storage available, the second install tap leads to a result screen that is already
		// finishing while the download goes on.
		AppHost.storage(true);
		about.findViewById(R.id.tv_uprage).performClick();
		AppHost.tap(about, "安装");
		result = AppHost.next(about);
		assertTrue(result.isFinishing());
		Application app = RuntimeEnvironment.getApplication();
		// Each poll advances 100 ms of time so that the download and the code that opens the file
		// can make progress until an activity start is queued.
		AppHost.waitFor("the downloaded file opened", () -> {
			AppHost.passTime(100);
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		// getNextStartedActivity takes off the queue the intent that peekNextStartedActivity only
		// looked at.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		File apk = new File(open.getData().getPath());
		assertEquals("deyxsimple.apk", apk.getName());
		// The file is opened as a zip and its manifest is searched for versionName 9.9.9, which
		// shows it is the offered package and not just a file with the expected name.
		try (ZipFile zip = new ZipFile(apk)) {
			assertTrue(new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), "UTF-8")
					.contains("versionName=\"9.9.9\""));
		}
	}
}
