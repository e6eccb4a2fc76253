package com.quabevia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quabevia.framework.app.AppConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Number areas from raw/callbg, unpacked and imported by LocatHelper as the app's start does. */
@RunWith(RobolectricTestRunner.class)
public class LocatHelperTest {

	@Test
	public void areasOfMobileAndFixedNumbersComeFromTheBundledData() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppConfigure.init(context, null, null);
		HostProviders.install();
		// a logged call, so the import ends by caching the areas of the call log's numbers
		CallLogManager.getInstance().insertRecord("13910001234", "");

		LocatHelper helper = LocatHelper.getInstance();
		// an earlier test's app start may have loaded it
		helper.loaded = helper.callLogLoaded = helper.contactLoaded = false;
		helper.areaCache.clear();
		// Before the import the cache is empty and the table unread, so even a known number gets
		// an empty area code.
		assertEquals("", helper.getAreaCode("13910001234"));
		// what startLoad runs on its thread: an empty table, so the raw resource is unpacked and read
		new CacheLoadTask(helper).run();

		assertTrue(helper.loaded);
		// The bundled data's rows in both tables together; changing raw/callbg changes this count.
		assertEquals(13, helper.locatDao.count() + helper.areaDao.count());
		assertEquals("010", helper.getAreaCode("13910001234"));
		// A seven-digit mobile prefix is enough to find an area.
		assertEquals("0755", helper.getAreaCode("1860755"));
		// A prefix absent from the data gives an empty code, not a failure.
		assertEquals("", helper.getAreaCode("13399990000"));
		assertEquals("北京 北京", helper.getAreaName("13910001234"));
		// Fixed numbers are looked up by their leading area code, with or without a dash after it.
		assertEquals("广东 深圳", helper.getAreaName("075588886666"));
		assertEquals("上海 上海", helper.getAreaName("021-62345678"));
	}
}
