/*
 * Maps phone numbers to area names using two local tables, one from mobile prefixes to area ids
 * and one from area ids and codes to names. On first load a bundled zip is unpacked to external
 * storage, its GBK text is parsed into both tables, the file is deleted, and after five seconds
 * the call-log and contact caches are filled. Lookups go through areaCache, keyed by mobile prefix
 * or area code. The loaded and callLogLoaded flags make getAreaCode and getAreaName return empty
 * strings until import or caching has finished.
 */
package com.quabevia.mobile.app;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.data.AreaData;
import com.quabevia.mobile.data.CallLogData;
import com.quabevia.mobile.data.ContactEvent;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.data.LocatData;
import com.quabevia.mobile.data.StateData;
import com.quabevia.mobile.data.TextData;
import com.quabevia.mobile.db.AreaDao;
import com.quabevia.mobile.db.LocatDao;
import com.quabevia.mobile.util.PhoneNumberUtil;
import com.j256.ormlite.support.DatabaseConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LocatHelper {

	private static final String LOG_TAG = "LocatHelper";
	private static LocatHelper instance;
	LocatDao locatDao;
	AreaDao areaDao;
	private Context context;

	private LocatHelper() {
	}

	/**
	 * Calls init only on the first call, so the context and DAOs exist before any lookup;
	 * synchronized so that two callers cannot both run init.
	 */
	public static synchronized LocatHelper getInstance() {
		if (instance == null) {
			instance = SingletonHolder.INSTANCE;
			instance.init();
		}
		return instance;
	}

	private static class SingletonHolder {
		public static volatile LocatHelper INSTANCE = new LocatHelper();
	}

	protected void init() {
		context = AppConfigure.getAppContext();
		locatDao = new LocatDao(context);
		areaDao = new AreaDao(context);
	}

	public void subscribe(Subscriber<TextData> subscriber) {
		NotificationCenter.defaultCenter().subscriber(TextData.class, subscriber);
	}
	
	public void unsubscribe2(Subscriber<TextData> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(TextData.class, subscriber);
	}
	
	public void startLoad(){
		new Thread(new CacheLoadTask(this)).start();
	}

	/**
	 * Set after a full import, or when CacheLoadTask finds enough rows; the cache-filling methods
	 * and getAreaCode do no work until it is true.
	 */
	public boolean loaded = false;
	public boolean callLogLoaded;
	public boolean contactLoaded;
	/**
	 * Empty names are never stored, so a lookup that misses is tried again the next time.
	 */
	public HashMap<String, String> areaCache = new HashMap<String, String>();

	/**
	 * An existing extracted file of the expected size is imported directly; otherwise every file
	 * entry of the raw zip is written under the external storage root and then imported. An
	 * exception before import stops it and is only printed.
	 */
	final void extractData() {
		try {
			File h = new File(Environment.getExternalStorageDirectory()
					+ "/callbg.pg");
			if (h.exists()) {
				if (h.length() == 3858700) {
					importLocatFile();
					return;
				} else {
					h.delete();
				}
			}

			NLog.d(LOG_TAG, "*****start Decompressing");
			InputStream inputStream = context.getResources().openRawResource(
					R.raw.callbg);
			ZipInputStream zipStream = new ZipInputStream(inputStream);
			BufferedInputStream dest = new BufferedInputStream(zipStream);
			String rootPath = Environment.getExternalStorageDirectory()
					+ File.separator;
			ZipEntry entry;
			BufferedOutputStream fos;
			while ((entry = zipStream.getNextEntry()) != null) {
				// directory entries are skipped; parent folders are created for each file
				if (entry.isDirectory()) {
					continue;
				}
				File file = new File(rootPath, entry.getName());
				if (!file.exists()) {
					File parent = new File(file.getParent());
					parent.mkdirs();
				}
				FileOutputStream fileStream = new FileOutputStream(file);
				fos = new BufferedOutputStream(fileStream);
				int data;
				while ((data = dest.read()) != -1) {
					fos.write(data);
				}
				fos.close();
				fileStream.close();
			}
			dest.close();
			zipStream.close();
			inputStream.close();
			NLog.d(LOG_TAG, "*********Decompressed");
			importLocatFile();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines before "startphone" build the prefix list, lines up to "startarea" become LocatData
	 * rows, and the remaining lines become AreaData rows, each section in its own transaction
	 * without auto-commit. The finally block always deletes the file and refreshes the caches, but
	 * loaded is set only if parsing reached the end.
	 */
	private void importLocatFile() {
		BufferedReader bReader = null;
		InputStream inputStream = null;
		DatabaseConnection conn = null;

		try {
			NLog.d(LOG_TAG, "*****start readPhonearea");
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/callbg.pg");
			inputStream = new FileInputStream(f);
			bReader = new BufferedReader(new InputStreamReader(inputStream,
					"GBK"));
			String lineTxt = bReader.readLine();

			int status = 0; // 0 number prefixes, 1 phone section, 2 area section
			int lineNum = 1;
			List<String> areaNums = new ArrayList<>();
			while (lineTxt != null) {
				if (lineTxt.equals("startphone")) {
					status = 1;
					conn = locatDao.getDao().startThreadConnection();
					locatDao.getDao().setAutoCommit(conn, false);
					lineTxt = bReader.readLine();
					continue;
				}

				if (lineTxt.equals("startarea")) {
					status = 2;
					try {
						// The phone rows are committed before the connection moves to the area
						// table.
						locatDao.getDao().commit(conn);
						conn = areaDao.getDao().startThreadConnection();
						areaDao.getDao().setAutoCommit(conn, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					lineTxt = bReader.readLine();
					continue;
				}

				// A line with fewer fields than its section reads throws, and the outer catch then
				// ends the whole import.
				String[] eles = lineTxt.split("\\|");

				switch (status) {
				case 0:
					areaNums.add(eles[1]);
					break;
				case 1:
					LocatData locat = new LocatData();
					String num = eles[0];
					// The last four characters are kept, and the part before them is an index into
					// areaNums: "31234" with areaNums[3] = "139" gives "1391234".
					int i = num.length() - 4;
					locat.mobile = areaNums.get(Integer.parseInt(num
							.substring(0, i))) + num.substring(i);
					locat.areanum = eles[1];
					locat.type = eles[2];
					locatDao.insert(locat);
					break;
				case 2:
					AreaData area = new AreaData();
					area.id = Integer.parseInt(eles[0]);
					area.areanum = Integer.parseInt(eles[1]);
					area.areaname = eles[2];
					areaDao.insert(area);
				}

				lineTxt = bReader.readLine();
				lineNum++;
				if (lineNum % 10000 == 0) {
					NLog.d(LOG_TAG, "*****aaareading=%s", lineNum);
				}

			}

			try {
				areaDao.getDao().commit(conn);
			} catch (Exception e) {
				e.printStackTrace();
			}

			loaded = true;
			NLog.d(LOG_TAG, "*****readed over=%s", lineNum);
		} catch (Exception e) {
			NLog.e(LOG_TAG, "LocatHelper readed Exception:%s",
					e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			try {
				if (bReader != null) {
					bReader.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/callbg.pg");
				f.delete();

				Thread.sleep(5 * 1000);
				refreshCaches();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the user's area code if none is saved yet, then fills areaCache from the call logs
	 * and the contacts.
	 */
	final void refreshCaches() {
		storeDefaultArea();
		cacheCallLogs();
		cacheContacts();
	}

	private void storeDefaultArea() {
		// This only runs when a phone number is saved and no location code exists; while loaded is
		// false, getAreaCode returns an empty string, and that empty string is what gets saved.
		if (!TextUtils.isEmpty(UserPrefs.getPhone(context))) {
			// 电话号码不为空且归属地不存在
			if (TextUtils.isEmpty(OtherPrefs.getLocationCode(context))) {
				OtherPrefs.setPhoneCode(context,
						getAreaCode(UserPrefs.getPhone(context)));
			}
		}
	}

	public void cacheCallLogs() {
		NLog.d(LOG_TAG, "*****start cache CallLog load=%1$s; cache=%2$s",
				loaded, callLogLoaded);
		// The flag is set only when the list is not empty, so an empty call log leaves this method
		// able to run again; getAreaName returns nothing until the flag is set.
		if (loaded && !callLogLoaded) {
			List<CallLogData> list = CallLogManager.getInstance()
					.getCallLogs();
			if (list.size() > 0) {
				for (CallLogData log : list) {
					cachePhone(log.getFilterPhone());
				}
				StateData event = new StateData();
				event.value = 202;
				NotificationCenter.defaultCenter().publish(event);
				callLogLoaded = true;
			}
			NLog.d(LOG_TAG, "*****end cache CallLog %s", areaCache.size());
		}
	}

	public void cacheContacts() {
		NLog.d(LOG_TAG, "*****start cache Contact load=%1$s; cache=%2$s",
				loaded, contactLoaded);
		if (loaded && !contactLoaded) {
			List<ContactInfo> list = ContactManager.getInstance()
					.getContacts();
			if (list.size() > 0) {
				for (ContactInfo log : list) {
					for (String p : log.phones) {
						cachePhone(p);
					}
				}
				ContactEvent event = new ContactEvent();
				event.value = 203;
				NotificationCenter.defaultCenter().publish(event);
				contactLoaded = true;
			}
			NLog.d(LOG_TAG, "*****end cache Contact %s", areaCache.size());
		}
	}

	/**
	 * Tries the mobile prefix first and falls back to the area code; keys already in areaCache are
	 * not queried again.
	 */
	private synchronized void cachePhone(String phone) {
		String pre = PhoneNumberUtil.getNumberPrefix(phone);
		if (pre == null)
			pre = PhoneNumberUtil.getAreaCode(phone);
		if (pre != null && !areaCache.containsKey(pre)) {
			String area = lookupArea(pre);
			if (!TextUtils.isEmpty(area)) {
				areaCache.put(pre, area);
			}
		}
	}

	/**
	 * Looks up the area name for a mobile number prefix or an area code.
	 */
	final String lookupArea(String num) {
		// Mobile prefixes go through the location table to an area id; any other input is matched
		// as an area code. Both paths return an empty string on a miss or a database error.
		if (PhoneNumberUtil.getNumberPrefix(num) != null) {
			return this.queryMobileArea(num);
		} else {
			return this.queryAreaByNum(num);
		}

	}

	private synchronized String queryMobileArea(String mobile) {
		try {
			LocatData locat = locatDao.queryFirst("mobile", mobile);
			if (locat != null) {
				AreaData area = areaDao.queryFirst("id", locat.areanum);
				if (area != null) {
					return area.areaname;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private String queryAreaByNum(String areanum) {
		try {
			AreaData area = areaDao.queryFirst("areanum", areanum);
			if (area != null) {
				return area.areaname;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The first seven characters are used as the mobile prefix, and the result gets a leading
	 * zero, so area number 10 gives "010". An empty string is returned before loading, on no
	 * match, or on any error, which includes a phone number shorter than seven characters.
	 */
	public synchronized String getAreaCode(String phone) {
		if (!loaded) {
			return "";
		}
		try {
			LocatData locat = locatDao.queryFirst("mobile",
					phone.substring(0, 7));
			if (locat != null) {
				AreaData area = areaDao.queryFirst("id", locat.areanum);
				if (area != null) {
					return "0" + area.areanum;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Looks in areaCache by prefix and then by area code. An uncached mobile prefix is looked up
	 * on a new thread that publishes a TextData event, and a single space is returned meanwhile.
	 * An uncached area code is queried on this thread and then cached.
	 */
	public synchronized String getAreaName(String phone){
		if (!callLogLoaded) {
			return "";
		}
		String cp = PhoneNumberUtil.getNumberPrefix(phone);
		String ca = PhoneNumberUtil.getAreaCode(phone);
		if (areaCache.containsKey(cp)) {
			return areaCache.get(cp);
		}
		if (areaCache.containsKey(ca)) {
			return areaCache.get(ca);
		}
		if (cp != null) {
			// mobile lookups run in the background and publish the result
			new Thread(new AreaLookupTask(this, cp)).start();
			return " ";
		}
		if (ca != null) {
			String city = lookupArea(ca);
			if (!TextUtils.isEmpty(city)) {
				areaCache.put(ca, city);
				return city;
			}
		}
		return "";
	}

}
