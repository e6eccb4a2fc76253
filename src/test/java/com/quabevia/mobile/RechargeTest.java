/*
 * Drives the recharge screens from a logged-in main screen: the goods list, the payment-way screen
 * and its rows, the recharge card screen, and the data-plan screen reached through a link. Each
 * test starts with loggedIn, which also waits until the configuration has stored the goods, so the
 * recharge list has entries before it is opened. Results are read back from toasts, view texts,
 * the card screen finishing itself and the SMS the API server recorded. The UnionPay paid-answer
 * switch is global to the run, so it is turned on and back off within one try/finally.
 */
package com.quabevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevia.mobile.activity.FlowActivity;
import com.quabevia.mobile.activity.RechargeActivity;
import com.quabevia.mobile.activity.RechargeCardActivity;
import com.quabevia.mobile.activity.RechargeWayActivity;
import com.quabevia.mobile.app.OtherPrefs;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.api.ApiState;

/** Recharge and its ways, recharge cards, data-plan top-up; from the app's start against the stand-ins. */
public class RechargeTest extends AppHost {

	@Test
	public void theGoodsAreListedAndEachWayReachesItsPaymentStandIn() throws Exception {
		Activity main = loggedIn();
		Activity recharge = openRecharge(main);
		LinearLayout meals = (LinearLayout) recharge.findViewById(R.id.llyt_meal);
		// Three goods come from the configuration: 10 yuan, 50 yuan and one priced 29.9.
		assertEquals(3, meals.getChildCount());
		assertEquals("￥10", text(meals.getChildAt(0), R.id.tv_money));
		assertEquals("10元话费", text(meals.getChildAt(0), R.id.tv_meal));
		assertEquals("￥50", text(meals.getChildAt(1), R.id.tv_money));
		// a price in fen that is not whole yuan keeps its jiao
		assertEquals("￥29.9", text(meals.getChildAt(2), R.id.tv_money));

		// The first goods row (10 yuan) opens the way screen for the logged-in account itself,
		// 10001.
		meals.getChildAt(0).performClick();
		Activity way = next(recharge);
		assertTrue(way instanceof RechargeWayActivity);
		assertEquals("10001", text(way, R.id.tv_account));
		// For a recharge of the own account all six payment rows are shown; the data-plan test
		// below shows that a flow order hides some.
		for (int row : new int[] { R.id.rlyt_deyx, R.id.rlyt_cmcc, R.id.rlyt_unicom, R.id.rlyt_alipay, R.id.rlyt_union, R.id.rlyt_belive }) {
			assertEquals(View.VISIBLE, way.findViewById(row).getVisibility());
		}

		// Alipay: the order is made, the plugin stand-in answers unpaid
		way.findViewById(R.id.rlyt_alipay).performClick();
		// The Alipay answer arrives after the order request returns, so the toast is polled for
		// rather than asserted right after the click.
		waitFor("Alipay's answer", () -> "cancel".equals(ShadowToast.getTextOfLatestToast()));

		// a bank card: the order's tn goes to UnionPay, whose pay screen answers unpaid
		way.findViewById(R.id.rlyt_union).performClick();
		// The pay screen only starts once the order and its tn have come back, so it is awaited
		// instead of taken at once.
		Activity pay = awaitNext(way);
		assertTrue(pay instanceof PayActivity);
		// Leaving the pay screen with back is how it answers unpaid, which gives the cancel toast.
		back(pay);
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

		// paid only because this test sets the UnionPay stand-in to answer so
		UPPayAssistEx.setAnswerPaidForTests(true);
		try {
			// This row also goes through the UnionPay pay screen, which now answers paid.
			way.findViewById(R.id.rlyt_belive).performClick();
			back(awaitNext(way));
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		} finally {
			// Reset even when an assertion above fails, so later tests get the unpaid answer
			// again.
			UPPayAssistEx.setAnswerPaidForTests(false);
		}

		// a carrier's card opens the card screen
		way.findViewById(R.id.rlyt_cmcc).performClick();
		Activity card = next(way);
		assertTrue(card instanceof RechargeCardActivity);
		assertEquals("移动充值卡", text(card, R.id.tv_title));
	}

	@Test
	public void anAcceptedCardRaisesTheBalanceAndAnEmptyFieldOrUnknownCardIsRefused() throws Exception {
		Activity main = loggedIn();
		Activity recharge = openRecharge(main);
		((LinearLayout) recharge.findViewById(R.id.llyt_meal)).getChildAt(1).performClick();
		Activity way = next(recharge);
		way.findViewById(R.id.rlyt_deyx).performClick();
		Activity card = next(way);
		assertEquals("本站充值卡", text(card, R.id.tv_title));
		// The card-value spinner is hidden for this site's own cards; the Unicom card in the
		// data-plan test needs it.
		assertEquals(View.GONE, card.findViewById(R.id.spinner1).getVisibility());

		card.findViewById(R.id.bt_charge).performClick();
		// The empty-field check runs before any request, so this toast is there at once without
		// waiting.
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());

		enterCard(card, "8800999", "123456");
		// An unknown card number is refused by the server, so the answer is polled for.
		waitFor("unknown card refused", () -> "卡号不存在".equals(ShadowToast.getTextOfLatestToast()));

		enterCard(card, "8800001", "123456");
		// The card screen finishes itself once the card is accepted.
		waitFor("card accepted", card::isFinishing);
		assertEquals("充值成功，50.00元已到账", ShadowToast.getTextOfLatestToast());

		// back to the main screen: the account tab asks money for the balance, now 60 yuan = 600 minutes
		back(back(back(card)));
		main.findViewById(R.id.tv_account).performClick();
		// The balance view only exists once the account tab's content is built, so the wait checks
		// for null before reading it.
		waitFor("balance", () -> main.findViewById(R.id.tv_balance) != null && "600".equals(text(main, R.id.tv_balance)));
	}

	@Test
	public void aNumbersCarrierPicksItsDataPlansAndOneIsToppedUpForThatNumber() throws Exception {
		Activity main = loggedIn();
		// The data-plan goods are stored separately from the recharge goods that loggedIn waits
		// for.
		waitFor("flow goods from conf", () -> !OtherPrefs.getFlowGoods(main).isEmpty());
		// a link to the data-plan screen, opened from outside (a message, a page)
		newIntent(main, new Intent(Intent.ACTION_VIEW, Uri.parse("deyxmobile://app/data/skip?classname=FlowActivity")));
		Activity flow = next(main);
		assertTrue(flow instanceof FlowActivity);
		ListView plans = (ListView) flow.findViewById(R.id.lv_flow_item);
		// the SIM's own number: China Mobile
		assertEquals("中国移动", text(flow, R.id.tv_isp));
		// With the SIM's own number only the China Mobile plan is listed, so the list is filtered
		// by the number's carrier.
		assertEquals(1, plans.getAdapter().getCount());
		assertEquals("移动100M", text(plans.getAdapter().getView(0, null, plans), R.id.tv_flow_name));

		EditText phone = (EditText) flow.findViewById(R.id.et_phone);
		phone.setText("");
		// After the field is cleared, the three digits 130 are already enough to switch the
		// carrier and the plan list to China Unicom.
		type(phone, "130");
		assertEquals("中国联通", text(flow, R.id.tv_isp));
		assertEquals(1, plans.getAdapter().getCount());
		View plan = plans.getAdapter().getView(0, null, plans);
		assertEquals("联通100M", text(plan, R.id.tv_flow_name));
		assertEquals("￥10", text(plan, R.id.tv_flow_price));
		// Three digits are not a whole number yet, so the click is refused with a toast and no
		// screen opens.
		plans.performItemClick(plan, 0, 0);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		// Appended to 130 this gives 13012345678, eleven digits, which the way screen then shows
		// as the account.
		type(phone, "12345678");
		plans.performItemClick(plan, 0, 0);
		Activity way = next(flow);
		assertEquals("13012345678", text(way, R.id.tv_account));
		assertEquals(View.VISIBLE, way.findViewById(R.id.rlyt_unicom).getVisibility());
		assertEquals(View.VISIBLE, way.findViewById(R.id.rlyt_alipay).getVisibility());
		// For a flow order on a Unicom number the China Mobile card row is hidden.
		assertEquals(View.GONE, way.findViewById(R.id.rlyt_cmcc).getVisibility());

		// a China Unicom card of 30 pays the flow order: the number gets the plan
		way.findViewById(R.id.rlyt_unicom).performClick();
		Activity card = next(way);
		((Spinner) card.findViewById(R.id.spinner1)).setSelection(3);
		enterCard(card, "9200001", "246802");
		waitFor("flow paid", card::isFinishing);
		// The newest SMS the API server recorded goes to the entered number, not to the logged-in
		// account.
		ApiState.Sms sms = api.sentSms().get(api.sentSms().size() - 1);
		assertEquals("13012345678", sms.phone);
		assertEquals("您已成功充值联通100M。", sms.text);
	}

	/**
	 * Logs in as account 10001 on AppHost's PHONE and waits for the goods from the configuration,
	 * which the recharge list is built from.
	 */
	private static Activity loggedIn() throws Exception {
		Activity main = logIn(PHONE, "10001", "123456");
		waitFor("goods from conf", () -> !OtherPrefs.getGoods(main).isEmpty());
		return main;
	}

	/** The discover tab's second row, recharge. */
	private static Activity openRecharge(Activity main) throws Exception {
		main.findViewById(R.id.tv_find).performClick();
		// Lets the discover tab show its list before the adapter is read.
		passTime(100);
		ListView rows = (ListView) main.findViewById(R.id.lv_find);
		// The adapter builds row 1 itself, because performItemClick needs a row view, and the
		// row's own id is passed with it.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
		Activity recharge = next(main);
		assertTrue(recharge instanceof RechargeActivity);
		return recharge;
	}

	/**
	 * Clears both fields before typing, so one card screen can be tried several times in a row,
	 * then presses charge.
	 */
	private static void enterCard(Activity card, String number, String password) {
		// Each card field is a compound view whose inner et_clear EditText holds the text, so the
		// lookup goes down two levels.
		EditText no = (EditText) card.findViewById(R.id.et_carnum).findViewById(R.id.et_clear);
		EditText pwd = (EditText) card.findViewById(R.id.et_cardpwd).findViewById(R.id.et_clear);
		no.setText("");
		type(no, number);
		pwd.setText("");
		type(pwd, password);
		card.findViewById(R.id.bt_charge).performClick();
	}

	/** Types the digits one by one, as the keyboard does. */
	private static void type(EditText field, String digits) {
		for (char c : digits.toCharArray()) {
			// Appending one character at a time lets change listeners see every prefix, as the
			// carrier lookup needs after 130.
			field.append(String.valueOf(c));
		}
	}

	/**
	 * Activity and View each have findViewById without a shared type for it, hence the two
	 * overloads.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
