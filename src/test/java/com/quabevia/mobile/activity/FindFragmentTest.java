package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.quabevia.mobile.R;
import com.quabevia.mobile.app.OtherPrefs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The discover tab: conference and recharge first, then the server's rows, each opened by its type. */
@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

	@Test
	public void builtInRowsThenServerRowsOpenTheirScreens() {
		Context app = RuntimeEnvironment.getApplication();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		OtherPrefs.setDiscovery(app, "[{\"name\":\"活动中心\",\"type\":\"inner\",\"url\":\"http://127.0.0.1/pages/news\","
				+ "\"des\":\"充值优惠\",\"title_bar\":\"n\",\"icon\":\"http://127.0.0.1/img/a.png\"}]");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FindFragment fragment = new FindFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = (ListView) fragment.getView().findViewById(R.id.lv_find);
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		assertEquals(MeettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 1, 1);
		assertEquals(RechargeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/pages/news", page.getStringExtra("url"));
		assertEquals("n", page.getStringExtra("title_bar"));
	}
}
