/*
 * Exercises the main tab screen after login: tab switching, skip links and the double-back exit,
 * the dial pad with tones, contact matching, area lookup and the call bar, the call log with swipe
 * delete and its detail screen, the contact list with letter bar, search and detail, and the
 * discover rows. Each test fills the host's contacts or call log before logging in. It then drives
 * views by clicks, synthetic touches and key events, advancing the clock with passTime and polling
 * with waitFor for work the app does later. Screens returned by logIn or opened are kept in
 * brought and closed in reverse by the @After method. Screens a click would start are mostly
 * checked as the shadow's next started intent, not launched.
 */
package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTabHost;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.protocol.pojo.DiscoverPojo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The main screen and its tabs, from the app's start (splash, login, main tabs) against the API
 * server stand-in, with the host's contacts and call log filled by each test.
 */
public class MainScreenJobsTest extends AppHost {

	/**
	 * Indexed by digit value, so press maps a character to KEYS[d - '0']: '7' gives index 7,
	 * ll_dial_7; a non-digit character would fall outside the array.
	 */
	private static final int[] KEYS = { R.id.ll_dial_0, R.id.ll_dial_1, R.id.ll_dial_2, R.id.ll_dial_3, R.id.ll_dial_4,
			R.id.ll_dial_5, R.id.ll_dial_6, R.id.ll_dial_7, R.id.ll_dial_8, R.id.ll_dial_9 };

	private final Application app = RuntimeEnvironment.getApplication();

	/** The screens a test brought up, closed after it as the user leaves them. */
	private final List<Activity> brought = new ArrayList<Activity>();

	@After
	public void leave() {
		// Reverse order closes a detail screen before the main screen beneath it.
		for (int i = brought.size() - 1; i >= 0; i--) {
			close(brought.get(i));
		}
	}

	private Activity logIn() throws Exception {
		// Every test uses the same account and requires the first screen after login to be the
		// main tabs.
		return opened(logIn(PHONE, "10001", "123456"), MainTabActivity.class);
	}

	private Activity opened(Activity screen, Class<? extends Activity> cls) {
		// Fails on a missing screen or the wrong class, and registers the screen for closing after
		// the test.
		assertNotNull(screen);
		brought.add(screen);
		assertEquals(cls, screen.getClass());
		return screen;
	}

	/** A call in the host's call log, minutesAgo before now. */
	private void hostCall(String number, int minutesAgo, int type) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		// The multiplication uses a long: 30 minutes gives 1,800,000 ms before now.
		v.put(Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
		// Every host call lasts 30 seconds, which the call log detail's duration line is checked
		// against.
		v.put(Calls.DURATION, 30);
		v.put(Calls.TYPE, type);
		app.getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	private int hostCalls(String number) {
		// Counts the host's call log rows for exactly this number, to prove that a delete in the
		// app reached the system call log.
		Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, null, Calls.NUMBER + "=?", new String[] { number }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void press(Activity main, String digits) {
		for (char d : digits.toCharArray()) {
			main.findViewById(KEYS[d - '0']).performClick();
		}
		// A single advance after all the keys lets the filtering and area lookup react to the
		// whole number.
		passTime(100);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of each row's view id in the list, top to bottom. */
	private static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Reads only laid-out child views, not the adapter, so rows scrolled off screen are
		// missing; tests bring rows into view first.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(text(list.getChildAt(i), id));
		}
		return out;
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
		// Each event is followed by 20 ms so the view's handlers and any posted work run before
		// the next event.
		passTime(20);
	}

	/** Swipes the list's row left past half its delete item, then taps the item at the row's end. */
	static void swipeOpenAndTapDelete(View list, View row) {
		// The row's vertical middle. With a width of 480 the finger goes down at 470, moves
		// through 460, 440 … 200, lifts at 192, then taps at 470, where the opened delete item
		// sits.
		float y = row.getTop() + row.getHeight() / 2f;
		float w = list.getWidth();
		touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
		for (float x = w - 20; x > w * 0.4f; x -= 20) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, w * 0.4f, y);
		touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
		touch(list, MotionEvent.ACTION_UP, w - 10, y);
	}

	private static void pressBack(Activity activity) {
		long now = SystemClock.uptimeMillis();
		// A matching down and up count as one back press for the main screen's exit logic.
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	private static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		// The class name relative to the app's package, for example ".activity.CallWaitActivity".
		return intent.getComponent().getShortClassName();
	}

	private static boolean shown(Activity a, int id) {
		// Null-checked because the id may not be in the current layout.
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	@Test
	public void mainScreenFetchesItsDataOnOpenSwitchesTabsFollowsSkipLinksAndLeavesOnBackTwice() throws Exception {
		Activity main = logIn();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);

		// conf, ads_conf, update and service_msg on open: the offered update's dialog, the new-notice mark
		waitFor("update dialog", () -> describe(main).contains("新版本：9.9.9"));
		// Opening the main screen fetches conf, which stores the goods, and ads_conf, which stores
		// the discover list.
		waitFor("conf", () -> !OtherPrefs.getGoods(main).isEmpty());
		waitFor("ads_conf", () -> !OtherPrefs.getDiscovery(main).isEmpty());
		assertTrue(shown(main, R.id.iv_more_new));
		assertTrue(shown(main, R.id.et_call_num));

		// the four tab buttons
		main.findViewById(R.id.tv_contact).performClick();
		passTime(300);
		// Tab indexes are dial 0, contacts 1, discover 2, account 3.
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(shown(main, R.id.lv_contact));
		main.findViewById(R.id.tv_find).performClick();
		passTime(300);
		assertEquals(2, tabs.getCurrentTab());
		waitFor("discover rows from ads_conf", () -> ((ListView) main.findViewById(R.id.lv_find)).getCount() > 2);
		main.findViewById(R.id.tv_account).performClick();
		passTime(300);
		assertEquals(3, tabs.getCurrentTab());
		waitFor("notice mark", () -> shown(main, R.id.iv_newnotice));
		main.findViewById(R.id.tv_dial).performClick();
		passTime(300);
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(shown(main, R.id.et_call_num));

		// deyxmobile://…data/skip?classname=… : a tab by its fragment, else the named screen
		newIntent(main, new Intent(Intent.ACTION_VIEW,
				Uri.parse("deyxmobile://com.quabevia.mobile/data/skip?classname=ContactFragment")));
		// A skip link naming a fragment switches tabs within this screen and selects that tab's
		// button.
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(main.findViewById(R.id.tv_contact).isSelected());
		newIntent(main, new Intent(Intent.ACTION_VIEW,
				Uri.parse("deyxmobile://com.quabevia.mobile/data/skip?classname=NoticeActivity")));
		// A skip link naming an activity starts that screen, and the current tab stays where it
		// was.
		assertEquals(".activity.NoticeActivity", screen(started(main)));
		assertEquals(1, tabs.getCurrentTab());

		// back: a toast; back again within the time: the app goes to the background
		pressBack(main);
		// The first back only shows the exit tip.
		assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(main).isTaskMovedToBack());
		// The 3 s wait lets the exit window lapse, so this press only warns again; the next, 1 s
		// later, falls inside it.
		passTime(3000);
		pressBack(main);
		assertFalse(shadowOf(main).isTaskMovedToBack());
		passTime(1000);
		pressBack(main);
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void dialPadTypesWithTonesListsMatchesShowsTheAreaAndCallsTheNumber() throws Exception {
		contacts.add("张三", "13912345678");
		hostCall("02088886666", 10, Calls.OUTGOING_TYPE);
		Activity main = logIn();
		ListView callLog = (ListView) main.findViewById(R.id.lv_calllog);
		// Waits until the host call's number has its area resolved.
		waitFor("number areas", () -> callLog.getChildCount() == 1 && "广东 广州".equals(text(callLog.getChildAt(0), R.id.tv_call_area)));
		// Cleared so only the pad's own tones are counted.
		ShadowToneGenerator.reset();

		// keys type the number, each with its tone; the matching contact is listed, its matched digits coloured
		press(main, "139");
		assertEquals("139", text(main, R.id.et_call_num));
		assertEquals("[1, 3, 9]", tones());
		ListView matches = (ListView) main.findViewById(R.id.lv_filter);
		assertTrue(matches.isShown());
		assertFalse(callLog.isShown());
		assertEquals("[张三]", rows(matches, R.id.tv_filter_name).toString());
		Spanned phone = (Spanned) ((TextView) matches.getChildAt(0).findViewById(R.id.tv_filter_phone)).getText();
		// The coloured span covers characters 0 to 3, the typed 139 at the start of the contact's
		// number.
		ForegroundColorSpan coloured = phone.getSpans(0, phone.length(), ForegroundColorSpan.class)[0];
		assertEquals(0, phone.getSpanStart(coloured));
		assertEquals(3, phone.getSpanEnd(coloured));
		assertEquals(main.getResources().getColor(R.color.blue), coloured.getForegroundColor());

		// a number no contact has: its area
		press(main, "10001234");
		// The eleven digits are grouped 3-4-4 as they are typed.
		assertEquals("139 1000 1234", text(main, R.id.et_call_num));
		assertEquals(0, matches.getCount());
		waitFor("area", () -> shown(main, R.id.tv_area_dial));
		assertEquals("北京 北京", text(main, R.id.tv_area_dial));

		// the call bar's button opens the call screen with the number
		PopupWindow callBar = shadowOf(app).getLatestPopupWindow();
		assertTrue(callBar.isShowing());
		callBar.getContentView().findViewById(R.id.iv_dialout).performClick();
		Intent call = started(main);
		assertEquals(".activity.CallWaitActivity", screen(call));
		// The call screen gets the digits without the grouping spaces.
		assertEquals("13910001234", call.getStringExtra("phone"));

		// delete takes the last digit, a long press clears all
		main.findViewById(R.id.ll_dial_del).performClick();
		passTime(100);
		assertEquals("139 1000 123", text(main, R.id.et_call_num));
		main.findViewById(R.id.ll_dial_del).performLongClick();
		passTime(100);
		assertEquals("", text(main, R.id.et_call_num));
		// With the number cleared the call log shows again in place of the matches.
		assertTrue(callLog.isShown());

		// the dial tab's button hides the pad, and shows it again
		main.findViewById(R.id.tv_dial).performClick();
		passTime(1000);
		assertFalse(shown(main, R.id.dialpad));
		main.findViewById(R.id.tv_dial).performClick();
		passTime(1000);
		assertTrue(shown(main, R.id.dialpad));
	}

	@Test
	public void dialPadWithoutANumberDoesNotCall() throws Exception {
		Activity main = logIn();
		// Two digits are too short to call: a toast and no started screen.
		press(main, "10");
		PopupWindow callBar = shadowOf(app).getLatestPopupWindow();
		callBar.getContentView().findViewById(R.id.iv_dialout).performClick();
		assertEquals(main.getString(R.string.short_num), ShadowToast.getTextOfLatestToast());
		assertNull(started(main));
		// cleared: the call bar goes away
		main.findViewById(R.id.ll_dial_del).performLongClick();
		passTime(100);
		// Clearing the number hides the call bar.
		assertFalse(callBar.isShowing());
		assertNull(started(main));
	}

	@Test
	public void callLogListsNewestFirstDeletesBySwipeAndOpensTheDetail() throws Exception {
		// Four calls for three numbers: the list groups by number, newest first. 13910001234
		// (latest 10 minutes ago, two calls, "(2)") comes first, then the 020 number at 20 minutes
		// and 13600001111 at 40.
		hostCall("13910001234", 30, Calls.INCOMING_TYPE);
		hostCall("02088886666", 20, Calls.OUTGOING_TYPE);
		hostCall("13910001234", 10, Calls.MISSED_TYPE);
		hostCall("13600001111", 40, Calls.MISSED_TYPE);
		Activity main = logIn();
		ListView list = (ListView) main.findViewById(R.id.lv_calllog);
		waitFor("number areas", () -> list.getChildCount() > 0 && "北京 北京".equals(text(list.getChildAt(0), R.id.tv_call_area)));
		// the pad hides when the list is touched, so every row shows
		touch(list, MotionEvent.ACTION_DOWN, 10, 10);
		touch(list, MotionEvent.ACTION_CANCEL, 10, 10);
		passTime(1000);
		assertEquals("[139 1000 1234, 020 88886666, 136 0000 1111]", rows(list, R.id.tv_call_name).toString());
		assertEquals("(2)", text(list.getChildAt(0), R.id.tv_call_count));

		// a new call in the host's call log comes first
		hostCall("13910009999", 0, Calls.INCOMING_TYPE);
		waitFor("new call listed", () -> "139 1000 9999".equals(text(list.getChildAt(0), R.id.tv_call_name)));

		// swipe the second row to the left and press its delete item
		swipeOpenAndTapDelete(list, list.getChildAt(1));
		waitFor("row deleted", () -> list.getChildCount() == 3);
		assertEquals("[139 1000 9999, 020 88886666, 136 0000 1111]", rows(list, R.id.tv_call_name).toString());
		assertEquals(0, hostCalls("13910001234"));

		// the detail of a number no contact has
		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity detail = opened(next(main), CalllogDetailActivity.class);
		// Without a contact the header shows the raw number and the phone line shows it grouped.
		assertEquals("13600001111", text(detail, R.id.tv_header_name));
		assertEquals("136 0000 1111", text(detail, R.id.tv_phone));
		ListView calls = (ListView) detail.findViewById(R.id.lv_calls);
		assertEquals(1, calls.getCount());
		assertEquals("30秒", text(calls.getChildAt(0), R.id.tv_record_duration));

		// call from there
		detail.findViewById(R.id.rl_call).performClick();
		Intent call = started(detail);
		assertEquals(".activity.CallWaitActivity", screen(call));
		assertEquals("13600001111", call.getStringExtra("phone"));

		// add to contacts: the host's contacts app gets the number; once it is saved the header shows the name
		detail.findViewById(R.id.iv_title_right).performClick();
		passTime(500);
		detail.findViewById(R.id.tv_add_contact).performClick();
		Intent insert = started(detail);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("13600001111", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// Saving the contact in the host makes the open detail screen show the name.
		contacts.add("王五", "13600001111");
		waitFor("contact name", () -> "王五".equals(text(detail, R.id.tv_header_name)));

		// delete the log: the screen closes, the number leaves the list and the host's call log
		detail.findViewById(R.id.iv_title_right).performClick();
		passTime(500);
		detail.findViewById(R.id.tv_del_callog).performClick();
		// Deleting the log finishes the detail screen and removes the number from both the list
		// and the host's call log.
		assertTrue(detail.isFinishing());
		close(detail);
		waitFor("log deleted", () -> list.getChildCount() == 2);
		assertEquals("[139 1000 9999, 020 88886666]", rows(list, R.id.tv_call_name).toString());
		assertEquals(0, hostCalls("13600001111"));
	}

	@Test
	public void contactsAreListedAToZWithTheLetterBarSearchAndADetailWhoseNumbersCall() throws Exception {
		contacts.add("张三", "13912345678");
		// Two numbers and a photo for one contact.
		long sam = contacts.add("Sam Lee", "02088886666", "13910001234");
		contacts.addPhoto(sam, png());
		for (String name : new String[] { "Amy", "Ben", "Cat", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon", "Kim", "Max",
				"Ned", "Pat", "Ray", "Tom", "Val", "Wes", "Yan" }) {
			// Each number ends in 1000 plus the first letter's char code: 'A' (65) gives
			// 13700001065, so the numbers differ. 19 names plus the two above make the 21 rows.
			contacts.add(name, "1370000" + (1000 + name.charAt(0)));
		}
		Activity main = logIn();
		main.findViewById(R.id.tv_contact).performClick();
		passTime(300);
		ListView list = (ListView) main.findViewById(R.id.lv_contact);
		assertEquals(21, list.getCount());
		// a letter header over the first contact of each letter
		assertEquals("A", text(list.getChildAt(0), R.id.tv_letter));
		assertEquals("Amy", text(list.getChildAt(0), R.id.tv_contact_name));
		assertTrue(shown(main, R.id.tv_letter));

		// the letter bar: touching S jumps to the S contacts and shows the letter
		View bar = main.findViewById(R.id.alpha);
		// The bar is split into 28 equal slots; the checks below put S in slot 19 and K in slot
		// 11, and a touch at .5 lands in the middle of a slot.
		float slot = bar.getHeight() / 28f;
		touch(bar, MotionEvent.ACTION_DOWN, 5, slot * 19.5f);
		assertEquals("S", text(main, R.id.tv_alpha));
		assertTrue(shown(main, R.id.tv_alpha));
		assertEquals("Sam Lee", text(list.getChildAt(0), R.id.tv_contact_name));
		assertEquals("S", text(list.getChildAt(0), R.id.tv_letter));
		touch(bar, MotionEvent.ACTION_MOVE, 5, slot * 11.5f);
		assertEquals("K", text(main, R.id.tv_alpha));
		assertEquals("Kim", text(list.getChildAt(0), R.id.tv_contact_name));
		touch(bar, MotionEvent.ACTION_UP, 5, slot * 11.5f);
		// 600 ms after the finger lifts, the letter overlay is hidden.
		passTime(600);
		assertFalse(shown(main, R.id.tv_alpha));

		// search by name, by initials, by number
		TextView search = (TextView) main.findViewById(R.id.et_search);
		search.setText("Sam");
		passTime(100);
		assertEquals("[Sam Lee]", rows(list, R.id.tv_contact_name).toString());
		// Initials of the Chinese name match it.
		search.setText("zs");
		passTime(100);
		assertEquals("[张三]", rows(list, R.id.tv_contact_name).toString());
		search.setText("8888");
		passTime(100);
		assertEquals("[Sam Lee]", rows(list, R.id.tv_contact_name).toString());
		// A number search shows the matching one of the contact's two numbers.
		assertEquals("02088886666", text(list.getChildAt(0), R.id.tv_contact_phone));

		// the detail: the contact's photo, each number with its area, each calls
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = opened(next(main), ContactDetailActivity.class);
		assertEquals("Sam Lee", text(detail, R.id.tv_header_name));
		ImageView photo = (ImageView) detail.findViewById(R.id.iv_header_icon);
		waitFor("photo", () -> photo.getDrawable() instanceof BitmapDrawable);
		// With a photo the short-name text is empty.
		assertEquals("", text(detail, R.id.tv_name_short));
		ListView numbers = (ListView) detail.findViewById(R.id.lv_contact_phone);
		assertEquals("[02088886666, 13910001234]", rows(numbers, R.id.tv_phone).toString());
		for (int i = 0; i < 2; i++) {
			numbers.getChildAt(i).performClick();
			Intent call = started(detail);
			assertEquals(".activity.CallWaitActivity", screen(call));
			// The extra key is read as spelled; each number's click sends that number as the
			// contact's displayPhone.
			assertEquals(rows(numbers, R.id.tv_phone).get(i), ((ContactInfo) call.getSerializableExtra("conatct")).displayPhone);
		}
		close(detail);

		// a contact without a photo: the last two characters of the name
		search.setText("");
		passTime(100);
		// Scrolls to the end so the last contact, the one without a photo, is laid out.
		list.setSelection(list.getCount() - 1);
		passTime(100);
		View last = list.getChildAt(list.getChildCount() - 1);
		list.performItemClick(last, list.getCount() - 1, list.getCount() - 1);
		detail = opened(next(main), ContactDetailActivity.class);
		// A two-character name shows whole as its last two characters.
		assertEquals("张三", text(detail, R.id.tv_name_short));
	}

	@Test
	public void contactSearchWithoutAMatchListsNothingAndClearingListsAllAgain() throws Exception {
		contacts.add("张三", "13912345678");
		contacts.add("Sam Lee", "02088886666");
		Activity main = logIn();
		main.findViewById(R.id.tv_contact).performClick();
		passTime(300);
		ListView list = (ListView) main.findViewById(R.id.lv_contact);
		((TextView) main.findViewById(R.id.et_search)).setText("xyz");
		passTime(100);
		// No match empties the list and shows the clear button; clearing brings both contacts back
		// under their letter headers.
		assertEquals(0, list.getCount());
		assertTrue(shown(main, R.id.bt_search_del));
		main.findViewById(R.id.bt_search_del).performClick();
		passTime(100);
		assertEquals("", text(main, R.id.et_search));
		assertFalse(shown(main, R.id.bt_search_del));
		assertEquals("[Sam Lee, 张三]", rows(list, R.id.tv_contact_name).toString());
		assertEquals("[S, Z]", rows(list, R.id.tv_letter).toString());
	}

	@Test
	public void discoverRowsOpenConferenceRechargeAWebPageADynamicPageAndTheBrowser() throws Exception {
		Activity main = logIn();
		// the tab lists what ads_conf has stored when it shows
		waitFor("ads_conf", () -> !OtherPrefs.getDiscovery(main).isEmpty());
		main.findViewById(R.id.tv_find).performClick();
		passTime(300);
		ListView list = (ListView) main.findViewById(R.id.lv_find);
		// ads_conf serves six discover rows.
		waitFor("discovery_conf rows", () -> list.getCount() == 6);
		assertEquals("[多方通话, 话费充值, 活动中心, 小游戏, 每日签到, 官方网站]", names(list));

		assertEquals(".activity.MeettingActivity", screen(clickRow(main, list, 0)));
		assertEquals(".activity.RechargeActivity", screen(clickRow(main, list, 1)));
		Intent page = clickRow(main, list, 2);
		assertEquals(".activity.WebViewActivity", screen(page));
		assertEquals(api.baseUrl() + "pages/news", page.getStringExtra("url"));
		assertEquals("活动", page.getStringExtra("title_bar"));
		// loadjar: the page's package is fetched from the API server, then the dynamic page screen opens it
		clickRow(list, 4);
		waitFor("dynamic page", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent dynamic = started(main);
		assertEquals(".activity.DynamicActivity", screen(dynamic));
		assertEquals("sign", dynamic.getStringExtra("dexname"));
		Intent browser = clickRow(main, list, 5);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(api.baseUrl() + "pages/wap", browser.getDataString());
	}

	private static void clickRow(ListView list, int position) {
		// Scrolls the row into view and lets it lay out; its child index is the position less the
		// first visible one, and its shown name must match the item.
		list.setSelection(position);
		passTime(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(((DiscoverPojo) list.getItemAtPosition(position)).name, text(row, R.id.tv_name));
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private static Intent clickRow(Activity main, ListView list, int position) {
		clickRow(list, position);
		Intent intent = started(main);
		// The message names the row whose click started nothing.
		assertNotNull("row " + position, intent);
		return intent;
	}

	/** The rows' names, each as its row shows it. */
	private static String names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is scrolled into view before its text is read, then the list returns to the
			// top.
			list.setSelection(i);
			passTime(50);
			out.add(text(list.getChildAt(i - list.getFirstVisiblePosition()), R.id.tv_name));
		}
		list.setSelection(0);
		passTime(50);
		return out.toString();
	}

	private static String tones() {
		List<Integer> out = new ArrayList<Integer>();
		for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones()) {
			out.add(t.type());
		}
		return out.toString();
	}

	private static byte[] png() {
		// An 8x8 bitmap encoded as PNG bytes for the contact photo.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
