package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.ADManager;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.view.DynamicImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.api.ApiSettings;

/**
 * Ads from the app's start: the main screen fetches ads_conf from the API server stand-in, the
 * images are cached, and each slot shows its ads ("003" the splash at the next start, "009" the
 * account tab, "007" the call log and contact details); an "sdk" slot shows the ad SDK stand-in's
 * view through its DynamicImpl, and the splash waits for its ad or goes on as LoadingHandler's
 * messages say.
 */
public class AdsJobTest extends AppHost {

	/**
	 * The setting keys this test changed, restored by seedAgain.
	 */
	private final List<String> changed = new ArrayList<String>();

	/** Sets the API server's ads for the slots (null: none); the seeded ones come back after the test. */
	private void ads(String... slotAndAds) {
		// Arguments come in pairs of slot and value, so an odd count runs past the end of the
		// array.
		for (int i = 0; i < slotAndAds.length; i += 2) {
			api.setting("ads." + slotAndAds[i], slotAndAds[i + 1]);
			changed.add("ads." + slotAndAds[i]);
		}
	}

	@After
	public void seedAgain() throws Exception {
		ApiSettings seeds = ApiSettings.load();
		for (String key : changed) {
			// Each changed key gets its seeded value back, or null where none was seeded.
			api.setting(key, seeds.get(key, null));
		}
	}

	/** Logs in; the main screen has fetched ads_conf and cached its images (the last ack sent). */
	private Activity logInWithAds() throws Exception {
		Activity main = logIn(PHONE, "10001", "123456");
		assertTrue(main instanceof MainTabActivity);
		waitFor("ads_conf", () -> !OtherPrefs.getAds(main).isEmpty());
		return main;
	}

	/** The app is left and opened again from the launcher: the splash of the next start. */
	private static Activity nextStart(Activity main) {
		close(main);
		return launch();
	}

	/** Every image of the slot's ads is in the app's image folder, where ADManager builds them from. */
	private static boolean cached(Activity main, String slot) throws Exception {
		// Throws if the stored ads have no such slot.
		JSONArray ads = new JSONObject(OtherPrefs.getAds(main)).getJSONArray(slot);
		for (int i = 0; i < ads.length(); i++) {
			// Cached images are named by ADManager's hash of the image address.
			String name = ADManager.getInstance().hashFileName(ads.getJSONObject(i).getString("img"));
			if (!new File(AppConfigure.getDir("image"), name).exists()) {
				return false;
			}
		}
		return true;
	}

	/** The dial tab's call log with the host's one call: its row tapped opens the call's detail. */
	private static Activity callDetail(Activity main) throws Exception {
		main.findViewById(R.id.tv_dial).performClick();
		passTime(300);
		ListView calls = (ListView) main.findViewById(R.id.lv_calllog);
		waitFor("call log", () -> calls.getChildCount() == 1);
		calls.performItemClick(calls.getChildAt(0), 0, 0);
		return next(main);
	}

	private static ViewFlipper flipper(View slot) {
		return (ViewFlipper) slot.findViewById(R.id.vf_ads);
	}

	private static ViewGroup dots(View slot) {
		return (ViewGroup) slot.findViewById(R.id.ll_dotview);
	}

	private static String selectedDots(View slot) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < dots(slot).getChildCount(); i++) {
			out.append(dots(slot).getChildAt(i).isSelected() ? 'o' : '.');
		}
		return out.toString();
	}

	private static String link(View ad) {
		return (String) ad.getTag(R.string.tag_adurl);
	}

	private static void tap(View v) {
		// Down and up are 50 ms apart with the clock advanced in between, so the view sees a tap
		// and not a long press. Both events are recycled afterwards.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0);
		v.dispatchTouchEvent(down);
		passTime(50);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	private static String text(View v) {
		// Follows first children down to the first TextView.
		return v instanceof TextView ? ((TextView) v).getText().toString()
				: text(((ViewGroup) v).getChildAt(0));
	}

	private static void hostCall(String number) {
		// One incoming 30-second call from a minute ago, so the dial tab lists exactly one row.
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.DATE, System.currentTimeMillis() - 60000L);
		v.put(Calls.DURATION, 30);
		v.put(Calls.TYPE, Calls.INCOMING_TYPE);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v);
	}

	@Test
	public void imageAdsShowInTheirSlotsFlipWithTheDotsOpenTheirLinkOnTapAndTheSplashShowsItsOwn() throws Exception {
		// Two ads for slot 009 give two flipper children and two dots.
		ads("009", "web|news|cc3366|640x100;web|wap|6655cc|640x100");
		hostCall("13600001111");
		contacts.add("张三", "13912345678");
		Activity main = logIn(PHONE, "10001", "123456");

		// the account tab builds the ads whose images are cached when it opens (again on an ack only if none)
		waitFor("009's images", () -> cached(main, "009"));
		main.findViewById(R.id.tv_account).performClick();
		passTime(300);
		View account = main.findViewById(R.id.ad_account);
		waitFor("account ads", () -> flipper(account).getChildCount() == 2);
		String base = api.baseUrl();
		assertTrue(flipper(account).getCurrentView() instanceof DynamicImageView);
		assertEquals(base + "pages/news", link(flipper(account).getCurrentView()));
		assertEquals("web", flipper(account).getCurrentView().getTag(R.string.tag_adtype));
		waitFor("ad image", () -> ((ImageView) flipper(account).getCurrentView()).getDrawable() != null);
		// The first dot is selected with the first ad.
		assertEquals("o.", selectedDots(account));

		// every three seconds the next ad, its dot with it, and round again
		passTime(3000);
		assertEquals(1, flipper(account).getDisplayedChild());
		assertEquals(".o", selectedDots(account));
		assertEquals(base + "pages/wap", link(flipper(account).getCurrentView()));
		passTime(3000);
		assertEquals(0, flipper(account).getDisplayedChild());
		assertEquals("o.", selectedDots(account));

		// a tap opens the shown ad's link in the browser
		tap(flipper(account).getCurrentView());
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(base + "pages/news", browser.getDataString());

		// the call log's detail and a contact's detail: slot 007's one ad, no dots, no flipping
		Activity callDetail = callDetail(main);
		assertTrue(callDetail instanceof CalllogDetailActivity);
		View callAd = callDetail.findViewById(R.id.ad_calllogdetail);
		// Slot 007 has a single ad, so no dots are made and 3000 ms later it is still the shown
		// child.
		assertEquals(1, flipper(callAd).getChildCount());
		assertEquals(base + "pages/news", link(flipper(callAd).getCurrentView()));
		assertEquals("", selectedDots(callAd));
		passTime(3000);
		assertEquals(0, flipper(callAd).getDisplayedChild());
		back(callDetail);

		main.findViewById(R.id.tv_contact).performClick();
		passTime(300);
		ListView people = (ListView) main.findViewById(R.id.lv_contact);
		people.performItemClick(people.getChildAt(0), 0, 0);
		Activity contactDetail = next(main);
		assertTrue(contactDetail instanceof ContactDetailActivity);
		View contactAd = contactDetail.findViewById(R.id.ad_contactdetail);
		assertEquals(1, flipper(contactAd).getChildCount());
		assertEquals(base + "pages/news", link(flipper(contactAd).getCurrentView()));
		back(contactDetail);

		// the next start: the splash shows slot 003's image over the whole screen, not the welcome image, then goes on
		Activity splash = nextStart(main);
		ViewFlipper splashAds = (ViewFlipper) splash.findViewById(R.id.vf_ads_load);
		assertEquals(1, splashAds.getChildCount());
		ImageView splashAd = (ImageView) splashAds.getCurrentView();
		// FIT_XY fills the whole screen with the image.
		assertEquals(ImageView.ScaleType.FIT_XY, splashAd.getScaleType());
		assertEquals(base + "pages/news", link(splashAd));
		// The loading view stays hidden while the ad shows.
		assertFalse(splash.findViewById(R.id.loading).isShown());
		passTime(2000);
		assertTrue(next(splash) instanceof MainTabActivity);
	}

	@Test
	public void sdkSlotsShowTheAdSdksViewsAndTheSplashWaitsForItsAd() throws Exception {
		// Each "sdk" value names an ad SDK that the slot's view comes from.
		ads("003", "sdk|bd", "009", "sdk|qq", "007", "sdk|adchina");
		hostCall("13600001111");
		Activity main = logInWithAds();

		// the account tab: the Tencent SDK's banner through DynamicImplqq, alone; a tap is its click
		main.findViewById(R.id.tv_account).performClick();
		passTime(300);
		View account = main.findViewById(R.id.ad_account);
		waitFor("account ad", () -> flipper(account).getChildCount() == 1);
		View banner = flipper(account).getChildAt(0);
		assertEquals("qq", banner.getTag());
		assertEquals("Tencent ad YOUR_QQ_BANNER_ACCOUNT_ID", text(banner));
		// An SDK banner has no dots.
		assertEquals(0, dots(account).getChildCount());
		((ViewGroup) banner).getChildAt(0).performClick();
		// The click is logged under the SDK's name followed by the slot: qq009.
		assertTrue(MobclickAgent.EVENTS.toString(), MobclickAgent.EVENTS.toString().contains("qq009"));

		// the call log's detail: AdChina's banner through DynamicImpladchina
		Activity callDetail = callDetail(main);
		View callAd = flipper(callDetail.findViewById(R.id.ad_calllogdetail)).getChildAt(0);
		assertEquals("adchina", callAd.getTag());
		assertEquals("AdChina ad YOUR_ADCHINA_BANNER_ID", text(callAd));
		back(callDetail);

		// the next start: Baidu's splash in the splash's ad view; shown (136), the splash waits past its two seconds
		Activity splash = nextStart(main);
		ViewFlipper splashAds = (ViewFlipper) splash.findViewById(R.id.vf_ads_load);
		passTime(10);
		assertEquals("Baidu splash YOUR_BAIDU_SPLASH_ID", text(splashAds.getChildAt(0)));
		assertFalse(splash.findViewById(R.id.loading).isShown());
		passTime(2000);
		// The splash is still showing after its usual 2000 ms, waiting for the ad.
		assertNull(next(splash));
		// dismissed (153): the main screen
		passTime(1000);
		assertTrue(next(splash) instanceof MainTabActivity);
		// The ad's dismissal is logged as bdl.
		assertTrue(MobclickAgent.EVENTS.toString().contains("bdl"));
	}

	@Test
	public void aSplashAdThatCannotBeMadeShowsTheWelcomeImageAndTheSplashGoesOnAfterItsDelay() throws Exception {
		ads("003", "sdk|none");
		Activity splash = nextStart(logInWithAds());
		// no DynamicImplnone: 119, the welcome image; the splash's own delay still runs
		passTime(10);
		// No view is made, so the loading view shows. 10 ms plus 1990 ms equals the splash's 2000
		// ms delay.
		assertEquals(0, ((ViewGroup) splash.findViewById(R.id.vf_ads_load)).getChildCount());
		assertTrue(splash.findViewById(R.id.loading).isShown());
		passTime(1990);
		assertTrue(next(splash) instanceof MainTabActivity);
	}

	@Test
	public void withoutAnAdConfigNoSlotShowsAnAd() throws Exception {
		// A null value removes the slot, so the stored ads become "{}".
		ads("003", null, "007", null, "008", null, "009", null, "010", null);
		Activity main = logInWithAds();
		assertEquals("{}", OtherPrefs.getAds(main));
		main.findViewById(R.id.tv_account).performClick();
		// Everything pending is run, yet no ad view is built.
		settle(500);
		View account = main.findViewById(R.id.ad_account);
		assertEquals(0, flipper(account).getChildCount());
		assertEquals(0, dots(account).getChildCount());

		Activity splash = nextStart(main);
		assertEquals(0, ((ViewGroup) splash.findViewById(R.id.vf_ads_load)).getChildCount());
		assertTrue(splash.findViewById(R.id.loading).isShown());
		passTime(2000);
		assertNotNull(next(splash));
	}
}
