package com.quabevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout that res/ defines inflates, with the app's theme, under the number R gives it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

	/**
	 * Layouts holding views whose classes are not in the build yet (the class each waits for is
	 * named). They are still tried; remove a name once its classes are in and it inflates.
	 */
	static final List<String> WAITING = Arrays.<String>asList();

	@Test
	public void everyDefinedLayoutInflates() throws Exception {
		// Theme attributes in the layouts resolve against R.style.AppTheme, as they do in the
		// app's screens, not against the bare application context.
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		Resources res = context.getResources();
		LayoutInflater inflater = LayoutInflater.from(context);
		List<String> failed = new ArrayList<String>();
		int inflated = 0;
		// R.layout's fields are static ints, so getInt(null) reads each one's id without an
		// instance.
		for (Field field : R.layout.class.getFields()) {
			int id = field.getInt(null);
			String name = field.getName();
			try {
				// Layouts that R names but res/ does not define are skipped.
				assertEquals(name, res.getResourceEntryName(id));
			} catch (Resources.NotFoundException notDefined) {
				// Such a name counts neither as a failure nor toward the inflated total.
				continue;
			}
			try {
				// The parent supplies layout params for the root's layout_* attributes;
				// attachToRoot false leaves it unused, so every layout is inflated on its own.
				inflater.inflate(id, new FrameLayout(context), false);
				inflated++;
				if (WAITING.contains(name)) {
					System.out.println("LayoutsInflateTest: " + name + " inflates now; remove it from WAITING");
				}
			} catch (RuntimeException e) {
				if (!WAITING.contains(name)) {
					failed.add(name + ": " + e);
				}
			}
		}
		// Every failing layout is listed at once as "name: exception".
		assertTrue("layouts that do not inflate: " + failed, failed.isEmpty());
		// A floor against layouts that are skipped without notice; each WAITING entry lowers it by
		// one.
		assertTrue("only " + inflated + " layouts inflated", inflated >= 52 - WAITING.size());
	}
}
