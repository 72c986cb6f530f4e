/*
 * Drives the chat screen end to end under Robolectric against the stub server. Each test seeds an
 * open chat or group in the local databases, opens it the way the open chats list does, and then
 * sends, receives or taps. It checks the in-memory listchat, the chat database, freshly rendered
 * rows and the pushes the server logged. Sent messages move through delivery status values that
 * the tests pair with images: 0 with message_failed, 2 with message_got_receipt_from_server and 3
 * with message_got_receipt_from_target. Incoming pushes are broadcast straight to the app's
 * receiver, so receiving needs no server round trip.
 */
package com.telnotor.zapvox.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sinch.android.rtc.sample.calling.LoginActivity;
import com.telnotor.database.DatabaseHandlerOpenchats;
import com.telnotor.database.DatabaseHandlergroups;
import com.telnotor.database.chatdatabase;
import com.telnotor.models.Contact;
import com.telnotor.models.chatmessage;
import com.telnotor.stubs.MediaProvider;
import com.zoomapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class ChatTest extends AppRun {
	/**
	 * me is a fresh random number for each test instance, and myRegid follows the same APA91
	 * prefix that registerUser gives, so pushes the app sends can be matched to this user as
	 * sender.
	 */
	final String me = newPhone(), myRegid = "APA91" + me;

	/** Opens the chat named name from the open chats screen, as a tap there does. */
	chatActivity open(String name) throws Exception {
		// Stored before any activity is built, so the chat sends with myRegid and me as sender,
		// which the push assertions check.
		prefs("regid", myRegid, "mobile", me);
		OpenChatActivity chats = Robolectric.buildActivity(OpenChatActivity.class).setup().get();
		ListView list = chats.findViewById(R.id.openchatlist);
		// The click is what makes the list start chatActivity; next then builds that activity from
		// the captured intent, so it gets the same extras a real tap would give it.
		click(list, row(list, name));
		return next(chats, chatActivity.class);
	}

	chatActivity chatWith(String name, String regid, String phone) throws Exception {
		// Seeding the open chats database is enough for the contact to appear in the list that
		// open searches by name.
		new DatabaseHandlerOpenchats(app).addContact(contact(name, regid, phone));
		return open(name);
	}

	static int row(ListView list, String name) {
		// Linear search for an exact name over the adapter's Contact items; it returns -1 when no
		// item matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Contact) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** The newest message that the open chats screen shows for name. */
	String openChatsText(String name) {
		// Built anew on each call so the row reflects current data; getView with a null
		// convertView yields a new row whose text is read back.
		ListView list = Robolectric.buildActivity(OpenChatActivity.class).setup().get().findViewById(R.id.openchatlist);
		return text(list.getAdapter().getView(row(list, name), null, list), R.id.tvgridtext);
	}

	static void click(AdapterView<?> v, int position) {
		// performItemClick with a null view still reaches the item click listener, and idling the
		// main looper runs whatever that listener posted.
		v.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static chatmessage send(chatActivity a, String text) {
		((EditText) a.findViewById(R.id.editEmojicon)).setText(text);
		a.findViewById(R.id.send).performClick();
		// The message is read back as the last list entry right after the click, so sending must
		// append to listchat before the click returns.
		return last(a);
	}

	static chatmessage last(chatActivity a) {
		return a.listchat.get(a.listchat.size() - 1);
	}

	static View shown(chatActivity a, chatmessage m) {
		// Renders m's row freshly from the adapter, so it shows m's current fields such as its
		// delivery status.
		return a.adapter.getView(a.listchat.indexOf(m), null, a.lv);
	}

	static int statusImage(chatActivity a, chatmessage m) {
		// getCreatedFromResId gives the drawable resource the status image came from, for
		// comparison with the status drawables.
		return shadowOf(((ImageView) shown(a, m).findViewById(R.id.imvdstatus)).getDrawable()).getCreatedFromResId();
	}

	/** Hands the app's receiver the intent GCM delivers for a one-to-one push. */
	void deliver(String senderis, String senderphn, String type, String message) {
		// The com.zoomapp category routes the broadcast to the app's receiver; isgroup 0 marks a
		// one-to-one push, and type picks the payload kind: 1 text, 2 an image file name, 6 a
		// receipt carrying a chat id, as these tests use it.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zoomapp")
				.putExtra("message", message).putExtra("senderis", senderis).putExtra("senderphn", senderphn)
				.putExtra("type", type).putExtra("isgroup", "0"));
		// Idling lets the receiver's main-thread work finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sentTextGetsTheStatusGcmGives() throws Exception {
		String phone = newPhone(), regid = registerUser(phone);
		chatActivity a = chatWith("Ann", regid, phone);
		chatmessage m = send(a, "hello ann");
		assertEquals("", ((EditText) a.findViewById(R.id.editEmojicon)).getText().toString());
		// Status 2 appears once the server accepts the push; await polls because sending runs in
		// the background.
		await(() -> m.getDeliverystatus() == 2);
		// For a text message getUrl holds the text itself, stored under the thread's regid.
		assertEquals("hello ann", a.db.getAllContact(regid).get(0).getUrl());
		assertEquals(2, a.db.getdstatus(Long.parseLong(m.getChatid())));
		assertEquals(R.drawable.message_got_receipt_from_server, statusImage(a, m));
		// Passing the log line as the assertion message shows what was actually pushed when the
		// check fails.
		assertTrue(pushTo(regid), pushTo(regid).contains(
				": {message=hello ann, senderis=" + myRegid + ", senderphn=" + me + ", type=1, isgroup=0"));

		// A regid the server never registered, so the push fails and the message ends at status 0.
		String unknown = "APA91unknown" + newPhone();
		chatActivity b = chatWith("Bob", unknown, newPhone());
		chatmessage f = send(b, "hello bob");
		await(() -> f.getDeliverystatus() == 0);
		assertEquals(0, b.db.getdstatus(Long.parseLong(f.getChatid())));
		assertEquals(R.drawable.message_failed, statusImage(b, f));
	}

	@Test
	public void groupTextGoesToTheMembersAndCallIsRefused() throws Exception {
		registerUser(me);
		String phone = newPhone(), member = registerUser(phone);
		// The group id comes from details.id in the create_group reply; the member is then joined
		// with MSG_TYPE 1.
		String gid = new JSONObject(post("http://zap-backend.example/zap/create_group.php", "USER_NAME", "Team",
				"USER_PHONE", me, "USER_ID", myRegid)).getJSONObject("details").getString("id");
		post("http://zap-backend.example/zap/join_unjoin_group.php", "USER_ID", gid, "MEMBER_IDS", member, "MSG_TYPE", "1");
		// Locally a group is a Contact row whose regid is the member's and whose groupid is gid;
		// open finds it by the name Team.
		Contact group = contact("Team", member, phone);
		group.setGroupid(gid);
		new DatabaseHandlergroups(app).addContact(group);

		chatActivity a = open("Team");
		send(a, "hello team");
		await(() -> pushTo(member) != null && pushTo(member).contains("message=hello team"));
		// Group pushes carry the group id as sender together with isgroup=1, and the message is
		// stored under gid, not under a person's regid.
		assertTrue(pushTo(member), pushTo(member).contains("senderis=" + gid));
		assertTrue(pushTo(member), pushTo(member).contains("isgroup=1"));
		assertEquals("hello team", a.db.getAllContact(gid).get(0).getUrl());

		// Calling a group is refused with a toast and no activity starts.
		a.findViewById(R.id.callButton).performClick();
		assertEquals("This is a group", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void pushedMessagesAndReceiptsReachTheChat() throws Exception {
		String phone = newPhone(), regid = registerUser(phone);
		chatActivity a = chatWith("Cat", regid, phone);
		deliver(regid, phone, "1", "hi from cat");
		await(() -> a.listchat.size() == 1);
		chatmessage got = a.listchat.get(0);
		assertEquals("hi from cat", text(shown(a, got), R.id.tvchat));
		chatmessage stored = a.db.getAllContact(regid).get(0);
		assertEquals("hi from cat", stored.getUrl());
		assertEquals(phone, stored.getFromnumber());
		// The shown message and the stored row share one chat id, which is what later receipts
		// refer to.
		assertEquals(stored.getChatid(), got.getChatid());
		assertEquals("hi from cat", openChatsText("Cat"));

		// A sender with no open chat gets an open chats row listed by phone number, while the open
		// Cat chat is left untouched.
		String otherPhone = newPhone();
		deliver("APA91" + otherPhone, otherPhone, "1", "hi from a stranger");
		assertEquals("hi from a stranger", openChatsText(otherPhone));
		assertEquals(1, a.listchat.size());
		deliver("APA91" + otherPhone, otherPhone, "1", "still there?");
		// Two pushes from the stranger while their chat is closed leave unread_msg at 2.
		assertEquals(2, DatabaseUtils.longForQuery(new DatabaseHandlerOpenchats(app).getReadableDatabase(),
				"SELECT unread_msg FROM openchatstable WHERE phone_number=?", new String[] { otherPhone }));

		chatmessage m = send(a, "thanks cat");
		await(() -> m.getDeliverystatus() == 2);
		// A type 6 push carries a sent message's chat id as a receipt and raises its status from 2
		// to 3; no await is needed because deliver idles the looper.
		deliver(regid, phone, "6", m.getChatid());
		assertEquals(3, m.getDeliverystatus());
		assertEquals(R.drawable.message_got_receipt_from_target, statusImage(a, m));
	}

	@Test
	public void galleryMediaIsCopiedUploadedAndPushed() throws Exception {
		String phone = newPhone(), regid = registerUser(phone);
		chatActivity a = chatWith("Dan", regid, phone);
		// The media provider is registered under the media authority; add gives the item Uri that
		// the picked result carries, for a file at the given path.
		MediaProvider gallery = Robolectric.setupContentProvider(MediaProvider.class, "media");
		byte[] bytes = Files.readAllBytes(Paths.get("res/drawable/wall1.png"));
		// Each row holds the gallery grid position, the collection Uri, the ZapVox folder name,
		// the file extension and the expected message type; position 2 is the location item and is
		// covered separately.
		Object[][] kinds = { { 0, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Images", ".png", 2 },
				{ 1, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Videos", ".mp4", 3 },
				{ 3, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Audio", ".mp3", 5 } };
		for (Object[] kind : kinds) {
			File file = new File("/sdcard/DCIM/" + newPhone() + kind[3]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes);
			Uri item = gallery.add((Uri) kind[1], file.getPath());

			click(a.g, (Integer) kind[0]);
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			// Tapping the grid item starts a pick for result, and answering it with the item Uri
			// drives the app's result handler.
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));

			chatmessage m = last(a);
			assertEquals(kind[4], m.getType());
			// The copy lands in /sdcard/ZapVox/ under the kind's folder, with the file name kept
			// in the message's url.
			assertArrayEquals(bytes, Files.readAllBytes(Paths.get("/sdcard/ZapVox/" + kind[2], m.getUrl())));
			// The stored row at m's list index gives the id to poll, which relies on the database
			// listing the thread in the same order as listchat.
			long mid = Long.parseLong(a.db.getAllContact(regid).get(a.listchat.indexOf(m)).getChatid());
			await(() -> a.db.getdstatus(mid) == 2);
			String push = pushTo(regid);
			assertTrue(push, push.contains(", type=" + kind[4] + ","));
			// The uploaded name is the push's message value up to the first comma; it must keep
			// the original extension and be served under testimg with the same bytes.
			String name = push.replaceAll(".*\\{message=([^,]*),.*", "$1");
			assertTrue(push, name.endsWith((String) kind[3]));
			assertArrayEquals(bytes, get("http://chat-api.example/zap/testimg/" + name));
		}
	}

	@Test
	public void locationIsSentAndOpensTheMap() throws Exception {
		String phone = newPhone(), regid = registerUser(phone);
		chatActivity a = chatWith("Eve", regid, phone);
		// Without a last known location the location item only toasts and sends nothing.
		click(a.g, 2);
		assertEquals("Please enable location to use this feature", toast());
		assertEquals(0, a.listchat.size());

		locate(12.5, 77.25);
		click(a.g, 2);
		chatmessage m = last(a);
		assertEquals(4, m.getType());
		// The url is longitude first: latitude 12.5 and longitude 77.25 give 77.25,12.5.
		assertEquals("77.25,12.5", m.getUrl());
		await(() -> m.getDeliverystatus() == 2);
		assertTrue(pushTo(regid), pushTo(regid).contains("{message=77.25,12.5, senderis=" + myRegid + ", type=4"));

		// Opening the location row needs the maps package installed; without it a toast, with it a
		// geo: view intent with latitude first.
		click(a.lv, 0);
		assertEquals("Maps not installed", toast());
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(app.getPackageManager()).installPackage(maps);
		click(a.lv, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().startsWith("geo:12.5,77.25?"));
	}

	/** At xxxhdpi the 200dp picture slot is 800 pixels, so a 900 pixel tall picture is decoded whole. */
	@Test
	@Config(qualifiers = "xxxhdpi")
	public void tallPictureKeepsItsShape() throws Exception {
		String phone = newPhone(), regid = "APA91" + phone, name = phone + ".png";
		new File("/sdcard/ZapVox/Images").mkdirs();
		ImageIO.write(new BufferedImage(300, 900, BufferedImage.TYPE_INT_RGB), "png", new File("/sdcard/ZapVox/Images", name));
		chatActivity a = chatWith("Ivy", regid, phone);
		// The image push names a file already present in /sdcard/ZapVox/Images, so the chat loads
		// it from disk.
		deliver(regid, phone, "2", name);
		ImageView shown = shown(a, last(a)).findViewById(R.id.chatimageshare);
		// The row shows the loading drawable until the background decode replaces it.
		await(() -> shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.loading);
		Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// 300x900 scaled to height 800 gives width 300*800/900 = 266.67, which becomes 266.
		assertEquals("266x800", b.getWidth() + "x" + b.getHeight());
	}

	static int wallpaper(chatActivity a) {
		// The wallpaper is the background resource of the chat layout.
		return shadowOf(a.findViewById(R.id.chatllg).getBackground()).getCreatedFromResId();
	}

	@Test
	public void chosenWallpaperIsKept() throws Exception {
		chatActivity a = chatWith("Fay", "APA91x" + newPhone(), newPhone());
		assertEquals(R.drawable.default_wallpaper, wallpaper(a));
		a.findViewById(R.id.changewall).performClick();
		assertEquals(View.VISIBLE, a.wallpaperg.getVisibility());
		// Position 3 of the wallpaper grid applies wall3 and hides the grid again.
		click(a.wallpaperg, 3);
		assertEquals(R.drawable.wall3, wallpaper(a));
		assertEquals(View.GONE, a.wallpaperg.getVisibility());
		// Reopening the chat shows wall3 again, so the choice outlives the activity.
		assertEquals(R.drawable.wall3, wallpaper(open("Fay")));
	}

	@Test
	public void emojiPopupAddsTheChosenEmoji() throws Exception {
		chatActivity a = chatWith("Gil", "APA91x" + newPhone(), newPhone());
		EditText text = a.findViewById(R.id.editEmojicon);
		text.setText("hi ");
		a.findViewById(R.id.emoticons).performClick();
		// The emoji popup is found through the application shadow, and its first child is tapped
		// as an emoji.
		PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView emoji = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		emoji.performClick();
		assertEquals("hi " + emoji.getText(), text.getText().toString());
	}

	@Test
	public void menuDeletesTheChatAndClosesIt() throws Exception {
		String phone = newPhone(), regid = "APA91" + phone;
		// A push from an unknown sender creates the open chat, listed by phone, before any chat
		// screen exists.
		deliver(regid, phone, "1", "old news");
		chatActivity a = open(phone);
		assertEquals(1, a.listchat.size());
		// The more button reveals menulist; entry 0 deletes the thread's messages and finishes the
		// activity.
		a.findViewById(R.id.moreButton).performClick();
		assertEquals(View.VISIBLE, a.menulist.getVisibility());
		click(a.menulist, 0);
		assertTrue(a.isFinishing());
		assertEquals(0, new chatdatabase(app).getAllContact(regid).size());
		// The open chats row remains but shows Say Hi! once its thread has no messages.
		assertEquals("Say Hi!", openChatsText(phone));
	}

	@Test
	public void callStartsTheCallingScreenAndHistoryListsIt() throws Exception {
		String phone = newPhone();
		chatActivity a = chatWith("Hal", "APA91x" + phone, phone);
		a.findViewById(R.id.callButton).performClick();
		LoginActivity calling = next(a, LoginActivity.class);
		assertEquals(me, calling.getIntent().getStringExtra("regId"));
		assertEquals(phone, calling.getIntent().getStringExtra("conthread"));

		// The history list lives in a pager page, so the test waits until its list view exists.
		PagerActivityMain pager = Robolectric.buildActivity(PagerActivityMain.class).setup().get();
		await(() -> pager.findViewById(android.R.id.list) != null);
		ListView history = pager.findViewById(android.R.id.list);
		assertEquals(1, history.getAdapter().getCount());
		// Each history entry begins with the phone twice, two spaces apart, then a newline.
		assertTrue(((String) history.getAdapter().getItem(0)).startsWith(phone + "  " + phone + "\n"));
	}
}
