package com.quabevia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.data.Confrence;
import com.quabevia.mobile.data.ModeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Conference records as MeettingActivity writes them and the dial tab lists and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class ConfrenceLogManagerTest {

	@Test
	public void recordsAreKeptNewestFirstAcrossReloadsAndDeleted() throws Exception {
		AppConfigure.init(RuntimeEnvironment.getApplication(), null, null);
		ConfrenceLogManager manager = ConfrenceLogManager.getInstance();
		final List<Integer> events = new ArrayList<Integer>();
		Subscriber<ModeData> listener = new Subscriber<ModeData>() {
			@Override
			public void onEvent(ModeData event) {
				events.add(event.value);
			}
		};
		manager.addListener(listener);
		manager.insertConfrence("13800001111,13912345678");
		Thread.sleep(5);
		manager.insertConfrence("13700002222");
		assertEquals("[13700002222, 13800001111,13912345678]", phones(manager.getConfrences()));

		// the dial tab releases the list when it closes and loads it again when it opens
		manager.release();
		assertEquals("[]", phones(manager.getConfrences()));
		manager.loadRecords();
		for (int i = 0; i < 500 && events.size() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<Confrence> loaded = manager.getConfrences();
		assertEquals("[13700002222, 13800001111,13912345678]", phones(loaded));

		manager.delete(loaded.get(0).id);
		manager.release();
		manager.load();
		manager.removeListener(listener);
		assertEquals("[13800001111,13912345678]", phones(manager.getConfrences()));
		assertEquals(List.of(ModeData.MODE_B, ModeData.MODE_B, ModeData.MODE_A, ModeData.MODE_B, ModeData.MODE_A), events);
	}

	private static String phones(List<Confrence> list) {
		List<String> phones = new ArrayList<String>();
		for (Confrence c : list) {
			phones.add(c.phones);
		}
		return phones.toString();
	}
}
