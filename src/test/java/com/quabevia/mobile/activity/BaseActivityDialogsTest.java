/*
 * Tests BaseActivity's network-error and update dialogs by finding the clickable TextViews in the
 * dialog window and clicking them. Each test then checks what the activity started and whether it
 * is finishing. setUp installs a signing certificate before building the activity, so the screen
 * can be driven. Started intents are read from Robolectric's record of startActivity calls.
 */
package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevia.mobile.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** BaseActivity's dialogs are CustomDialogs whose buttons reach the listeners at their indexes. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityDialogsTest {

	private BaseActivity activity;

	/**
	 * The host gives the app a signing certificate (any bytes); the signature check then shows its
	 * blocking dialog, and the screen behind it is driven.
	 */
	static void signed() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Replaces the package's signatures with one certificate of arbitrary bytes. This must run
		// before the activity is built, and CallWaitActivityTest calls it for the same reason.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
	}

	@Before
	public void setUp() {
		signed();
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	private static void texts(View v, List<TextView> out) {
		// The walk is depth-first, parent before children and children in index order, so buttons
		// come out in layout order. Any TextView with a click listener counts, including a Button,
		// since Button extends TextView.
		if (v instanceof TextView && v.hasOnClickListeners()) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The latest dialog's buttons, left to right. */
	private static List<TextView> buttons(CustomDialog dialog) {
		List<TextView> out = new ArrayList<TextView>();
		texts(dialog.getWindow().getDecorView(), out);
		return out;
	}

	private static CustomDialog latest() {
		// Throws ClassCastException if the latest dialog is not a CustomDialog.
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void networkErrorDialogOpensTheSettingsFromItsSecondButton() {
		activity.showNetworkErrorDialog(false);
		CustomDialog dialog = latest();
		List<TextView> buttons = buttons(dialog);
		assertEquals("取消", buttons.get(0).getText().toString());
		assertEquals("设置网络", buttons.get(1).getText().toString());

		buttons.get(1).performClick();
		assertFalse(dialog.isShowing());
		// The settings button dismisses the dialog and opens the system settings without finishing
		// the screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.isFinishing());

		activity.showNetworkErrorDialog(true);
		buttons(latest()).get(0).performClick();
		// With true, the first button starts nothing and finishes the activity instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateDialogInstallsFromTheButtonAfterCancel() {
		activity.showUpdateDialog("2.0", "", "not a link", "n");
		CustomDialog dialog = latest();
		List<TextView> buttons = buttons(dialog);
		assertEquals(2, buttons.size());
		buttons.get(0).performClick();
		// In the optional dialog the first of the two buttons starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Forced: no cancel button, and the install button still reports index 1.
		activity.showUpdateDialog("2.0", "", "not a link", "y");
		buttons = buttons(latest());
		assertEquals(1, buttons.size());
		assertEquals("安装", buttons.get(0).getText().toString());
		buttons.get(0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(DownloadedActivity.class.getName(), started.getComponent().getClassName());
		// getIntExtra defaults to 0, so this checks that a nonzero result extra was put on the
		// intent.
		assertTrue(started.getIntExtra("result", 0) != 0);
	}
}
