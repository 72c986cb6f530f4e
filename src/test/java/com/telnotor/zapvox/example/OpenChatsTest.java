/*
 * Tests the open chats screen against databases filled beforehand. Open chats, a group and chat
 * messages go in first. OpenChatActivity must then list every chat with its newest message, filter
 * by name, clear a chat's unread count when it is opened, and start chatActivity with the extras
 * for a person or a group. The menu grid must open each screen or a share chooser.
 */
package com.telnotor.zapvox.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.telnotor.database.DatabaseHandlerOpenchats;
import com.telnotor.database.DatabaseHandlergroups;
import com.telnotor.database.chatdatabase;
import com.telnotor.models.Contact;
import com.telnotor.models.chatmessage;
import com.zoomapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OpenChatsTest extends AppRun {

	/**
	 * Asks the adapter to build the row view afresh and reads its name and text, so the check does
	 * not depend on what the ListView has laid out.
	 */
	String row(ListView list, int position) {
		android.view.View v = list.getAdapter().getView(position, null, list);
		return text(v, R.id.tvgridname) + ": " + text(v, R.id.tvgridtext);
	}

	int unread(String regid) {
		android.database.Cursor c = new DatabaseHandlerOpenchats(app).getReadableDatabase()
				.rawQuery("SELECT unread_msg FROM openchatstable WHERE regid = ?", new String[] { regid });
		// Needs the regid to have a row; with none the cursor is empty and getInt throws.
		c.moveToFirst();
		return c.getInt(0);
	}

	@Test
	public void listsChatsWithNewestMessageFiltersAndOpens() throws Exception {
		DatabaseHandlerOpenchats openchats = new DatabaseHandlerOpenchats(app);
		openchats.addContact(contact("Ann", "APA91ann", "9000000002"));
		openchats.addContact(contact("Bob", "APA91bob", "9000000003"));
		Contact band = contact("Band", "APA91me", "9000000001");
		band.setGroupid("77");
		new DatabaseHandlergroups(app).addContact(band);
		chatdatabase chats = new chatdatabase(app);
		for (String text : new String[] { "old", "newest" }) {
			chatmessage m = new chatmessage();
			m.setFrom("APA91ann");
			m.setTo("APA91ann");
			m.setType(1);
			m.setUrl(text);
			chats.addContact(m);
		}
		// After this update with false, Bob's unread count is expected to be 1, and since he has
		// no messages his row shows Say Hi!.
		openchats.updateContact(contact("Bob", "APA91bob", null), false);
		prefs("regid", "APA91me", "mobile", "9000000001");

		OpenChatActivity a = Robolectric.buildActivity(OpenChatActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.openchatlist);
		assertEquals(3, list.getCount());
		assertEquals("Ann: newest", row(list, 0));
		assertEquals("Bob: Say Hi!", row(list, 1));
		assertEquals("Band: Say Hi!", row(list, 2));

		((EditText) a.findViewById(R.id.filter)).setText("bo");
		assertEquals(1, list.getCount());
		assertEquals(1, unread("APA91bob"));
		list.performItemClick(null, 0, 0);
		assertEquals(0, unread("APA91bob"));
		Intent chat = started(a, chatActivity.class);
		assertEquals("APA91bob", chat.getStringExtra("conthread"));
		assertEquals("9000000003", chat.getStringExtra("endphn"));
		assertEquals("APA91me", chat.getStringExtra("regId"));
		assertEquals("9000000001", chat.getStringExtra("myphn"));

		((EditText) a.findViewById(R.id.filter)).setText("BAN");
		list.performItemClick(null, 0, 0);
		chat = started(a, chatActivity.class);
		assertEquals("1", chat.getStringExtra("isgroup"));
		assertEquals("77", chat.getStringExtra("groupid"));
	}

	@Test
	public void menuEntriesOpenTheirScreens() throws Exception {
		OpenChatActivity a = Robolectric.buildActivity(OpenChatActivity.class).setup().get();
		GridView menu = (GridView) a.findViewById(R.id.menugrid);
		// Positions 4 to 6 have no screen: each must start a chooser wrapping an ACTION_SEND share
		// intent, while positions 3 and 7 both open the map.
		Class<?>[] screens = { editprofile.class, creategroupactivity.class, allfriends.class, mapsActivity.class,
				null, null, null, mapsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(null, i, i);
			Intent next = shadowOf(a).getNextStartedActivity();
			if (screens[i] != null) {
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
			} else {
				assertEquals(Intent.ACTION_CHOOSER, next.getAction());
				Intent share = next.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, share.getAction());
			}
		}
	}
}
