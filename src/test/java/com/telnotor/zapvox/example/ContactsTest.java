/*
 * Covers the contacts tab of the main pager and the add friends screen, with a stub address book
 * provider and the stub server deciding who is registered. addressBook registers one friend on the
 * server, puts that friend in the address book and seeds the unregistered contacts database with
 * the given names. A refresh must then bring the registered friend into the lists, even when the
 * screen is torn down mid-refresh.
 */
package com.telnotor.zapvox.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnotor.database.DatabaseHandler;
import com.telnotor.database.DatabaseHandlerOpenchats;
import com.telnotor.database.DatabaseHandlerUnregistered;
import com.telnotor.models.Contact;
import com.telnotor.stubs.ContactsProvider;
import com.zoomapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ContactsTest extends AppRun {
	/**
	 * friendRegid and book are set only by addressBook, so every test calls it first.
	 */
	String friend = newPhone(), friendRegid;
	ContactsProvider book;

	void addressBook(String... names) throws Exception {
		friendRegid = registerUser(friend);
		book = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		book.add("Zed Friend", friend);
		DatabaseHandlerUnregistered unregistered = new DatabaseHandlerUnregistered(app);
		for (String name : names) {
			Contact c = new Contact();
			c.setName(name + " ");
			c.setPhoneNumber(newPhone());
			unregistered.addContact(c);
		}
	}

	static String name(AdapterView<?> list, int position) {
		return ((Contact) list.getAdapter().getItem(position)).getName();
	}

	@Test
	public void contactsTabScrollsByLetterAndRefreshes() throws Exception {
		addressBook("Amy", "Bob", "Cy", "Dan", "Eve", "Fay", "Gus", "Hal", "Ian", "Jo", "Kim", "Lu");
		PagerActivityMain a = Robolectric.buildActivity(PagerActivityMain.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		assertEquals("History", pager.getAdapter().getPageTitle(0));
		assertEquals("Chats", pager.getAdapter().getPageTitle(1));
		assertEquals("Contacts", pager.getAdapter().getPageTitle(2));
		pager.setCurrentItem(2);
		await(() -> a.findViewById(R.id.congrid) != null);
		ListView list = (ListView) a.findViewById(R.id.congrid);
		// The twelve seeded unregistered names are listed before any refresh.
		assertEquals(12, list.getCount());

		View scroll = a.findViewById(R.id.quickscroll);
		// A touch at the bottom edge of the quick scroll bar must bring the list to its last row,
		// position 11.
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0,
				scroll.getHeight() - 1, 0));
		await(() -> list.getLastVisiblePosition() == 11);

		// Tapping an unregistered contact starts no activity.
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.refButton).performClick();
		// The refresh adds the registered friend, giving 13 rows with Zed Friend listed first.
		await(() -> ((ListView) a.findViewById(R.id.congrid)).getCount() == 13);
		assertEquals("Zed Friend", name(list, 0));
	}

	@Test
	public void leavingTheContactsTabWhileItRefreshesStillStoresTheFriend() throws Exception {
		addressBook();
		ActivityController<PagerActivityMain> c = Robolectric.buildActivity(PagerActivityMain.class).setup();
		((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(2);
		await(() -> c.get().findViewById(R.id.refButton) != null);
		// The click and the full teardown happen while this thread holds book's lock; the friend
		// must still end up in DatabaseHandler afterwards.
		synchronized (book) {
			c.get().findViewById(R.id.refButton).performClick();
			c.pause().stop().destroy();
		}
		await(() -> new DatabaseHandler(app).getAllContacts().size() == 1);
	}

	@Test
	public void addFriendsRefreshesAndOpensAChat() throws Exception {
		addressBook();
		// 51 unregistered address book entries sit beside the friend, yet only the friend comes
		// back as registered.
		for (int i = 0; i < 51; i++)
			book.add("P" + i, newPhone());
		prefs("regid", "APA91me", "mobile", "9000000001");
		allfriends a = Robolectric.buildActivity(allfriends.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.congrid);
		assertEquals(0, grid.getCount());
		a.findViewById(R.id.refButton).performClick();
		await(() -> ((AdapterView<?>) a.findViewById(R.id.congrid)).getCount() == 1);
		assertEquals(1, a.conlistserver.size());
		grid.performItemClick(null, 0, 0);

		// Tapping the friend opens a chat carrying its regid, phone and name, and adds it to the
		// open chats.
		android.content.Intent chat = started(a, chatActivity.class);
		assertEquals(friendRegid, chat.getStringExtra("conthread"));
		assertEquals(friend, chat.getStringExtra("endphn"));
		assertEquals("Zed Friend", chat.getStringExtra("nameis"));
		assertEquals("Zed Friend", new DatabaseHandlerOpenchats(app).getAllContacts().get(0).getName());
	}
}
