package com.quabevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources are packaged under the numbers the first commit's R gives them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void loginLayoutInflatesWithTheViewsTheScreenLooksUp() {
		Context context = RuntimeEnvironment.getApplication();
		View login = LayoutInflater.from(context).inflate(R.layout.activity_login, null);
		for (int id : new int[] { R.id.et_login_phone, R.id.et_login_account, R.id.et_login_pwd,
				R.id.bt_login, R.id.tv_server, R.id.tv_help, R.id.tv_find }) {
			assertNotNull(login.findViewById(id));
		}
		assertEquals("登录", context.getString(R.string.login));
	}

	@Test
	public void literalDrawableNumbersAndCardValuesResolve() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// KeyboardBgActivity and KeyboardBgItemClickListener name the built-in skin by number.
		assertEquals("bg_keyboard_key_default", res.getResourceEntryName(2130837527));
		assertEquals("bg_keyboard_key", res.getResourceEntryName(2130837526));
		// RechargeCardActivity: entry 0 means "not chosen", then one per moneyOptions value.
		String[] cardMoney = res.getStringArray(R.array.card_money);
		assertEquals(6, cardMoney.length);
		assertEquals("100元", cardMoney[1]);
	}
}
