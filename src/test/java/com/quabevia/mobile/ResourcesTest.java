package com.quabevia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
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
}
