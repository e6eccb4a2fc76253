package com.quabevia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ListAdapter;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.mobile.R;
import com.quabevia.mobile.app.AppDirectoryContext;
import com.quabevia.mobile.app.OtherPrefs;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tone pack's row plays it, its "use" label selects it; a pack without a qupu still lists. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardVoiceActivity2Test {

	/** The host gives the app a signing certificate (any bytes); the error dialog then shows. */
	static void signed() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
	}

	@Test
	public void rowPlaysAndUsedLabelSelects() throws Exception {
		signed();
		Context app = RuntimeEnvironment.getApplication();
		AppConfigure.init(app, new AppDirectoryContext(app), null);
		String url = "http://127.0.0.1/files/voice/piano.zip";
		// a downloaded pack: its folder holds more than 9 files; the server sent no qupu
		File dir = new File(AppConfigure.getDirPath("raw"), String.valueOf(url.hashCode()));
		dir.mkdirs();
		for (int i = 0; i < 10; i++) {
			new File(dir, i + ".ogg").createNewFile();
		}
		OtherPrefs.setConfKeyVoice(app, "[{\"name\":\"钢琴\",\"url\":\"" + url + "\"}]");
		OtherPrefs.setToneOpen(app, true);
		KeyboardVoiceActivity2 activity = Robolectric.buildActivity(KeyboardVoiceActivity2.class).setup().get();

		ListAdapter adapter = activity.voiceListView.getAdapter();
		assertEquals(2, adapter.getCount());
		View pack = adapter.getView(1, null, activity.voiceListView);
		pack.findViewById(R.id.tv_used).performClick();
		assertEquals("钢琴", OtherPrefs.getKeyvoiceShowName(app));
		assertEquals(String.valueOf(url.hashCode()), OtherPrefs.getKeyvoiceName(app));
		assertEquals(-1, activity.playingPosition);

		pack.findViewById(R.id.rl_keyboard_voice_item).performClick();
		assertEquals(1, activity.playingPosition);
	}
}
