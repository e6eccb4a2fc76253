/*
 * Builds a real activity holding a SwipeMenuListView with three rows, each with one 100-pixel menu
 * item. The test records menu-item clicks and row clicks as strings in the order they arrive. The
 * helpers synthesize MotionEvents, dispatch them to the list, and then idle the main looper so
 * that scrolling and spring-back finish before offsets are read.
 */
package com.quabevia.swipelistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Swiping a row opens its menu; its item reaches the listener; a touch elsewhere closes it. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	private SwipeMenuListView list;
	/**
	 * Entries look like "menu 1 0" (position, index) or "row 2"; the tests compare the whole
	 * list's toString, so order and count both matter.
	 */
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
				item.setWidth(100);
				item.setTitle("delete");
				menu.addMenuItem(item);
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicks.add("menu " + position + " " + index);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				clicks.add("row " + position);
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		// Running the looper lets layout happen, so the rows exist as children and the list has a
		// width.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		list.dispatchTouchEvent(ev);
		// Returns the event to MotionEvent's pool once dispatch is done.
		ev.recycle();
	}

	private void settle() {
		// Advances the paused looper clock by one second so that open, close and spring-back
		// animations complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private SwipeMenuLayout row(int i) {
		return (SwipeMenuLayout) list.getChildAt(i);
	}

	/**
	 * Touches the row at its vertical centre and moves in 10-pixel steps, with both ends included.
	 * For example, going from w-20 to w-150 sends 14 moves (w-20, w-30, …, w-150) before the up
	 * event at w-150.
	 */
	private void swipe(int i, float from, float to) {
		float y = row(i).getTop() + row(i).getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, from, y);
		float step = from > to ? -10 : 10;
		for (float x = from; step < 0 ? x >= to : x <= to; x += step) {
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, to, y);
		settle();
	}

	/**
	 * A down and an up at one point, with no move between them, so it reads as a tap rather than a
	 * swipe.
	 */
	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		settle();
	}

	@Test
	public void swipedRowOpensAndItsItemReachesTheListener() {
		int w = list.getWidth();
		// The width must be well over 150 so that w-150 stays inside the list.
		assertTrue(w > 200);
		// A 130-pixel drag to the left opens the 100-pixel menu fully, so the offset is 100.
		swipe(1, w - 20, w - 150);
		assertEquals(100f, row(1).getOffset(), 0.01f);
		assertTrue(clicks.isEmpty());

		// w-50 falls inside the rightmost 100 pixels where the menu sits. The click reports
		// position 1, index 0, and the row then closes.
		tap(w - 50, row(1).getTop() + row(1).getHeight() / 2f);
		assertEquals("[menu 1 0]", clicks.toString());
		assertEquals(0f, row(1).getOffset(), 0.01f);
	}

	@Test
	public void shortSwipeSpringsBackAndATouchElsewhereOnlyCloses() {
		int w = list.getWidth();
		// A 40-pixel drag is too short to open the menu, so the row springs back to 0.
		swipe(0, w - 20, w - 60);
		assertEquals(0f, row(0).getOffset(), 0.01f);

		swipe(0, w - 20, w - 150);
		// With row 0 open, a tap on row 2 only closes row 0 and reports no click.
		tap(20, row(2).getTop() + 5);
		assertEquals(0f, row(0).getOffset(), 0.01f);
		assertTrue(clicks.isEmpty());

		tap(20, row(2).getTop() + 5);
		assertEquals("[row 2]", clicks.toString());

		// an open row swiped back shut from its menu: the next tap is a tap again
		swipe(0, w - 20, w - 150);
		// The drag starts at w-90, inside the open menu, and runs right to w-10, which closes the
		// row.
		swipe(0, w - 90, w - 10);
		assertEquals(0f, row(0).getOffset(), 0.01f);
		tap(20, row(2).getTop() + 5);
		assertEquals("[row 2, row 2]", clicks.toString());
	}
}
