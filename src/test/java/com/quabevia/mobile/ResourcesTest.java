package com.quabevia.mobile;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources are packaged under the numbers the first commit's R gives them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void literalDrawableNumbersAndCardValuesResolve() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// KeyboardBgActivity and KeyboardBgItemClickListener name the built-in skin by number.
		assertEquals("bg_keyboard_key_default", res.getResourceEntryName(2130837527));
		assertEquals("bg_keyboard_key", res.getResourceEntryName(2130837526));
		// RechargeCardActivity: entry 0 means "not chosen", then one per moneyOptions value.
		String[] cardMoney = res.getStringArray(R.array.card_money);
		// Six entries: "not chosen" and five values.
		assertEquals(6, cardMoney.length);
		assertEquals("100元", cardMoney[1]);
	}
}
