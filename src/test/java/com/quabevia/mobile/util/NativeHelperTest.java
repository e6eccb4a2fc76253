package com.quabevia.mobile.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quabevia.mobile.app.SysPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start takes the API address and keys from the native library (libdeyxJni) into SysPrefs. */
@RunWith(RobolectricTestRunner.class)
public class NativeHelperTest {

	@Test
	public void sysPrefsHoldTheApiAddressAndKeysOfTheSettings() {
		Context context = RuntimeEnvironment.getApplication();
		String old = System.getProperty("deyx.sign.key");
		System.setProperty("deyx.sign.key", "key-from-property");
		try {
			// the calls of YXApplication.initAppSettings
			SysPrefs.setHttpUrl(context, NativeHelper.getStr0());
			SysPrefs.setSignKey(context, NativeHelper.getStr1());
			SysPrefs.setPwdKey(context, NativeHelper.getStr2());
		} finally {
			if (old == null)
				System.clearProperty("deyx.sign.key");
			else
				System.setProperty("deyx.sign.key", old);
		}
		assertEquals(setting("deyx.api.url", "DEYX_API_URL", "http://127.0.0.1:18080/"), SysPrefs.getHttpUrl(context));
		assertEquals("key-from-property", SysPrefs.getSignKey(context));
		assertEquals(setting("deyx.pwd.key", "DEYX_PWD_KEY", "local-pwd-key"), SysPrefs.getPwdKey(context));
	}

	/** the property, else the environment, else the default */
	private static String setting(String property, String env, String def) {
		String v = System.getProperty(property);
		if (v == null || v.isEmpty())
			v = System.getenv(env);
		return v == null || v.isEmpty() ? def : v;
	}
}
