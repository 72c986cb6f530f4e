/*
 * Drives the profile editor: a name needs at least three characters before it is saved under
 * myname, and a picked picture is uploaded to the server under the user's mobile number.
 */
package com.telnotor.zapvox.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zoomapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EditProfileTest extends AppRun {

	editprofile open() {
		return Robolectric.buildActivity(editprofile.class).setup().get();
	}

	@Test
	public void aShortNameIsRefusedALongerOneKept() {
		editprofile e = open();
		((EditText) e.findViewById(R.id.edprofilename)).setText("ab");
		e.findViewById(R.id.updateprofile).performClick();
		assertEquals("Name should be atleast 3 char long", toast());
		// A refused name is not stored.
		assertNull(pref("myname"));

		((EditText) e.findViewById(R.id.edprofilename)).setText("Alice");
		e.findViewById(R.id.updateprofile).performClick();
		assertEquals("Updated", toast());
		assertEquals("Alice", pref("myname"));
		// A newly built editor shows the saved name.
		assertEquals("Alice", text(open().getWindow().getDecorView(), R.id.edprofilename));
	}

	@Test
	public void aPickedPictureReachesTheServer() throws Exception {
		String mobile = newPhone();
		prefs("mobile", mobile, "regid", registerUser(mobile));
		String url = "http://chat-api.example/zap/images/users/" + mobile + ".jpg";
		// No picture exists before the pick, so a later non-null get shows the upload happened.
		assertNull(get(url));
		byte[] picture = GroupTest.pick(open(), R.id.buedit);
		await(() -> get(url) != null);
		assertArrayEquals(picture, get(url));
	}
}
