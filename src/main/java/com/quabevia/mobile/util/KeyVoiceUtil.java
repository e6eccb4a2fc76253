/*
 * Holds and plays the app's key-press sounds. With no pack name, soundIds holds the ten entries
 * 0-9, which are passed to ToneGenerator as tone types. With a pack, SoundLoadTask fills soundIds
 * with SoundPool ids on a background thread while loading is true, and playKey stays silent until
 * loading clears. unzipPack extracts a downloaded pack into the raw directory, and KeyPlayTask
 * replays a loaded pack through playKey.
 */
package com.quabevia.mobile.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Handler;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.mobile.app.OtherPrefs;
import com.quabevia.mobile.protocol.pojo.KeyVoicePojo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 按键音播放工具类
 */
public class KeyVoiceUtil {

	private static final String TAG = "KeyVoiceUtil";

	private static class InstanceHolder {
		public static volatile KeyVoiceUtil instance = new KeyVoiceUtil();
	}

	private KeyVoiceUtil() {

	}

	public static KeyVoiceUtil getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Up to 10 streams can play at once on the music stream.
	 */
	SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

	ArrayList<Integer> soundIds;
	float volume;
	boolean loading = false;
	private Thread loaderThread;
	private ToneGenerator toneGenerator;
	private int currentIndex;

	private String currentPackName;

	/**
	 * 加载音效配置
	 * 
	 * @param context
	 */
	public void initFromSettings(final Context context) {
		if (OtherPrefs.isToneOpen(context)) {
			currentPackName = OtherPrefs.getKeyvoiceName(context);
			initSounds(currentPackName, OtherPrefs.getKeyvoiceQupu(context), null);
		}
	}

	/**
	 * 播放指定的key声音
	 * 
	 * @param key
	 */
	public void playKey(int key) {
		try {
			NLog.d(TAG, "play loading = %1$s; key = %2$s", loading, key);
			if (!loading) {
				if (TextUtils.isEmpty(currentPackName)) {
					try {
						if (toneGenerator == null)
							toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 50);
						// In the default set, the key number itself is the tone type, played for
						// 150 ms.
						toneGenerator.startTone(soundIds.get(key), 150);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// A list longer than 10 comes from a rows string and is played in that order,
					// one step per press whatever the key, wrapping to the start; shorter lists
					// are indexed by key.
					if (soundIds.size() > 10) {
						NLog.d(TAG, "play curIndex = %s", currentIndex);
						soundPool.play(soundIds.get(currentIndex), volume, volume, 1, 0, 1f);
						currentIndex++;
						if (currentIndex >= soundIds.size())
							currentIndex = 0;
					}
					else
						soundPool.play(soundIds.get(key), volume, volume, 1, 0, 1f);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void configure(String fileName, String rows, boolean play, Handler callback) {
		try {
			if (play) {
				// A running playback thread is interrupted before the pack is replaced.
				if (loaderThread != null) {
					loaderThread.interrupt();
					loaderThread = null;
				}
				currentPackName = fileName;
				initSounds(fileName, rows, callback);
			}
			else {
				loaderThread.interrupt();
				loaderThread = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPlayback(final Handler callback) {
		loaderThread = new Thread(new KeyPlayTask(this, callback));
		loaderThread.start();
	}

	/**
	 * Stops any playback, and reloads only when the saved pack name differs from the loaded one.
	 */
	public void reloadIfChanged(Context context) {
		if (loaderThread != null) {
			loaderThread.interrupt();
			loaderThread = null;
		}
		if (!OtherPrefs.getKeyvoiceName(context).equals(currentPackName)) {
			initFromSettings(context);
		}
	}

	public void release() {
		NLog.d(TAG, "destroy---->");
		try {
			soundPool.release();
			if (toneGenerator != null)
				toneGenerator.release();
			if (loaderThread != null) {
				loaderThread.interrupt();
				loaderThread = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSounds(final String packName, final String rows, final Handler callback) {
		// Each init starts a new list and index, so ids from the previous pack are dropped.
		currentIndex = 0;
		soundIds = new ArrayList<Integer>();
		NLog.d(TAG, "init start---->%s", packName);
		if (TextUtils.isEmpty(packName)) {
			applyDefaults(false);
		}
		else {
			loadSoundsAsync(packName, rows, callback);
		}
	}

	/**
	 * With reset false, this fills the ten default tone entries. With reset true, it rewrites the
	 * saved settings to the built-in set and reloads through initFromSettings, which only reloads
	 * when tones are enabled.
	 */
	void applyDefaults(boolean reset) {
		if (!reset) {
			for (int i = 0; i <= 9; i++) {
				soundIds.add(i);
			}
			NLog.d(TAG, "init default---->%s", soundIds.size());
		}
		else {
			Context context = AppConfigure.getAppContext();
			OtherPrefs.setKeyvoiceName(context, "");
			OtherPrefs.setKeyvoiceQupu(context, "");
			OtherPrefs.setKeyvoiceShowName(context, "系统");
			initFromSettings(context);
		}
	}

	private void loadSoundsAsync(final String packName, final String rows, final Handler callback) {
		// loading is set before the thread starts, so playKey and KeyPlayTask see it at once;
		// SoundLoadTask clears it when done.
		loading = true;
		SoundLoadTask task = new SoundLoadTask(this, packName, rows, callback);
		new Thread(task).start();
	}

	public void loadPack(KeyVoicePojo voice, Handler callback) {

		File packFile = new File(new StringBuilder(String.valueOf(AppConfigure.getDirPath("raw")))
				.append(File.separator).append(voice.rawName).toString());

		// A pack directory with more than nine files counts as installed, and the callback gets 1
		// at once; the download thread is started either way.
		if (packFile.exists()) {
			if (packFile.isDirectory()) {
				String[] files = packFile.list();
				if (files.length > 9) {
					if (callback != null)
						callback.sendEmptyMessage(1);
				}
			}
		}
		new Thread(new KeyVoiceDownloadTask(this, voice, callback)).start();
	}

	void unzipPack(File zipFile, String packName, Handler callback) {
		ZipEntry zipEntry;

		try {
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(fis);
			BufferedInputStream in = new BufferedInputStream(zis);
			String dirPath = new StringBuilder(String.valueOf(AppConfigure.getDirPath("raw")))
					.append(File.separator).append(packName).toString();
			// directory entries are skipped; parent folders are created for each file
			while ((zipEntry = zis.getNextEntry()) != null) {
				if (!zipEntry.isDirectory()) {
					// Entry names may contain folders; a name like "../a.mp3" resolves beside the
					// pack directory and fails the check below.
					File file = new File(dirPath, zipEntry.getName());
					// skip entries that would land outside the pack directory
					if (!file.getCanonicalPath().startsWith(new File(dirPath).getCanonicalPath() + File.separator)) {
						continue;
					}
					if (!file.exists()) {
						File parent = new File(file.getParent());
						parent.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream dest = new BufferedOutputStream(fos);
					// The buffered wrapper over zis returns -1 at the end of the current entry, so
					// each file receives only its own bytes.
					for (int c; (c = in.read()) != -1;) {
						dest.write(c);
					}

					dest.close();
					fos.close();
				}
				else {
					continue;
				}
			}
			in.close();
			zis.close();
			fis.close();
			// The archive is deleted only after a successful extraction; callback message 1
			// signals success and 2 signals failure.
			zipFile.delete();
			NLog.d(TAG, "Decompressed");
			if (callback != null)
				callback.sendEmptyMessage(1);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			if (callback != null)
				callback.sendEmptyMessage(2);
		}
	}
}
