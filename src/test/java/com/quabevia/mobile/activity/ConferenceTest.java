package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.UserPrefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.api.ApiState;

/**
 * Conference calls from the app's start: members chosen from the host's contacts, the conference
 * created, polled, managed and ended on MeettingActivity, and the dial tab's conference log.
 */
public class ConferenceTest extends AppHost {

	/** The host's contacts: one a letter, so the chooser's letter bar reaches each. */
	private static final String[][] PEOPLE = { { "安琪", "13811110001" }, { "白雪", "13811110002" },
			{ "陈晨", "13811110003" }, { "丁一", "13811110004" }, { "方芳", "13811110005" }, { "高飞", "13811110006" },
			{ "胡波", "13811110007" }, { "金鑫", "13811110008" }, { "王伟", "13811110009" }, { "张伟", "13811110010" } };

	/** The call-backs the API server rings: "phone callee". */
	private static final List<String> rung = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void hearCallBacks() {
		api.addListener(new ApiState.Listener() {
			@Override
			public void onSms(String phone, String text) {
			}

			@Override
			public void onCallBack(String callid, String phone, String callee) {
				rung.add(phone + " " + callee);
			}
		});
	}

	@Before
	public void fillContacts() {
		for (String[] p : PEOPLE) {
			contacts.add(p[0], p[1]);
		}
		rung.clear();
	}

	@Test
	public void membersChosenAreCalledPolledMutedKickedJoinedByOneMoreAndTheEndIsLogged() throws Exception {
		Activity main = logIn(PHONE, "10001", "123456");
		Activity meeting = openMeetingFromDialTab(main);
		GridView grid = (GridView) meeting.findViewById(R.id.gv_members);
		assertEquals(List.of("我(主持人)", "添加成员"), tiles(grid));

		// the add tile opens the chooser: one member by the letter bar, one by the search box
		Activity chooser = openChooser(meeting, grid);
		letter(chooser, 'C');
		pick(chooser, "陈晨");
		search(chooser, "金");
		pick(chooser, "金鑫");
		assertEquals("确定(2)", text(chooser, R.id.tv_sure));
		chooser.findViewById(R.id.tv_sure).performClick();
		assertTrue(back(chooser) == meeting);
		assertEquals(List.of("我(主持人)", "陈晨", "金鑫", "添加成员"), tiles(grid));

		// create calls them: the server rings the user's phone for the conference
		assertFalse(meeting.findViewById(R.id.tv_end_meet).isShown() || meeting.findViewById(R.id.tv_speaker).isShown());
		meeting.findViewById(R.id.tv_call_meet).performClick();
		waitFor("create", () -> meeting.findViewById(R.id.tv_end_meet).isShown());
		assertFalse(meeting.findViewById(R.id.tv_call_meet).isShown());
		assertEquals(List.of(PHONE + " conference [13811110003, 13811110008]"), rung);
		assertEquals("会议已发起，请注意接听", ShadowToast.getTextOfLatestToast());
		ring();
		assertEquals("多方通话进行中", ShadowToast.getTextOfLatestToast());

		// the polled list: called, then joined
		passTime(10000);
		waitFor("first list", () -> waiting(grid, 1) && waiting(grid, 2));
		poll("members joined", () -> !waiting(grid, 1) && !waiting(grid, 2));

		// one more member, typed while in the conference: no contact has the number, so it is
		// added as a contact (the host's contacts app saves it), found by it and invited
		chooser = openChooser(meeting, grid);
		assertEquals("确定(2)", text(chooser, R.id.tv_sure));
		search(chooser, "13822223333");
		assertEquals(0, ((ListView) chooser.findViewById(R.id.lv_contact)).getCount());
		chooser.findViewById(R.id.iv_title_right).performClick();
		Intent insert = shadowOf(chooser).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		contacts.add("赵敏", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		search(chooser, "13822223333");
		pick(chooser, "赵敏");
		chooser.findViewById(R.id.tv_sure).performClick();
		back(chooser);
		waitFor("invite", () -> "正在呼叫13822223333".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("我(主持人)", "陈晨", "金鑫", "赵敏", "添加成员"), tiles(grid));
		assertTrue(waiting(grid, 3));
		poll("invited member joined", () -> !waiting(grid, 3));

		// one member: mute, unmute, kick (then the list no longer has it)
		tile(grid, 1);
		assertTrue(meeting.findViewById(R.id.ll_confrence).isShown());
		assertEquals("陈晨", text(meeting, R.id.tv_name2));
		TextView muteThe = (TextView) meeting.findViewById(R.id.tv_mute_the);
		// the next poll falls due as the mute goes out, so both are out together: each reply is
		// taken for its own request; the poll may have seen the member before the mute, so the
		// next polls are let in until the list shows it muted too
		settle(500);
		ShadowSystemClock.advanceBy(Duration.ofMillis(15000));
		muteThe.performClick();
		waitFor("mute", () -> "已静音".equals(ShadowToast.getTextOfLatestToast()) && nextPollScheduled(meeting));
		poll("mute on the list", () -> icon(muteThe) == R.drawable.ic_mute_on && nextPollScheduled(meeting));
		muteThe.performClick();
		waitFor("unmute", () -> icon(muteThe) == R.drawable.ic_mute_off);
		meeting.findViewById(R.id.tv_hangup_the).performClick();
		waitFor("kick", () -> "呼叫".equals(text(meeting, R.id.tv_hangup_the)));
		back(meeting);
		assertTrue(meeting.findViewById(R.id.gv_members).isShown());
		poll("kicked member off the list", () -> waiting(grid, 1) && !waiting(grid, 2) && !waiting(grid, 3));

		// speaker and microphone
		AudioManager audio = (AudioManager) meeting.getSystemService(Context.AUDIO_SERVICE);
		meeting.findViewById(R.id.tv_speaker).performClick();
		meeting.findViewById(R.id.tv_mute).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		assertTrue(audio.isMicrophoneMute());
		meeting.findViewById(R.id.tv_speaker).performClick();
		assertFalse(audio.isSpeakerphoneOn());

		// the end closes the screen; the dial tab's conference log has it
		meeting.findViewById(R.id.tv_end_meet).performClick();
		waitFor("end", meeting::isFinishing);
		assertTrue(back(meeting) == main);
		ListView log = (ListView) main.findViewById(R.id.lv_meetrecord);
		waitFor("conference log", () -> log.isShown() && log.getChildCount() == 1);
		assertEquals("陈晨,金鑫", text(log.getChildAt(0), R.id.tv_meet_phones));
	}

	@Test
	public void invitesSentTogetherLeaveNoDialogARefusedPollIsTriedAgainAndAClosedScreenPollsNoMore() throws Exception {
		Activity meeting = openMeetingFromDialTab(logIn(PHONE, "10001", "123456"));
		GridView grid = (GridView) meeting.findViewById(R.id.gv_members);
		Activity chooser = openChooser(meeting, grid);
		pick(chooser, "安琪");
		chooser.findViewById(R.id.tv_sure).performClick();
		back(chooser);
		meeting.findViewById(R.id.tv_call_meet).performClick();
		waitFor("create", () -> meeting.findViewById(R.id.tv_end_meet).isShown());

		// two members invited at once: once both replies are in, no loading dialog is left
		int shown = ShadowDialog.getShownDialogs().size();
		int invites = requests("invite");
		chooser = openChooser(meeting, grid);
		search(chooser, "白雪");
		pick(chooser, "白雪");
		search(chooser, "陈晨");
		pick(chooser, "陈晨");
		chooser.findViewById(R.id.tv_sure).performClick();
		back(chooser);
		waitFor("both invites", () -> requests("invite") == invites + 2);
		waitFor("their loading dialog gone", () -> ShadowDialog.getShownDialogs().stream().skip(shown)
				.noneMatch(d -> d.isShowing() && d.findViewById(R.id.tv_loading_tip) != null));

		// a poll the server refuses (the password changed meanwhile) is tried again
		UserPrefs.setPassword(meeting, "000000");
		passTime(10000);
		waitFor("the refused poll", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		UserPrefs.setPassword(meeting, "123456");
		int polls = requests("list");
		passTime(3000);
		waitFor("the next poll", () -> requests("list") > polls);

		// the system closes the screen while a poll is out: its reply schedules no next one
		settle(500);
		passTime(3000);
		close(meeting);
		settle(1000);
		int last = requests("list");
		passTime(30000);
		settle(500);
		assertEquals(last, requests("list"));
	}

	/** The conference requests of this event the API server has received. */
	private static int requests(String event) {
		return (int) api.received("conference").stream().filter(p -> event.equals(p.get("event"))).count();
	}

	@Test
	public void aNinthMemberIsRefused() throws Exception {
		Activity meeting = openMeetingFromDialTab(logIn(PHONE, "10001", "123456"));
		Activity chooser = openChooser(meeting, (GridView) meeting.findViewById(R.id.gv_members));
		for (int i = 0; i < 9; i++) {
			search(chooser, PEOPLE[i][0]);
			pick(chooser, PEOPLE[i][0]);
		}
		assertEquals("成员不能超过8个", ShadowToast.getTextOfLatestToast());
		assertEquals("确定(8)", text(chooser, R.id.tv_sure));
		assertEquals(8, ((ViewGroup) chooser.findViewById(R.id.ll_members)).getChildCount());
	}

	@Test
	public void aConferenceTheListAnswersIsOverClosesTheScreen() throws Exception {
		Activity main = logIn(PHONE, "10001", "123456");
		Activity meeting = openMeetingFromDialTab(main);
		Activity chooser = openChooser(meeting, (GridView) meeting.findViewById(R.id.gv_members));
		pick(chooser, "安琪");
		chooser.findViewById(R.id.tv_sure).performClick();
		back(chooser);
		meeting.findViewById(R.id.tv_call_meet).performClick();
		waitFor("create", () -> meeting.findViewById(R.id.tv_end_meet).isShown());

		assertTrue(api.endConference("10001"));
		passTime(10000);
		waitFor("the screen to close", meeting::isFinishing);
		assertEquals("会议已结束", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theConferenceLogShowsTimeAndMembersCallsThemAgainAndALongPressDeletes() throws Exception {
		Activity main = logIn(PHONE, "10001", "123456");
		Activity meeting = openMeetingFromDialTab(main);
		Activity chooser = openChooser(meeting, (GridView) meeting.findViewById(R.id.gv_members));
		pick(chooser, "安琪");
		pick(chooser, "白雪");
		chooser.findViewById(R.id.tv_sure).performClick();
		back(chooser);
		meeting.findViewById(R.id.tv_call_meet).performClick();
		waitFor("create", () -> meeting.findViewById(R.id.tv_end_meet).isShown());
		meeting.findViewById(R.id.tv_end_meet).performClick();
		waitFor("end", meeting::isFinishing);
		back(meeting);

		// the dial tab lists it: the members by their contact names, and its time
		ListView log = (ListView) main.findViewById(R.id.lv_meetrecord);
		waitFor("conference log", () -> log.isShown() && log.getChildCount() == 1);
		View row = log.getChildAt(0);
		assertEquals("安琪,白雪", text(row, R.id.tv_meet_phones));
		String time = text(row, R.id.tv_meet_time);
		assertTrue(time, time.matches("\\d{1,2}:\\d{2}"));

		// the detail: its time, and each member's name and number
		row.findViewById(R.id.iv_detail).performClick();
		Activity detail = next(main);
		assertTrue(detail instanceof MeetDetialActivity);
		assertEquals(time, text(detail, R.id.tv_merctime));
		ListView members = (ListView) detail.findViewById(R.id.lv_meetrcdetail);
		passTime(0);
		assertEquals(2, members.getChildCount());
		assertEquals("安琪 13811110001", text(members.getChildAt(0), R.id.tv_name) + " " + text(members.getChildAt(0), R.id.tv_phone));
		assertEquals("白雪 13811110002", text(members.getChildAt(1), R.id.tv_name) + " " + text(members.getChildAt(1), R.id.tv_phone));
		detail.findViewById(R.id.iv_title_left).performClick();
		assertTrue(back(detail) == main);

		// the row calls them again
		row.findViewById(R.id.item_meetrc).performClick();
		Activity again = next(main);
		GridView grid = (GridView) again.findViewById(R.id.gv_members);
		assertEquals(List.of("我(主持人)", "安琪", "白雪", "添加成员"), tiles(grid));
		again.findViewById(R.id.tv_call_meet).performClick();
		waitFor("create again", () -> again.findViewById(R.id.tv_end_meet).isShown());
		String called = PHONE + " conference [13811110001, 13811110002]";
		assertEquals(List.of(called, called), rung);
		again.findViewById(R.id.tv_end_meet).performClick();
		waitFor("end", again::isFinishing);
		back(again);

		// a long press shows the row's delete button; it deletes that conference
		waitFor("two conferences", () -> log.getChildCount() == 2);
		View first = log.getChildAt(0);
		first.findViewById(R.id.item_meetrc).performLongClick();
		assertTrue(first.findViewById(R.id.iv_del).isShown());
		assertFalse(log.getChildAt(1).findViewById(R.id.iv_del).isShown());
		first.findViewById(R.id.iv_del).performClick();
		waitFor("one conference left", () -> log.getChildCount() == 1);
	}

	// --- the host and the screens, as a user drives them

	/** The server's call-back rings the device (the host's incoming call). */
	static void ring() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "075500000001"));
		passTime(0);
	}

	static Activity openMeetingFromDialTab(Activity main) throws Exception {
		main.findViewById(R.id.tv_meet).performClick();
		waitFor("no conference yet", () -> main.findViewById(R.id.ll_no_meetrecord).isShown());
		main.findViewById(R.id.bt_gotomeetimg).performClick();
		Activity meeting = next(main);
		assertTrue(meeting instanceof MeettingActivity);
		return meeting;
	}

	static Activity openChooser(Activity meeting, GridView grid) {
		tile(grid, grid.getCount() - 1);
		Activity chooser = next(meeting);
		assertTrue(chooser instanceof ContactChooseActivity);
		return chooser;
	}

	static void tile(GridView grid, int position) {
		passTime(0);
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		passTime(0);
	}

	/** The grid's tiles by their names. */
	static List<String> tiles(GridView grid) {
		passTime(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(text(grid.getChildAt(i), R.id.tv_name2));
		}
		return names;
	}

	/** The tile shows its member called but not joined. */
	static boolean waiting(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(R.id.v_confrence_state).getVisibility() == View.VISIBLE;
	}

	/** Touches the chooser's letter bar at the letter. */
	static void letter(Activity chooser, char c) {
		View bar = chooser.findViewById(R.id.alpha);
		String letters = "\u2605ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		float y = (letters.indexOf(c) + 0.5f) * bar.getHeight() / letters.length();
		touch(bar, MotionEvent.ACTION_DOWN, y);
		touch(bar, MotionEvent.ACTION_UP, y);
		passTime(0);
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void search(Activity chooser, String text) {
		((TextView) chooser.findViewById(R.id.et_search)).setText(text);
		passTime(100);
	}

	/** Taps the contact's row in the chooser's list (it must be on screen). */
	static void pick(Activity chooser, String name) {
		ListView list = (ListView) chooser.findViewById(R.id.lv_contact);
		passTime(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(text(row, R.id.tv_contact_name))) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				passTime(300);
				return;
			}
		}
		throw new AssertionError(name + " is not on screen");
	}

	/** Moves the clock on (the screen polls) until the condition holds. */
	static void poll(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			passTime(1000);
			Thread.sleep(50);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int icon(TextView v) {
		return shadowOf(v.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** The screen's next list poll stands scheduled: the last poll's reply is in. */
	static boolean nextPollScheduled(Activity meeting) throws Exception {
		Field handler = MeettingActivity.class.getDeclaredField("handler");
		handler.setAccessible(true);
		Field poll = MeettingActivity.class.getDeclaredField("MSG_POLL_LIST");
		poll.setAccessible(true);
		return ((Handler) handler.get(meeting)).hasMessages(poll.getInt(null));
	}
}
