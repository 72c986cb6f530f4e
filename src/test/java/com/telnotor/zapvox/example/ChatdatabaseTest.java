/*
 * Checks chatdatabase directly: a thread lists only its newest fifty messages, oldest first, and
 * deleting one thread leaves other threads alone.
 */
package com.telnotor.zapvox.example;

import static org.junit.Assert.assertEquals;

import com.telnotor.database.chatdatabase;
import com.telnotor.models.chatmessage;

import org.junit.Test;

import java.util.ArrayList;

public class ChatdatabaseTest extends AppRun {

	long add(chatdatabase db, String thread, String text) {
		chatmessage m = new chatmessage();
		m.setFrom("memyself");
		m.setTo(thread);
		m.setType(1);
		m.setUrl(text);
		// Saved with delivery status 4, yet the assertions below read 1 back for it.
		m.setDeliverystatus(4);
		return db.addContact(m);
	}

	@Test
	public void threadsKeepTheirNewestFiftyOldestFirst() {
		chatdatabase db = new chatdatabase(app);
		long first = add(db, "other", "elsewhere");
		for (int i = 0; i < 55; i++) {
			add(db, "thread", "m" + i);
		}
		ArrayList<chatmessage> chat = db.getAllContact("thread");
		assertEquals(50, chat.size());
		assertEquals("m5", chat.get(0).getUrl());
		assertEquals("m54", chat.get(49).getUrl());
		assertEquals(1, chat.get(49).getDeliverystatus());
		// getContact gives the thread's newest message first.
		assertEquals("m54", db.getContact("thread").get(0).getUrl());

		db.deleteContact("thread");
		assertEquals(0, db.getAllContact("thread").size());
		assertEquals(1, db.getAllContact("other").size());
		assertEquals(1, db.getdstatus(first));
		// An id with no stored row reads as status 3.
		assertEquals(3, db.getdstatus(first + 1000));
	}
}
