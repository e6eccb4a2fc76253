/*
 * Shows CustomDialog on a fully started Activity and presses its buttons, recording the index each
 * press reports. A cancel button sits leftmost and reports 0, while the others report their
 * position counting from 1. With two buttons plus cancel the row is cancel, one, two, so "two"
 * reports 2; without cancel the first button still reports 1. buttons() keeps only the TextViews
 * of the row, so a list index equals the button's position.
 */
package com.quabevia.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The buttons report cancel as 0 and the others from 1, and close the dialog. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	/**
	 * setup() drives the activity to resumed, which gives the dialog a window to show in.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Integer> pressed = new ArrayList<Integer>();

	private CustomDialog dialog() {
		CustomDialog dialog = new CustomDialog(activity);
		dialog.setOnButtonClickListener(new CustomDialog.DialogClickListener() {
			@Override
			public void onClick(CustomDialog d, int index) {
				pressed.add(index);
			}
		});
		return dialog;
	}

	/** The row's buttons, left to right, without the lines between them. */
	static List<TextView> buttons(CustomDialog dialog) {
		// Child 1 of dialog_bottom holds the buttons; other views between them are dropped by the
		// instanceof check below.
		LinearLayout row = (LinearLayout) ((LinearLayout) dialog.findViewById(R.id.dialog_bottom)).getChildAt(1);
		List<TextView> list = new ArrayList<TextView>();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof TextView) {
				list.add((TextView) row.getChildAt(i));
			}
		}
		return list;
	}

	@Test
	public void cancelIsZeroAndTheButtonsCountFromOne() {
		CustomDialog dialog = dialog();
		dialog.setButtons(new String[] { "one", "two" });
		dialog.setCancelButton(R.string.com_cancel);
		dialog.show();
		List<TextView> buttons = buttons(dialog);
		assertEquals("取消", buttons.get(0).getText().toString());
		assertEquals("two", buttons.get(2).getText().toString());
		buttons.get(2).performClick();
		// Runs whatever the click posted to the main looper before the closed state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[2]", pressed.toString());
		assertFalse(dialog.isShowing());
		// Pressing cancel after the dialog has closed still reaches the listener.
		buttons.get(0).performClick();
		assertEquals("[2, 0]", pressed.toString());
	}

	@Test
	public void withoutCancelTheFirstButtonIsStillOne() {
		CustomDialog dialog = dialog();
		dialog.setTitle(R.string.wxts);
		dialog.setButtonRes(new int[] { R.string.com_ok });
		dialog.show();
		assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// No message was set, so its view stays hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_msg).getVisibility());
		buttons(dialog).get(0).performClick();
		assertEquals("[1]", pressed.toString());
	}

	@Test
	public void contentLayoutIsFoundAndNoButtonsHideTheRow() {
		CustomDialog dialog = dialog();
		dialog.setContentLayout(R.layout.widget_callphone);
		dialog.show();
		assertNotNull(dialog.findViewById(R.id.tv_callname));
		// With a content layout and no buttons the whole bottom area is hidden, yet the dialog
		// still shows.
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_bottom).getVisibility());
		assertTrue(dialog.isShowing());
	}
}
