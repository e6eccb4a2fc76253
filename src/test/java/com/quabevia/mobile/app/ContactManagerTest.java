/*
 * Fills a provider-backed contact store with five contacts before each test, then checks the
 * shared ContactManager's sorted list, its text and keypad searches, its lookup by number and its
 * reload on change. The manager is a singleton that outlives each test, so observing is stopped in
 * both setup and teardown.
 */
package com.quabevia.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.mobile.data.ContactEvent;
import com.quabevia.mobile.data.ContactInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Contacts from the host's provider through ContactManager, as the contact and dial tabs ask. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

	private HostProviders.Contacts contacts;
	/**
	 * One instance for the whole run, carrying its state from test to test.
	 */
	private final ContactManager manager = ContactManager.getInstance();

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		AppConfigure.init(context, null, null);
		manager.stopObserving(); // an earlier test's app start may have left it observing its own host
		// Registers fresh providers for each test, so every test starts from exactly these five
		// contacts.
		contacts = HostProviders.install();
		// Expected to come back as 13912345678 once the prefix and separators are dropped.
		contacts.add("张三", "+86 139-1234-5678");
		contacts.add("Alice", "13800001111");
		// Two numbers; the second becomes 01088886666.
		contacts.add("王小明", "13700002222", "010 8888 6666");
		contacts.add("李四", "02162345678");
		// A name starting with a digit falls under '#' and sorts after every letter.
		contacts.add("110 报警", "110");
	}

	@After
	public void tearDown() {
		manager.stopObserving();
	}

	@Test
	public void contactsComeSortedByIndexLetterWithNonLettersLast() {
		List<ContactInfo> list = manager.getContacts();
		// Sorted by the pinyin initial: Alice (A), li (L), wang (W), zhang (Z), then '#'.
		assertEquals("[Alice, 李四, 王小明, 张三, 110 报警]", names(list));
		assertEquals('L', list.get(1).alpha);
		assertEquals('#', list.get(4).alpha);
		// numbers are kept normalised, the first one is shown
		assertEquals("13912345678", list.get(3).displayPhone);
		// Both numbers are kept, in the order they were added.
		assertEquals("[13700002222, 01088886666]", list.get(2).phones.toString());
	}

	@Test
	public void contactTabFindsByNameInitialsFullPinyinAndNumber() {
		// The search key is the matched part of the name.
		ContactInfo byName = manager.searchContacts("小明").get(0);
		assertEquals("王小明", byName.displayName);
		assertEquals(ContactInfo.SearchType.SearchByName, byName.searchType);
		assertEquals("小明", byName.searchKey);

		// The initials of zhang san match; the key is then the whole name.
		ContactInfo byInitials = manager.searchContacts("ZS").get(0);
		assertEquals("张三", byInitials.displayName);
		assertEquals("张三", byInitials.searchKey);

		// Matching is case-insensitive, and the key keeps the name's own case.
		assertEquals("[王小明]", names(manager.searchContacts("xiaom")));
		assertEquals("Ali", manager.searchContacts("ali").get(0).searchKey);

		// Only the second number contains 8888, so the result shows that number.
		List<ContactInfo> byNumber = manager.searchContacts("8888");
		assertEquals("[王小明]", names(byNumber));
		assertEquals(ContactInfo.SearchType.SearchByPhoneNumber, byNumber.get(0).searchType);
		assertEquals("01088886666", byNumber.get(0).displayPhone);
		// the list's own contact keeps its first number
		assertEquals("13700002222", manager.getContacts().get(2).displayPhone);

		// No match gives an empty list, not null.
		assertEquals("[]", names(manager.searchContacts("qq")));
	}

	@Test
	public void dialPadFindsByNumberFirstThenByKeypadLettersOfTheName() {
		// "97" is z + s on the keypad, "942647" is zhang + s
		assertEquals("[张三]", names(manager.searchContactsFull("97")));
		assertEquals("张三", manager.searchContactsFull("942647").get(0).searchKey);
		// 2542 is a, l, i, c on the keypad.
		assertEquals("[Alice]", names(manager.searchContactsFull("2542")));
		// 1380 starts Alice's number; the key is the typed digits.
		List<ContactInfo> found = manager.searchContactsFull("1380");
		assertEquals("[Alice]", names(found));
		assertEquals("1380", found.get(0).searchKey);
	}

	@Test
	public void findByPhoneIgnoresPrefixAndSeparators() {
		assertEquals("张三", manager.findByPhone("13912345678").displayName);
		// Dashes are ignored in the lookup.
		assertEquals("王小明", manager.findByPhone("010-88886666").displayName);
		// An unknown number yields null.
		assertNull(manager.findByPhone("13999999999"));
	}

	@Test
	public void whileObservingAChangeInTheProviderReloadsAndPublishesContactEvent201() throws Exception {
		final List<Integer> events = new ArrayList<Integer>();
		Subscriber<ContactEvent> listener = new Subscriber<ContactEvent>() {
			@Override
			public void onEvent(ContactEvent event) {
				events.add(event.value);
			}
		};
		manager.addListener(listener);
		// Starting to observe triggers a first load, which is the first event awaited.
		manager.startObserving();
		waitFor(events, 1);
		assertEquals(5, manager.getContacts().size());

		// The insert notifies the provider URI, which triggers a reload and a second event.
		contacts.add("Bob", "13600003333");
		waitFor(events, 2);
		manager.removeListener(listener);
		assertEquals(201, (int) events.get(events.size() - 1));
		assertEquals("Bob", manager.findByPhone("13600003333").displayName);
		// Bob sorts under B, between Alice and li.
		assertEquals("[Alice, Bob, 李四, 王小明, 张三, 110 报警]", names(manager.getContacts()));
	}

	/**
	 * Polls up to 500 times, about 5 s, idling the main looper so posted events are delivered; on
	 * timeout it returns quietly and the asserts that follow report the failure.
	 */
	private static void waitFor(List<Integer> events, int count) throws InterruptedException {
		for (int i = 0; i < 500 && events.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Builds the names in List.toString form, such as "[a, b]", for a single comparison.
	 */
	private static String names(List<ContactInfo> list) {
		List<String> names = new ArrayList<String>();
		for (ContactInfo c : list) {
			names.add(c.displayName);
		}
		return names.toString();
	}
}
