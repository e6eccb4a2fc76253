package com.quabevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.activity.CallWaitActivity;
import com.quabevia.mobile.activity.DialSetActivity;
import com.quabevia.mobile.activity.KeyboardBgActivity;
import com.quabevia.mobile.activity.KeyboardVoiceActivity2;
import com.quabevia.mobile.activity.ProfileUpdateActivity;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.service.AutoAnswerIntentService;
import com.quabevia.mobile.util.KeyVoiceUtil;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Dial settings, keypad skins and key tones; from the app's start against the API stand-in. */
public class DialSettingsTest extends AppHost {
	/** The colour of the API stand-in's first skin (keybg.1) */
	private static final int SKIN = 0xff2b4c7e;

	@Test
	public void theSixTogglesAreSavedAndReadByTheCallsAndTheRowsShowTheCurrentChoices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the device is on Wi-Fi
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity main = loggedIn();
		Activity set = openSettings(main);
		assertEquals("系统", text(set, R.id.tv_curr_keyboard_voice));
		// The skin image fills in after the screen opens, so a plain assertion here could find no
		// drawable yet.
		waitFor("the skin row", () -> ((ImageView) set.findViewById(R.id.iv_curr_keyboard_bg)).getDrawable() != null);
		// The Wi-Fi row is expected to be visible because the active network was set to Wi-Fi
		// above.
		assertEquals(View.VISIBLE, set.findViewById(R.id.rlyt_wifi).getVisibility());

		// off by their switches: caller number shown, Wi-Fi direct call, black screen; by their rows:
		// waiting tone, auto answer; 3G/4G direct call on by its row
		set.findViewById(R.id.toggle_button_display).performClick();
		set.findViewById(R.id.toggle_button_wifi).performClick();
		set.findViewById(R.id.toggle_button_blackscreen).performClick();
		set.findViewById(R.id.rlyt_media).performClick();
		set.findViewById(R.id.rlyt_autoring).performClick();
		set.findViewById(R.id.rlyt_3g).performClick();
		// After one click each, five preferences read false and the 3G/4G one reads true.
		assertFalse(OtherPrefs.isDisplay(app));
		assertFalse(OtherPrefs.getWifiToggleStates(app));
		assertFalse(OtherPrefs.isBlackScreen(app));
		assertFalse(OtherPrefs.isMedia(app));
		assertFalse(OtherPrefs.isAutoRing(app));
		assertTrue(OtherPrefs.isDirect34g(app));

		// the area code row opens its screen; the code saved there shows in the row
		set.findViewById(R.id.rlyt_localecode).performClick();
		Activity area = next(set);
		assertTrue(area instanceof ProfileUpdateActivity);
		((TextView) area.findViewById(R.id.et_profile).findViewById(R.id.et_clear)).setText("0755");
		area.findViewById(R.id.bt_save).performClick();
		back(area);
		// The row shows the saved code only after the area screen is closed and the settings
		// screen is back in front.
		assertEquals("0755", text(set, R.id.tv_localecode));

		// a call on Wi-Fi: with Wi-Fi direct calls off it is a call-back, without the caller's number
		ShadowChoreographer.setPaused(true); // the call screen's waves pulse forever: frames only as the clock moves
		// The clock is paused for frames, so the waiting loop below moves it 10 ms per poll until
		// the call-back view becomes visible.
		Activity call = start(new Intent(Intent.ACTION_CALL, Uri.parse("tel:13900000009")).setClass(app, CallWaitActivity.class));
		waitFor("the call-back", () -> {
			passTime(10);
			return call.findViewById(R.id.recallview).getVisibility() == View.VISIBLE;
		});
		Map<String, String> dial = api.received("dial").get(0);
		assertEquals("13900000009", dial.get("callee"));
		assertEquals("0", dial.get("display"));

		// its ring comes in: with auto answer off nothing answers it
		shadowOf(app).clearStartedServices();
		// The started-service list was cleared just before, so the loop below checks only services
		// started by this ringing broadcast.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "075500000001"));
		passTime(100);
		// Drains the started services one by one until null; any AutoAnswerIntentService among
		// them fails the test.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			assertNotEquals(AutoAnswerIntentService.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void aSkinFromAdsConfIsDownloadedPreviewedAndUsedAndTheDialPadShowsIt() throws Exception {
		Activity main = loggedIn();
		waitFor("skins from ads_conf", () -> !OtherPrefs.getConfKeyBg(main).isEmpty());
		Activity set = openSettings(main);
		set.findViewById(R.id.rlyt_keyboard_bg).performClick();
		Activity skins = next(set);
		assertTrue(skins instanceof KeyboardBgActivity);
		GridView grid = (GridView) skins.findViewById(R.id.gv_keyboard);
		// The grid has three cells, and position 0 is the built-in skin that starts out in use.
		assertEquals(3, grid.getAdapter().getCount());
		// the built-in skin is in use; the others show their size to download
		waitFor("thumbnails", () -> grid.getChildCount() == 3 && thumb(grid, 1) instanceof BitmapDrawable);
		assertTrue(grid.getChildAt(0).findViewById(R.id.iv_keyboard_switch).isSelected());
		assertEquals("3KB", text(grid.getChildAt(1), R.id.tv_keyboard_down));

		// a tap downloads it, with its progress shown
		tap(grid, 1);
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.progress_view_down).getVisibility());
		// The download counts as finished once the cell's switch icon shows; its size label and
		// progress bar are then expected to be gone.
		waitFor("the download", () -> grid.getChildAt(1).findViewById(R.id.iv_keyboard_switch).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.tv_keyboard_down).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.progress_view_down).getVisibility());

		// another tap previews it; "use" makes it the keypad's skin
		tap(grid, 1);
		assertEquals(View.VISIBLE, skins.findViewById(R.id.rl_preview).getVisibility());
		ImageView big = (ImageView) skins.findViewById(R.id.iv_keyboard_theme_big);
		// Polls until the preview's top-left pixel matches SKIN; colour gives 0 until a bitmap is
		// set, and 0 never equals SKIN.
		waitFor("the preview", () -> colour(big.getDrawable()) == SKIN);
		skins.findViewById(R.id.bt_start).performClick();
		assertEquals("已设为当前皮肤", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, skins.findViewById(R.id.rl_preview).getVisibility());
		// Gives the grid time to redraw, so the selection marks are read after "use" has taken
		// effect.
		passTime(100);
		assertTrue(grid.getChildAt(1).findViewById(R.id.iv_keyboard_switch).isSelected());
		assertFalse(grid.getChildAt(0).findViewById(R.id.iv_keyboard_switch).isSelected());

		// back in the settings and on the dial pad: the skin shows
		back(skins);
		ImageView current = (ImageView) set.findViewById(R.id.iv_curr_keyboard_bg);
		waitFor("the settings' skin", () -> colour(current.getDrawable()) == SKIN);
		back(set);
		ImageView pad = (ImageView) main.findViewById(R.id.dialpad_bg);
		waitFor("the dial pad's skin", () -> colour(pad.getDrawable()) == SKIN);
	}

	@Test
	public void aTonePackFromAdsConfIsDownloadedPreviewedAndChosenAndTheDialPadKeysPlayIt() throws Exception {
		Activity main = loggedIn();
		waitFor("tone packs from ads_conf", () -> !OtherPrefs.getConfKeyVoice(main).isEmpty());
		Activity set = openSettings(main);
		set.findViewById(R.id.rlyt_keyboard_voice).performClick();
		Activity tones = next(set);
		assertTrue(tones instanceof KeyboardVoiceActivity2);
		ListView list = (ListView) tones.findViewById(R.id.lv_keyboard_voice);
		assertEquals(3, list.getAdapter().getCount());
		// Lets the list lay out its rows, so getChildAt returns views before their labels are
		// read.
		passTime(100);
		assertEquals("系统", text(list.getChildAt(0), R.id.tv_voice_name));
		assertEquals("使用中", text(list.getChildAt(0), R.id.tv_used));
		assertEquals("清脆按键", text(list.getChildAt(1), R.id.tv_voice_name));
		assertEquals("下载(32KB)", text(list.getChildAt(1), R.id.tv_used));

		// tones off and on again
		tones.findViewById(R.id.rl_voice_toggle).performClick();
		assertEquals("开启按键音", text(tones, R.id.tv_toggle_voice));
		assertEquals(View.VISIBLE, tones.findViewById(R.id.view_mask_layou).getVisibility());
		tones.findViewById(R.id.rl_voice_toggle).performClick();
		assertEquals("关闭按键音", text(tones, R.id.tv_toggle_voice));

		// the pack is downloaded and unpacked
		list.getChildAt(1).findViewById(R.id.tv_used).performClick();
		// The progress bar must show as soon as the download label is clicked, before the clock
		// moves.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.progress_downloading).getVisibility());
		// Each poll moves the clock 200 ms so the download and unpacking can go on, and stops once
		// the label reads "使用".
		waitFor("the download", () -> {
			passTime(200);
			return "使用".equals(text(list.getChildAt(1), R.id.tv_used));
		});
		String url = api.baseUrl() + "files/voice/1.zip";
		// The pack's folder under raw is named by the decimal hashCode of its URL, which can be
		// negative, as in "-1234".
		File pack = new File(AppConfigure.getDirPath("raw"), String.valueOf(url.hashCode()));
		assertEquals(10, pack.list().length);

		// previewed: its keys play one after another
		SoundPool sounds = ReflectionHelpers.getField(KeyVoiceUtil.getInstance(), "soundPool");
		// The SoundPool is read from the KeyVoiceUtil singleton by reflection, so its shadow can
		// report which file paths were played.
		list.getChildAt(1).findViewById(R.id.rl_keyboard_voice_item).performClick();
		waitFor("the preview", () -> shadowOf(sounds).wasPathPlayed(new File(pack, "0.mp3").getPath()));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_music_play).getVisibility());

		// chosen: the settings row names it, the dial pad's keys play it
		list.getChildAt(1).findViewById(R.id.tv_used).performClick();
		assertEquals("使用中", text(list.getChildAt(1), R.id.tv_used));
		back(tones);
		assertEquals("清脆按键", text(set, R.id.tv_curr_keyboard_voice));
		back(set);
		// The preview already played key sounds, so the record is cleared first, and only the
		// sound of key 5 counts.
		shadowOf(sounds).clearPlayed();
		main.findViewById(R.id.ll_dial_5).performClick();
		assertTrue(shadowOf(sounds).wasPathPlayed(new File(pack, "5.mp3").getPath()));
		assertEquals("5", ((TextView) main.findViewById(R.id.et_call_num)).getText().toString());
	}

	private static Activity loggedIn() throws Exception {
		Activity main = logIn(PHONE, "10001", "123456");
		// Waits until the goods from the conf are stored, so every test starts after the conf has
		// arrived.
		waitFor("conf", () -> !OtherPrefs.getGoods(main).isEmpty());
		return main;
	}

	/** The dial pad's settings key. */
	private static Activity openSettings(Activity main) {
		main.findViewById(R.id.ll_dial_set).performClick();
		// The settings screen must be the next one started from the main screen, or the test fails
		// here.
		Activity set = next(main);
		assertTrue(set instanceof DialSetActivity);
		return set;
	}

	private static void tap(GridView grid, int position) {
		// Clicks the cell at this position, passing the position as the item id as well.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static Object thumb(GridView grid, int position) {
		// Assumes the cell at this position has been laid out; getChildAt returns null before
		// that.
		return ((ImageView) grid.getChildAt(position).findViewById(R.id.iv_keyboard_theme)).getDrawable();
	}

	/** The top left pixel of an image, 0 for none. */
	private static int colour(Object drawable) {
		// Gives 0 for null, for a non-bitmap drawable or for an empty bitmap; otherwise the ARGB
		// value of pixel (0, 0).
		Bitmap b = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		return b == null ? 0 : b.getPixel(0, 0);
	}

	private static String text(Activity a, int id) {
		// The view with this id must be a TextView, or the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		// The same as the activity version, but it searches inside one view, such as a grid cell
		// or a list row.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
