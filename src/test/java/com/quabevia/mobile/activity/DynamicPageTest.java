package com.quabevia.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.DiscoverPojo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Test;

/**
 * A dynamic page from the app's start: the discover tab's row of type loadjar (the API server
 * stand-in's discover.3) fetches the page's package into the app's outdex folder and opens
 * DynamicActivity on it. The host (Robolectric) cannot load dex code, so the page's class is not
 * found there and the screen closes, as the code handles a missing class.
 */
public class DynamicPageTest extends AppHost {

	@Test
	public void aLoadjarRowFetchesItsPageOpensTheDynamicScreenWhichTheHostCannotLoadAndUsesTheFetchedPageAgain() throws Exception {
		Activity main = logIn(PHONE, "10001", "123456");
		// the discover tab lists what ads_conf has stored when it shows
		waitFor("ads_conf", () -> !OtherPrefs.getDiscovery(main).isEmpty());
		main.findViewById(R.id.tv_find).performClick();
		passTime(300);
		ListView list = (ListView) main.findViewById(R.id.lv_find);
		// The stub's discover list has six rows.
		waitFor("discover rows", () -> list.getCount() == 6);
		// Row 4 is the loadjar row, as the next assertion checks.
		int row = 4;
		DiscoverPojo page = (DiscoverPojo) list.getItemAtPosition(row);
		assertEquals("loadjar", page.type);
		File file = new File(main.getDir("outdex", Context.MODE_PRIVATE), "sign");
		// Absent before the tap, so a file found later was fetched by it.
		assertFalse(file.exists());

		// fetched in the background, kept read-only, then the dynamic screen opens it by name
		click(list, row);
		// Only peeks, so next(main) below still gets the started screen.
		waitFor("dynamic page", () -> shadowOf(main).peekNextStartedActivity() != null);
		// The stored package must match a fresh download from the row's URL byte for byte.
		try (InputStream served = new URL(page.url).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		// Stored without owner write permission.
		assertFalse(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OWNER_WRITE));
		// The download's .tmp file must not remain once the page is in place.
		assertFalse(new File(file.getPath() + ".tmp").exists());
		Activity dynamic = next(main);
		assertTrue(dynamic instanceof DynamicActivity);
		assertEquals("sign", dynamic.getIntent().getStringExtra("dexname"));
		// the host cannot load dex: com.quabevia.mobile.dynamic.DynamicImpl is not found, the screen closes
		assertTrue(dynamic.isFinishing());
		back(dynamic);

		// tapped again: the fetched page is opened at once, not fetched again
		long fetched = file.lastModified();
		click(list, row);
		// No wait here: with the package present, the screen starts within the click.
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("sign", again.getStringExtra("dexname"));
		assertEquals(fetched, file.lastModified());
	}

	private static void click(ListView list, int position) {
		// Scrolls the row into view. The child index is relative to the first visible row, because
		// only laid-out rows are children.
		list.setSelection(position);
		passTime(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}
}
