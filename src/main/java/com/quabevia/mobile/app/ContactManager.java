/*
 * Reads phone rows from the system contacts provider, groups them per contact id into ContactInfo
 * objects with normalized numbers, builds a NameMatcher per name for sort keys and pinyin
 * matching, and sorts them with ContactOrder. The sorted list and a number-to-contact index are
 * kept together in load(), which both lookups and searches go through. ContactObserver calls
 * onContactsChanged, which drops the cache and starts at most one pending ContactReloadTask
 * thread; that thread calls reloadAndPublish, which reloads and posts the event through
 * NotificationCenter. Search results are copies, so the cached objects are never given search
 * fields.
 */
package com.quabevia.mobile.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.R;
import com.quabevia.mobile.data.ContactEvent;
import com.quabevia.mobile.data.ContactInfo;
import com.quabevia.mobile.util.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 系统通讯录里的联系人：按字母排序的列表，按名字、拼音首字母和号码查找，头像背景，
 * 添加联系人，以及通讯录变化时发布 ContactEvent（201）。
 * 观察期间（startObserving 到 stopObserving）列表缓存在内存里，变化时重新读取；不观察时每次都从系统读取。
 */
public class ContactManager {

	private static final String TAG = "ContactManager";

	/**
	 * query() reads these columns by position (0 id, 1 name, 2 number, 3 photo id), so the order
	 * here must stay in step with it.
	 */
	private static final String[] PROJECTION = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
			Phone.PHOTO_ID };

	/**
	 * Must have the same length as AVATAR_COLORS, because slot() uses that array's length to index
	 * both; there are 7 entries in each.
	 */
	private static final int[] AVATAR_DRAWABLES = { R.drawable.bg_member1, R.drawable.bg_member2,
			R.drawable.bg_member3, R.drawable.bg_member4, R.drawable.bg_member5, R.drawable.bg_member6,
			R.drawable.bg_member7 };
	private static final int[] AVATAR_COLORS = { R.color.bg_member1, R.color.bg_member2, R.color.bg_member3,
			R.color.bg_member4, R.color.bg_member5, R.color.bg_member6, R.color.bg_member7 };

	/**
	 * Created lazily by getInstance.
	 */
	private static ContactManager instance;

	/**
	 * Set only while an observer is registered; load() prefers it over the app context and
	 * stopObserving uses it to unregister.
	 */
	private Context observedContext;
	private ContentObserver observer;
	/** 观察期间的缓存，null 表示需要重新读取 */
	private List<ContactInfo> contacts;
	/**
	 * Normalized number to the first contact in sorted order that has it; rebuilt together with
	 * contacts in load().
	 */
	private HashMap<String, ContactInfo> phoneIndex;
	/**
	 * True from the moment a reload thread is scheduled until it starts running, so a burst of
	 * change notifications starts only one thread.
	 */
	private boolean reloadPending;
	/** 每个联系人名字的拼音 */
	private final HashMap<ContactInfo, NameMatcher> matchers = new HashMap<ContactInfo, NameMatcher>();

	private ContactManager() {
	}

	/**
	 * Synchronized so two threads calling this at the same time still end up with a single
	 * instance.
	 */
	public static synchronized ContactManager getInstance() {
		if (instance == null) {
			instance = new ContactManager();
		}
		return instance;
	}

	/** 全部联系人，按索引字母和拼音排序（'#' 在最后） */
	public List<ContactInfo> getContacts() {
		// A copy, so callers can sort or remove items without changing the cached list.
		return new ArrayList<ContactInfo>(load());
	}

	/**
	 * 联系人列表和选择联系人时的搜索：名字里有这段文字、拼音（全拼或首字母）匹配，或号码里有这段数字。
	 * 结果是新的 ContactInfo，带上 searchType 和要高亮的 searchKey。
	 */
	public List<ContactInfo> searchContacts(String key) {
		return search(key, false);
	}

	/**
	 * 拨号盘的搜索：号码里有这串数字，或名字的拼音按九宫格数字匹配（如 "726" 找到 "Sam"、"98" 找到 "张…"）。
	 */
	public List<ContactInfo> searchContactsFull(String digits) {
		return search(digits, true);
	}

	/** 有这个号码的联系人（号码先规范化，+86、空格等不影响），没有返回 null */
	public ContactInfo findByPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		// Called for its side effect of building phoneIndex when nothing is cached; the lookup
		// then runs under the lock because stopObserving can clear the index.
		load();
		synchronized (this) {
			return phoneIndex == null ? null : phoneIndex.get(phoneKey(phone));
		}
	}

	/** 没有照片时的头像背景，按位置轮流使用 */
	public int getAvatarDrawable(int index) {
		return AVATAR_DRAWABLES[slot(index)];
	}

	/** 与 getAvatarDrawable 同一位置的颜色 */
	public int getAvatarColor(int index) {
		return AVATAR_COLORS[slot(index)];
	}

	/**
	 * Double modulo keeps negative positions in range: -1 gives (-1 % 7 + 7) % 7 = 6, and 9 gives
	 * 2.
	 */
	private static int slot(int index) {
		return ((index % AVATAR_COLORS.length) + AVATAR_COLORS.length) % AVATAR_COLORS.length;
	}

	/** 打开系统的新建联系人界面，预先填好号码和名字（为空的不填） */
	public static void addContact(Context context, String phone, String name) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		if (!TextUtils.isEmpty(phone)) {
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		}
		if (!TextUtils.isEmpty(name)) {
			intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		}
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			// When no app handles the insert intent, the failure is only logged and nothing is
			// shown.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			NLog.e(TAG, "no contacts app: %s", e.getMessage());
		}
	}

	public void addListener(Subscriber<ContactEvent> subscriber) {
		NotificationCenter.defaultCenter().subscriber(ContactEvent.class, subscriber);
	}

	public void removeListener(Subscriber<ContactEvent> subscriber) {
		NotificationCenter.defaultCenter().unsubscribe(ContactEvent.class, subscriber);
	}

	/** 开始观察系统通讯录，并在后台先读一遍；读完和以后每次变化都发布 ContactEvent 201 */
	public synchronized void startObserving() {
		// Unregisters any earlier observer first, so repeated calls never leave two observers
		// registered and the old cache is dropped.
		stopObserving();
		Context context = AppConfigure.getAppContext();
		if (context == null) {
			return;
		}
		observedContext = context;
		// The observer's callbacks run on the main thread; onContactsChanged only flips fields
		// there and moves the real work to a new thread.
		observer = new ContactObserver(this, new Handler(Looper.getMainLooper()));
		try {
			// notifyForDescendants is true, so a change anywhere under the contacts authority
			// triggers a reload.
			context.getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, observer);
		} catch (Exception e) {
			NLog.e(TAG, "observe contacts: %s", e.getMessage());
		}
		// Starts the first background load, which also publishes the 201 event when it finishes.
		onContactsChanged();
	}

	public synchronized void stopObserving() {
		if (observer != null) {
			// Unregisters through the same context the observer was registered with.
			observedContext.getContentResolver().unregisterContentObserver(observer);
			observer = null;
			observedContext = null;
		}
		// With the observer gone, load() queries the provider on every call after this.
		contacts = null;
		phoneIndex = null;
	}

	/** 通讯录有变化：丢掉缓存，在后台重新读取后发布事件（同步时的一连串变化只读一次） */
	void onContactsChanged() {
		synchronized (this) {
			// Cleared even when a reload is already pending, so any load() before that reload
			// reads fresh data instead of the stale list.
			contacts = null;
			// A reload that is scheduled but not yet started will read this change as well, so no
			// new thread is needed.
			if (reloadPending) {
				return;
			}
			reloadPending = true;
		}
		new Thread(new ContactReloadTask(this)).start();
	}

	void reloadAndPublish() {
		synchronized (this) {
			// Reset before loading, so a change that arrives during the load schedules another
			// reload instead of being lost.
			reloadPending = false;
		}
		load();
		ContactEvent event = new ContactEvent();
		event.value = ContactEvent.CODE_CHANGED;
		NotificationCenter.defaultCenter().publish(event);
	}

	/** 观察期间用缓存，否则从系统重新读取 */
	private synchronized List<ContactInfo> load() {
		// The cache is used only when it exists and an observer is registered; otherwise every
		// call queries again.
		if (contacts != null && observer != null) {
			return contacts;
		}
		// With no context at all, the result is an empty list and an empty index.
		Context context = observedContext != null ? observedContext : AppConfigure.getAppContext();
		List<ContactInfo> list = context == null ? new ArrayList<ContactInfo>() : query(context);
		HashMap<String, ContactInfo> index = new HashMap<String, ContactInfo>();
		// The list is already sorted, so when two contacts share a number the index keeps the one
		// that comes first in sort order.
		for (ContactInfo c : list) {
			for (String p : c.phones) {
				if (!index.containsKey(p)) {
					index.put(p, c);
				}
			}
		}
		contacts = list;
		phoneIndex = index;
		return list;
	}

	private List<ContactInfo> query(Context context) {
		// The provider returns one row per phone number; this map groups rows by contact id and
		// keeps first-seen order until the sort below.
		LinkedHashMap<String, ContactInfo> byId = new LinkedHashMap<String, ContactInfo>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null, null);
			// A null cursor, for example when the provider is unavailable, gives an empty list.
			while (cursor != null && cursor.moveToNext()) {
				String id = cursor.getString(0);
				String number = cursor.getString(2);
				// Rows without an id or a number are skipped, so every contact created here has at
				// least one phone, which phones.get(0) below relies on.
				if (id == null || TextUtils.isEmpty(number)) {
					continue;
				}
				ContactInfo c = byId.get(id);
				if (c == null) {
					c = new ContactInfo();
					c.id = id;
					// Name and photo id come from the first row seen for that contact.
					c.displayName = cursor.getString(1);
					c.photoId = cursor.getInt(3);
					byId.put(id, c);
				}
				// Numbers are compared after normalization, so two spellings of the same number
				// end up as one entry.
				String phone = phoneKey(number);
				if (!c.phones.contains(phone)) {
					c.phones.add(phone);
				}
			}
		} catch (Exception e) {
			// 没有通讯录权限或系统没有通讯录时列表为空
			NLog.e(TAG, "query contacts: %s", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<ContactInfo> list = new ArrayList<ContactInfo>(byId.values());
		// The map is rebuilt under its own lock, replacing the matchers from any earlier load;
		// matcher() may add entries to it later.
		synchronized (matchers) {
			matchers.clear();
			for (ContactInfo c : list) {
				c.displayPhone = c.phones.get(0);
				if (TextUtils.isEmpty(c.displayName)) {
					c.displayName = c.displayPhone;
				}
				NameMatcher m = new NameMatcher(c.displayName);
				// index holds the full-pinyin key and alpha the section letter; ContactOrder sorts
				// on both.
				c.index = m.sortKey();
				c.alpha = m.alpha();
				matchers.put(c, m);
			}
		}
		Collections.sort(list, new ContactOrder());
		NLog.d(TAG, "contacts loaded %s", list.size());
		return list;
	}

	private List<ContactInfo> search(String key, boolean digitsOnly) {
		List<ContactInfo> all = load();
		List<ContactInfo> byName = new ArrayList<ContactInfo>();
		List<ContactInfo> byPhone = new ArrayList<ContactInfo>();
		// A null key counts as empty; an empty key returns every contact, in sorted order, as a
		// SearchByNull copy.
		key = key == null ? "" : key.trim();
		if (key.length() == 0) {
			for (ContactInfo c : all) {
				byName.add(copy(c, ContactInfo.SearchType.SearchByNull, null, c.displayPhone));
			}
			return byName;
		}
		// Numbers are searched only when the key is all digits; for example "13a" never matches a
		// phone number.
		boolean numeric = key.matches("[0-9]+");
		for (ContactInfo c : all) {
			// A contact that matches by name is not checked against its numbers, so it appears in
			// the result only once.
			String nameKey = digitsOnly ? matchT9(c, key) : matchName(c, key);
			if (nameKey != null) {
				byName.add(copy(c, ContactInfo.SearchType.SearchByName, nameKey, c.displayPhone));
				continue;
			}
			if (numeric) {
				for (String p : c.phones) {
					// Substring match on normalized numbers; the first number that matches becomes
					// displayPhone of the copy.
					if (p.contains(key)) {
						byPhone.add(copy(c, ContactInfo.SearchType.SearchByPhoneNumber, key, p));
						break;
					}
				}
			}
		}
		// 拨号盘输入的是号码，号码匹配排在前面；文字搜索时名字匹配在前
		List<ContactInfo> result = digitsOnly ? byPhone : byName;
		// On the dialpad, "726" lists number matches first and then names whose T9 digits match;
		// for text search, name matches come first.
		result.addAll(digitsOnly ? byName : byPhone);
		return result;
	}

	/** 名字匹配到的那段文字（要高亮的部分），没有匹配返回 null */
	private String matchName(ContactInfo c, String key) {
		String name = c.displayName;
		// Case-insensitive substring match that returns the slice in the name's original case; for
		// example "am" in "Sam" returns "am".
		int at = name.toLowerCase(Locale.getDefault()).indexOf(key.toLowerCase(Locale.getDefault()));
		if (at >= 0) {
			return name.substring(at, at + key.length());
		}
		// Pinyin matching is tried only for keys made purely of ASCII letters, so a key such as
		// "张s" that is not a substring stops here.
		if (!key.matches("[A-Za-z]+")) {
			return null;
		}
		NameMatcher m = matcher(c);
		return span(name, m, m.matchLetters(key));
	}

	private String matchT9(ContactInfo c, String digits) {
		NameMatcher m = matcher(c);
		// T9 matching has no plain substring step; digits in a name are their own syllables, so
		// typing them still matches.
		return span(c.displayName, m, m.matchDigits(digits));
	}

	private static String span(String name, NameMatcher m, int[] range) {
		if (range == null) {
			return null;
		}
		// range is {first, end} with end exclusive; positions maps syllables back to characters.
		// For "张 三", positions is [0, 2] and {0, 2} gives substring(0, 3) = "张 三".
		return name.substring(m.positions[range[0]], m.positions[range[1] - 1] + 1);
	}

	private NameMatcher matcher(ContactInfo c) {
		synchronized (matchers) {
			// A contact missing from the map, such as one from a list loaded before the map was
			// last rebuilt, gets a matcher built on demand.
			NameMatcher m = matchers.get(c);
			if (m == null) {
				m = new NameMatcher(c.displayName);
				matchers.put(c, m);
			}
			return m;
		}
	}

	/**
	 * The copy shares the phones and pinyinUnits references and carries its own searchType,
	 * searchKey and displayPhone, so the cached object is left unchanged.
	 */
	private static ContactInfo copy(ContactInfo c, ContactInfo.SearchType type, String searchKey, String phone) {
		ContactInfo r = new ContactInfo();
		r.id = c.id;
		r.displayName = c.displayName;
		r.index = c.index;
		r.alpha = c.alpha;
		r.phones = c.phones;
		r.photoId = c.photoId;
		r.pinyinUnits = c.pinyinUnits;
		r.searchType = type;
		r.searchKey = searchKey;
		r.displayPhone = phone;
		return r;
	}

	/** 号码比较用的形式：去掉 +86、空格、横线等；无法规范化的号码原样保留 */
	static String phoneKey(String phone) {
		String key = PhoneNumberUtil.normalizePhoneNumber(phone);
		// When normalization returns null, the trimmed raw number is used as the key.
		return key != null ? key : phone.trim();
	}
}
