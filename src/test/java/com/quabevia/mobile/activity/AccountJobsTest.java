/*
 * Runs the account jobs that read server accounts without changing them, and supplies the helpers
 * that the other activity tests import statically: text, type, smsCode, lastToast and accountTab.
 * Most tests begin with a login that waits for the configuration reply, because screens such as
 * the web page and About build their addresses from the configured base URL. Screens are followed
 * with next, awaitNext and back, and results are read from view text, toasts, started intents, the
 * clipboard and stored preferences.
 */
package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.mobile.AppHost;
import com.quabevia.mobile.HostWebView;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.db.DbContract;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.api.ApiState;

/**
 * The account jobs that leave the API server's accounts as they are: balance, find password, area
 * code, notices, the web page, the About screen's rows and its signature screen. Each starts from
 * the app's start (splash, login) against the API server stand-in.
 */
public class AccountJobsTest extends AppHost {

	/**
	 * Searches the decor view so that any id in the whole window is found, then hands off to the
	 * View overload.
	 */
	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * The cast requires the id to name a TextView or one of its subclasses, such as an edit text
	 * or a button.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly with no key events; text watchers still run, and the phone formatting
	 * check in findPasswordScreen relies on that.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The code of the last SMS the server sent to the phone, as its owner reads it. */
	static String smsCode(String phone) {
		// Scans the sent messages from newest to oldest, so the latest code sent to the phone
		// wins.
		List<ApiState.Sms> sent = AppHost.api.sentSms();
		for (int i = sent.size() - 1; i >= 0; i--) {
			// The first run of six digits in the text is taken as the code; for example, a message
			// containing 482913 yields 482913.
			Matcher m = Pattern.compile("\\d{6}").matcher(sent.get(i).text);
			if (sent.get(i).phone.equals(phone) && m.find()) {
				return m.group();
			}
		}
		// Null when no message to that phone contains six digits.
		return null;
	}

	/** The notice rows the app has stored (read only). */
	static int notices(Context context) {
		try (Cursor c = context.getContentResolver().query(DbContract.SERVER_MSGS_URI, null, null, null, null)) {
			// A null cursor counts as zero rows, unlike the count in the sync adapter test.
			return c == null ? 0 : c.getCount();
		}
	}

	static String lastToast() {
		// Only the newest toast recorded by the shadow is returned; earlier toasts cannot be
		// checked through this helper.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logged in, on the main tabs, once their configuration request has brought its addresses. */
	static Activity mainTabs(String phone, String uid, String pwd) throws Exception {
		Activity main = AppHost.logIn(phone, uid, pwd);
		assertTrue(main instanceof MainTabActivity);
		// The explain URL starting with the server's base URL shows that the configuration reply
		// has been stored, and later screens build their links from it.
		AppHost.waitFor("the configuration", () -> OtherPrefs.getExplainUrl(main).startsWith(AppHost.api.baseUrl()));
		return main;
	}

	/** Logged in, on the main tabs' account tab. */
	static Activity accountTab(String phone, String uid, String pwd) throws Exception {
		return accountTab(mainTabs(phone, uid, pwd));
	}

	static Activity accountTab(Activity main) {
		main.findViewById(R.id.tv_account).performClick();
		// 100 ms of time lets the work that the tab switch posted run before callers read the
		// tab's views.
		AppHost.passTime(100);
		return main;
	}

	@Test
	public void balanceIsFetchedShownAndCachedAndSwitchingAccountGoesToLogin() throws Exception {
		Activity main = accountTab(AppHost.PHONE, "10001", "123456");
		// The balance arrives through a request, so the test polls until it reads 100.
		AppHost.waitFor("the balance", () -> text(main, R.id.tv_balance).equals("100"));
		assertEquals("分钟", text(main, R.id.tv_balance2));

		// the detail screen shows the cached reply at once, no request
		main.findViewById(R.id.tv_detail).performClick();
		Activity detail = AppHost.next(main);
		assertTrue(detail instanceof BalanceActivity);
		assertEquals(AppHost.PHONE, text(detail, R.id.tv_phone));
		assertEquals("10001", text(detail, R.id.tv_account));
		assertEquals("100分钟", text(detail, R.id.tv_blance));
		assertEquals("无", text(detail, R.id.tv_efftime));
		// The validity date is computed as 30 days after today at run time, so the check holds
		// whatever day the test runs.
		assertEquals(LocalDate.now().plusDays(30).toString(), text(detail, R.id.tv_validay));

		detail.findViewById(R.id.tv_swithc).performClick();
		Activity login = AppHost.next(detail);
		assertTrue(login instanceof LoginActivity);
		Activity other = AppHost.typeAndLogIn(login, "13900139000", "10002", "654321");
		other.findViewById(R.id.tv_account).performClick();
		// The second account sees its own balance of 0 instead of the 100 cached for the first
		// account, which shows the cache belongs to each account.
		AppHost.waitFor("the other account's balance", () -> text(other, R.id.tv_balance).equals("0"));
	}

	/** From the login screen's "forgot password": the splash, then the login screen. */
	private static Activity findPasswordScreen() throws Exception {
		Activity splash = AppHost.launch();
		// Two seconds of time let the splash hand over to the login screen.
		AppHost.passTime(2000);
		Activity login = AppHost.next(splash);
		login.findViewById(R.id.tv_find).performClick();
		Activity find = AppHost.next(login);
		assertTrue(find instanceof PasswordFindActivity);
		type(find, R.id.et_reg_phone, AppHost.PHONE);
		// The phone field regroups the number as 3, 4 and 4 digits as the text is set.
		assertEquals("138 0013 8000", text(find, R.id.et_reg_phone));
		return find;
	}

	@Test
	public void findPasswordSendsACodeCountsDownAndListsThePhonesAccounts() throws Exception {
		Activity find = findPasswordScreen();
		TextView codeButton = (TextView) find.findViewById(R.id.bt_regcode);
		codeButton.performClick();
		AppHost.waitFor("the countdown", () -> !codeButton.isEnabled());
		// The countdown shows 24 right after the request, 23 one second later, and after 24 more
		// seconds the button is enabled again with its plain label.
		assertEquals("获取验证码(24)", codeButton.getText().toString());
		assertEquals("验证码已发送，请注意查收", lastToast());
		AppHost.passTime(1000);
		assertEquals("获取验证码(23)", codeButton.getText().toString());
		AppHost.passTime(24000);
		assertTrue(codeButton.isEnabled());
		assertEquals("获取验证码", codeButton.getText().toString());

		// The code sent by the server is read back with smsCode, so this test passes only if the
		// send request really reached the server.
		type(find, R.id.et_reg_invite, smsCode(AppHost.PHONE));
		find.findViewById(R.id.tv_title_right).performClick();
		// awaitNext is used here and not next, because the result screen opens only after the
		// server answers.
		Activity result = AppHost.awaitNext(find);
		assertTrue(result instanceof FindResultActivity);
		ViewGroup accounts = (ViewGroup) result.findViewById(R.id.ll_account);
		assertEquals(1, accounts.getChildCount());
		assertEquals("账号：10001    密码：******", ((TextView) accounts.getChildAt(0)).getText().toString());
		result.findViewById(R.id.cb_showpwd).performClick();
		// The password stays masked until the show-password box is ticked, and then the account's
		// real password appears.
		assertEquals("账号：10001    密码：123456", ((TextView) accounts.getChildAt(0)).getText().toString());
	}

	@Test
	public void findPasswordWithAWrongCodeShowsItsError() throws Exception {
		Activity find = findPasswordScreen();
		type(find, R.id.et_reg_invite, "000000");
		find.findViewById(R.id.tv_title_right).performClick();
		AppHost.waitFor("the error", () -> "验证码错误".equals(lastToast()));
		// A wrong code leaves the app on the find screen and opens no screen after it.
		assertNull(AppHost.next(find));
	}

	/** Logged in, the account tab's settings, the area code row: the area code screen. */
	private static Activity[] areaCodeScreen() throws Exception {
		Activity main = accountTab(AppHost.PHONE, "10001", "123456");
		main.findViewById(R.id.tv_set).performClick();
		Activity settings = AppHost.next(main);
		assertTrue(settings instanceof DialSetActivity);
		settings.findViewById(R.id.rlyt_localecode).performClick();
		Activity profile = AppHost.next(settings);
		assertTrue(profile instanceof ProfileUpdateActivity);
		assertEquals("设置区号", text(profile, R.id.tv_title));
		// Both screens are returned because the test goes on to read the settings screen after the
		// profile screen has closed.
		return new Activity[] { settings, profile };
	}

	@Test
	public void aValidAreaCodeIsSavedAndShown() throws Exception {
		Activity[] screens = areaCodeScreen();
		type(screens[1], R.id.et_clear, "0755");
		screens[1].findViewById(R.id.bt_save).performClick();
		// The toast is checked with no wait, so saving a valid code completes on the tap.
		assertEquals("区号设置成功", lastToast());
		assertTrue(screens[1].isFinishing());
		assertTrue(AppHost.back(screens[1]) == screens[0]);
		assertEquals("0755", text(screens[0], R.id.tv_localecode));
		assertEquals("0755", OtherPrefs.getLocationCode(screens[0]));
	}

	@Test
	public void anInvalidAreaCodeIsRefused() throws Exception {
		Activity[] screens = areaCodeScreen();
		// The same digits with an extra leading 1 are refused, the screen stays open and the value
		// is not stored.
		type(screens[1], R.id.et_clear, "10755");
		screens[1].findViewById(R.id.bt_save).performClick();
		assertEquals("区号格式不正确，如 0755", lastToast());
		assertFalse(screens[1].isFinishing());
		assertFalse("10755".equals(OtherPrefs.getLocationCode(screens[1])));
	}

	@Test
	public void noticesAreFetchedStoredGroupedAndATapOpensTheLink() throws Exception {
		// Seeds two entries separated by ';', each made of '|'-separated fields; the group row
		// below shows both titles.
		api.notice("周末活动|周末通话半价|news|3366cc;新手指南|三步学会回拨|explain|33aa55");
		Activity main = mainTabs(AppHost.PHONE, "10001", "123456");
		// the main tabs' own request: the seeded text and news notices and the one of two news items
		AppHost.waitFor("the notices stored", () -> notices(main) == 4);
		accountTab(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_newnotice).getVisibility());
		main.findViewById(R.id.tv_notice).performClick();
		// The new-notice mark shows until the notice row is tapped, and the tap hides it before
		// the notice screen opens.
		assertEquals(View.GONE, main.findViewById(R.id.iv_newnotice).getVisibility());
		Activity notices = AppHost.next(main);
		assertTrue(notices instanceof NoticeActivity);
		ListView list = (ListView) notices.findViewById(R.id.lv_notice);
		// a text, a news item, and the notice of two news items in one group
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("欢迎使用回拨电话", text(row(list, 0), R.id.tv_msg));
		assertEquals("充值优惠", text(row(list, 1), R.id.tv_server_title));
		ViewGroup group = (ViewGroup) row(list, 2).findViewById(R.id.ll_content);
		assertEquals(2, group.getChildCount());
		assertEquals("周末活动", ((TextView) group.getChildAt(0).findViewById(R.id.tv_server_title2)).getText().toString());
		assertEquals("新手指南", ((TextView) group.getChildAt(1).findViewById(R.id.tv_server_title)).getText().toString());

		// Tapping the group's second item opens its link in the web screen, whose title then
		// follows the loaded page's title.
		group.getChildAt(1).performClick();
		Activity page = AppHost.next(notices);
		assertTrue(page instanceof WebViewActivity);
		assertEquals("常见问题", HostWebView.show((WebView) page.findViewById(R.id.webView1)));
		assertEquals("常见问题", text(page, R.id.tv_title));
	}

	/** The list's row at the position, scrolled to as the user scrolls. */
	private static View row(ListView list, int position) {
		// setSelection scrolls the list and 10 ms of time lets it lay out, so the child index is
		// the position minus the first visible one; for example, position 2 with first visible 1
		// gives child 1.
		list.setSelection(position);
		AppHost.passTime(10);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void theWebPageShowsItsTitleGoesBackThroughItsHistoryAndHasItsMenu() throws Exception {
		Activity main = accountTab(AppHost.PHONE, "10001", "123456");
		main.findViewById(R.id.tv_explain).performClick();
		Activity page = AppHost.next(main);
		assertTrue(page instanceof WebViewActivity);
		assertEquals("充值说明", text(page, R.id.tv_title));
		WebView web = (WebView) page.findViewById(R.id.webView1);
		// The web screen starts with the title it was given and replaces it with the page's own
		// title once the page is shown.
		assertEquals("常见问题", HostWebView.show(web));
		assertEquals("常见问题", text(page, R.id.tv_title));
		assertEquals(View.GONE, page.findViewById(R.id.ll_loading).getVisibility());

		HostWebView.tapLink(web, "官方网站");
		assertEquals("官方网站", text(page, R.id.tv_title));
		page.findViewById(R.id.iv_title_right).performClick();
		page.findViewById(R.id.tv_copyurl).performClick();
		// The copied link is that of the page now shown, reached through the link tap, not the
		// page the screen started with.
		String wap = AppHost.api.baseUrl() + "pages/wap";
		ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(wap, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", lastToast());
		page.findViewById(R.id.iv_title_right).performClick();
		page.findViewById(R.id.tv_fontsize).performClick();
		page.findViewById(R.id.tv_large).performClick();
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());

		// Back first walks the web history, which restores the start page and its title; the
		// second back, with no history left, finishes the screen.
		page.onBackPressed();
		assertEquals("常见问题", HostWebView.show(web));
		assertEquals("常见问题", text(page, R.id.tv_title));
		page.findViewById(R.id.iv_title_right).performClick();
		page.findViewById(R.id.tv_openbr).performClick();
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Open in browser hands over the start page's address, since back already returned to it.
		assertEquals(AppHost.api.baseUrl() + "pages/explain", browser.getDataString());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionItsRowsDoWhatTheySayAndTheLogoOpensTheSignature() throws Exception {
		// The host certificate is set as the app's signature before login, so the signature screen
		// reports on these bytes.
		byte[] certificate = hostCertificate();
		AppHost.signWith(certificate);
		Activity main = accountTab(AppHost.PHONE, "10001", "123456");
		main.findViewById(R.id.iv_about).performClick();
		Activity about = AppHost.next(main);
		assertTrue(about instanceof AboutActivity);
		assertEquals("版本号：1.0", text(about, R.id.tv_version));
		String wap = AppHost.api.baseUrl() + "pages/wap";
		assertEquals(wap, text(about, R.id.tv_wap));
		assertEquals("075500000001", text(about, R.id.tv_serverphone));
		assertEquals("100000001", text(about, R.id.tv_serverqq));

		about.findViewById(R.id.rlyt_wap).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(wap, site.getDataString());
		about.findViewById(R.id.tv_servicer).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(CallWaitActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("075500000001", call.getStringExtra("phone"));
		about.findViewById(R.id.tv_qq).performClick();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000001&version=1",
				shadowOf(about).getNextStartedActivity().getDataString());

		// Thirty-one taps on the logo start nothing, and the thirty-second tap opens the signature
		// screen.
		for (int i = 0; i < 31; i++) {
			about.findViewById(R.id.imageView1).performClick();
		}
		assertNull(shadowOf(about).peekNextStartedActivity());
		about.findViewById(R.id.imageView1).performClick();
		Activity sign = AppHost.next(about);
		assertTrue(sign instanceof SignActivity);
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(certificate));
		assertEquals("SHA256withECDSA", text(sign, R.id.signname));
		// Each shown field is compared with values taken from the same certificate bytes: its
		// serial number, its subject and Arrays.hashCode of its encoded form.
		assertEquals(cert.getSerialNumber().toString(), text(sign, R.id.sign_number));
		assertTrue(text(sign, R.id.subjectDN).contains("CN=Local Host Device"));
		assertEquals(String.valueOf(java.util.Arrays.hashCode(certificate)), text(sign, R.id.signcode));
		// the certificate is not the app's own: the blocking error dialog shows over the screen
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the unlock check stays as written: a code that is not its own leaves the marks shown
		type(sign, R.id.secret, "123456");
		sign.findViewById(R.id.open).performClick();
		assertEquals(View.VISIBLE, sign.findViewById(R.id.marks_view).getVisibility());
	}

	/** A self-signed X.509 certificate of the host's own (not the app's). */
	static byte[] hostCertificate() throws Exception {
		// Parses the PEM resource and returns its DER encoding, the same bytes that signWith
		// receives and that the signcode check hashes.
		try (InputStream in = AccountJobsTest.class.getResourceAsStream("/com/quabevia/mobile/host-certificate.pem")) {
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
		}
	}
}
