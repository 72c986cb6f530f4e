/*
 * Covers group creation, membership and the profile screen against the stub server. group makes a
 * group on the server and joins members, details opens profiledetails for a person or a group,
 * removeRow long-presses a member row and confirms the dialog, and pick answers a picture button's
 * gallery request; EditProfileTest uses pick too. Local groups live in DatabaseHandlergroups,
 * while server membership is read back from groupmemberlist.
 */
package com.telnotor.zapvox.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telnotor.database.DatabaseHandler;
import com.telnotor.database.DatabaseHandlergroups;
import com.telnotor.models.Contact;
import com.telnotor.stubs.MediaProvider;
import com.zoomapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

public class GroupTest extends AppRun {

	@Test
	public void createGroupAddsTheTickedFriendAndListsTheGroup() throws Exception {
		String me = newPhone(), friend = newPhone();
		prefs("regid", registerUser(me), "mobile", me);
		Contact c = contact("Friend", registerUser(friend), friend);
		// The friend is a local DatabaseHandler contact so that it appears in the member picker.
		new DatabaseHandler(app).addContact(c);

		creategroupactivity g = Robolectric.buildActivity(creategroupactivity.class).setup().get();
		((EditText) g.findViewById(R.id.edprofilename)).setText("ab");
		g.findViewById(R.id.updateprofile).performClick();
		assertEquals("Name should be atleast 3 char long", toast());
		((EditText) g.findViewById(R.id.edprofilename)).setText("Hikers");
		g.findViewById(R.id.updateprofile).performClick();

		// A valid name leads to the member picker; ticking row 0 and confirming goes on to the
		// open chats.
		addgroupmembersactivity add = next(g, addgroupmembersactivity.class);
		ListView lv = add.findViewById(R.id.listView1);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.checkBox1).performClick();
		add.findViewById(R.id.findSelected).performClick();
		OpenChatActivity open = next(add, OpenChatActivity.class);

		ArrayList<Contact> groups = new DatabaseHandlergroups(app).getAllgroups();
		assertEquals(1, groups.size());
		assertEquals("Hikers", groups.get(0).getName());
		String gid = groups.get(0).getGroupid();
		// Two local rows for gid: the creator and the ticked friend.
		assertEquals(2, DatabaseUtils.queryNumEntries(new DatabaseHandlergroups(app).getReadableDatabase(), "groups",
				"groupid=? AND regid IN (?,?)", new String[] { gid, "APA91" + me, c.getRegid() }));
		String members = post("http://chat-api.example/zap/groupmemberlist.php", "group_id", gid);
		// On the server the creator is admin and the friend is not.
		assertTrue(members, members.contains("\"phone\":\"" + me + "\",\"regid\":\"APA91" + me + "\",\"is_admin\":\"Yes\""));
		assertTrue(members, members.contains("\"phone\":\"" + friend + "\",\"regid\":\"" + c.getRegid() + "\",\"is_admin\":\"No\""));
		assertNotNull(withText(open.findViewById(R.id.openchatlist), "Hikers"));
	}

	@Test
	public void addingWithNoneTickedGoesOnToTheChats() throws Exception {
		String me = newPhone();
		// The picker is started straight from an intent with the extras it reads; confirming with
		// nothing ticked still goes on.
		Intent i = new Intent(app, addgroupmembersactivity.class).putExtra("groupname", "Team").putExtra("id", group(me))
				.putExtra("regid", "APA91" + me);
		addgroupmembersactivity add = Robolectric.buildActivity(addgroupmembersactivity.class, i).setup().get();
		add.findViewById(R.id.findSelected).performClick();
		started(add, OpenChatActivity.class);
	}

	@Test
	public void membersShowTheAdminAndOnlyTheAdminRemovesOthers() throws Exception {
		String admin = newPhone(), me = newPhone(), other = newPhone();
		// Members join in the order me, other, after the admin, which is the row order checked
		// below.
		String gid = group(admin, registerUser(me), registerUser(other));

		prefs("mobile", me);
		// isgroup 1 makes the screen list members, and the mobile preference makes it act as me.
		ListView lv = details(gid, "APA91" + me, "1", "0").findViewById(R.id.listView1);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Only row 0, the admin, shows the admin badge.
			assertEquals(i == 0, row.findViewById(R.id.imvadmin).getVisibility() == View.VISIBLE);
			assertEquals(new String[] { admin, me, other }[i], text(row, R.id.tvgridtext));
		}
		// A non-admin's removal is refused and other stays a member.
		removeRow(lv, 2);
		awaitToast("You are not Admin");
		assertTrue(members(gid).contains(other));

		((View) lv.getParent()).getRootView().findViewById(R.id.buexit).performClick();
		await(() -> { // the list shown changes only with notice to the ListView
			// Checked on every poll: the ListView's count must track its adapter, which holds only
			// when adapter changes are notified.
			assertEquals(lv.getCount(), lv.getAdapter().getCount());
			return !members(gid).contains(me) && lv.getAdapter().getCount() == 2;
		});

		// As admin, removing row 1 takes other off the server group while the admin stays.
		prefs("mobile", admin);
		ListView alv = details(gid, "APA91" + admin, "1", "0").findViewById(R.id.listView1);
		await(() -> alv.getAdapter() != null && alv.getAdapter().getCount() == 2);
		removeRow(alv, 1);
		await(() -> alv.getAdapter().getCount() == 1);
		assertFalse(members(gid).contains(other));
		assertTrue(members(gid).contains(admin));
	}

	@Test
	public void aPersonShowsTheirPictureAndTakesNoTapAGroupsTakesAPickedOne() throws Exception {
		String admin = newPhone();
		String gid = group(admin);
		prefs("mobile", admin);
		String friend = newPhone();
		// For a person (isgroup 0) tapping the picture starts nothing, but their picture is
		// fetched from images/users.
		profiledetails p = details(registerUser(friend), "APA91" + admin, "0", friend);
		p.findViewById(R.id.imvdet).performClick();
		assertNull(shadowOf(p).getNextStartedActivity());
		await(() -> Files.readString(Paths.get("target/stub-server.log")).contains("GET /zap/images/users/" + friend + ".jpg"));

		profiledetails d = details(gid, "APA91" + admin, "1", "0");
		// The group has no picture until one is picked; the pick is uploaded to images/group under
		// gid.
		assertNull(get("http://chat-api.example/zap/images/group/" + gid + ".jpg"));
		pick(d, R.id.imvdet);
		await(() -> get("http://chat-api.example/zap/images/group/" + gid + ".jpg") != null);
		assertTrue(get("http://chat-api.example/zap/images/group/" + gid + ".jpg").length > 0);
	}

	/** A group made on the server by admin, with the members joined; its id. */
	private static String group(String admin, String... members) throws Exception {
		// The admin is registered as part of creation; members are regids joined with commas.
		String gid = new JSONObject(post("http://zap-backend.example/zap/create_group.php", "USER_NAME", "Team",
				"USER_PHONE", admin, "USER_ID", registerUser(admin))).getJSONObject("details").getString("id");
		// With no members no join request is made.
		if (members.length > 0)
			post("http://appserver.example/zap/join_unjoin_group.php", "USER_ID", gid, "MEMBER_IDS", String.join(",", members), "MSG_TYPE", "1");
		return gid;
	}

	private static String members(String gid) throws Exception {
		return post("http://chat-api.example/zap/groupmemberlist.php", "group_id", gid);
	}

	private profiledetails details(String conthread, String myRegid, String isgroup, String phn) {
		Intent i = new Intent(app, profiledetails.class).putExtra("nameis", "Team").putExtra("regid", myRegid)
				.putExtra("conthread", conthread).putExtra("isgroup", isgroup).putExtra("phn", phn);
		return Robolectric.buildActivity(profiledetails.class, i).setup().get();
	}

	private static void removeRow(ListView lv, int position) {
		// Calls the long-click listener directly with a fresh row view, then confirms with the
		// dialog's positive button.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(position, null, lv), position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Taps button, and the gallery answers with a copy of a real picture; the picture's bytes. */
	static byte[] pick(Activity a, int button) throws Exception {
		// A random name keeps picks apart, and the copy is deleted when the JVM exits.
		Path png = Paths.get("/sdcard/pick" + newPhone() + ".png");
		Files.copy(Paths.get("res/drawable/wall1.png"), png);
		png.toFile().deleteOnExit();
		MediaProvider gallery = Robolectric.setupContentProvider(MediaProvider.class, "media");
		a.findViewById(button).performClick();
		// The button must have started an activity for result; answering it with the provider's
		// item Uri drives the app's result path.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(gallery.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, png.toString())));
		return Files.readAllBytes(png);
	}
}
