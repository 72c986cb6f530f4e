/*
 * Checks contact sync. The ContactsProvider address book holds one number registered on the
 * backend and one that is not. SyncContactsActivity must reach 100%, set registered to 2 and open
 * the open chats screen with the regid. It must save only the registered contact, with its regid,
 * and keep both numbers in the unregistered table.
 */
package com.telnotor.zapvox.example;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.telnotor.database.DatabaseHandler;
import com.telnotor.database.DatabaseHandlerUnregistered;
import com.telnotor.models.Contact;
import com.telnotor.stubs.ContactsProvider;
import com.zoomapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class SyncContactsActivityTest extends AppRun {

	@Test
	public void syncKeepsEveryNumberAndTheRegisteredOnes() throws Exception {
		String friend = newPhone(), stranger = newPhone();
		String friendRegid = registerUser(friend);
		ContactsProvider book = Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		// The friend's number is stored formatted, with country code, space and dash, so sync has
		// to match it by its digits, as the server's last10 does.
		book.add("Friend", "+91 " + friend.substring(0, 5) + "-" + friend.substring(5));
		book.add("Stranger", stranger);
		prefs("regid", "APA91me", "registered", "1");

		SyncContactsActivity a = Robolectric.buildActivity(SyncContactsActivity.class).setup().get();
		assertEquals("APA91me", started(a, OpenChatActivity.class).getStringExtra("regId"));
		assertEquals("100%", ((TextView) a.findViewById(R.id.tvprogress)).getText().toString());
		assertEquals("2", pref("registered"));

		ArrayList<Contact> registered = new DatabaseHandler(app).getAllContacts();
		assertEquals(1, registered.size());
		assertEquals("Friend", registered.get(0).getName());
		assertEquals(friend, registered.get(0).getPhoneNumber());
		assertEquals(friendRegid, registered.get(0).getRegid());
		assertEquals(2, new DatabaseHandlerUnregistered(app).getAllContacts().size());
	}
}
