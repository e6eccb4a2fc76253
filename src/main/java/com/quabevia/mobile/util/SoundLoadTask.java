/*
 * Fills KeyVoiceUtil's soundIds from a pack directory on a background thread, then sets the
 * volume, sends 1 to the callback and clears loading. If the directory is missing or an exception
 * is thrown, it resets the settings to the default tones instead.
 */
package com.quabevia.mobile.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class SoundLoadTask implements Runnable {
	final KeyVoiceUtil owner;
	private final String packName;
	private final String soundNames;
	private final Handler callback;

	SoundLoadTask(KeyVoiceUtil keyVoiceUtil, String packName, String soundNames, Handler callback) {
		owner = keyVoiceUtil;
		this.packName = packName;
		this.soundNames = soundNames;
		this.callback = callback;
	}

	public void run() {
		try {
			File dir = new File(new StringBuilder(String.valueOf(AppConfigure.getDirPath("raw")))
					.append(File.separator).append(packName).toString());
			if (dir.exists()) {
				// Without a rows string, every file in the directory is loaded, sorted
				// case-insensitively by path, so file order sets key order.
				if (TextUtils.isEmpty(soundNames)) {
					File[] files = dir.listFiles();
					ArrayList<String> filePaths = new ArrayList<String>();
					for (File file : files) {
						filePaths.add(file.getAbsolutePath());
					}
					Collections.sort(filePaths, String.CASE_INSENSITIVE_ORDER);
					for (String path : filePaths) {
						owner.soundIds.add(owner.soundPool.load(path, 1));
					}
				}
				else {
					String[] names = soundNames.split(",");
					HashMap<String, Integer> sounds = new HashMap<String, Integer>();
					for (String name : names) {
						// Names are looked up as name.mp3, and repeats reuse the first id, so
						// "1,2,1" loads two files but adds three ids.
						if (sounds.containsKey(name)) {
							owner.soundIds.add(sounds.get(name));
						}
						else {
							int id = owner.soundPool.load(dir + File.separator + name + ".mp3", 1);
							sounds.put(name, id);
							owner.soundIds.add(id);
						}
					}
				}

				NLog.d("KeyVoiceUtil", "init end---->soundId=%s", owner.soundIds.size());

				AudioManager am = (AudioManager) AppConfigure.getAppContext().getSystemService(
						Context.AUDIO_SERVICE);

				// The current music stream volume index is used as the SoundPool volume.
				owner.volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				NLog.d("KeyVoiceUtil", "init volume---->%s", owner.volume);
			}
			else {
				owner.applyDefaults(true);
			}
			if (callback != null)
				callback.sendEmptyMessage(1);
		}
		catch (Exception e) {
			e.printStackTrace();
			owner.applyDefaults(true);
		}
		// loading is cleared after both the normal and the exception path, which lets playKey and
		// KeyPlayTask resume.
		owner.loading = false;
	}
}
