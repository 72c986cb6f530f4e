/*
 * Drives the registration screen under Robolectric. Each test launches MainActivity, fills the
 * email, country code and mobile fields through register, then clicks Register. It then checks the
 * toast, the saved preferences, the next activity started and, through the backend, what the
 * server recorded. Preferences set before launch decide where the launch goes: registered 1 opens
 * SyncContactsActivity, registered 2 opens PagerActivityMain.
 */
package com.telnotor.zapvox.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.zoomapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppRun {

	MainActivity launch() {
		// Launching through the package's launch intent starts MainActivity with that intent
		// rather than with an empty one.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.zoomapp");
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	void register(Activity a, String email, String mobile) {
		((EditText) a.findViewById(R.id.email)).setText(email);
		((EditText) a.findViewById(R.id.code)).setText("91");
		((EditText) a.findViewById(R.id.mobile)).setText(mobile);
		// The button is found by its label, so renaming the Register text breaks every test that
		// registers.
		withText(a.getWindow().getDecorView(), "Register").performClick();
	}

	@Test
	public void badEmailIsRefused() {
		MainActivity a = launch();
		register(a, "not-an-email", newPhone());
		assertEquals("Please enter valid email", toast());
	}

	@Test
	public void registeringStoresTheUserAndOpensSync() throws Exception {
		String mobile = newPhone();
		MainActivity a = launch();
		register(a, "me@example.com", mobile);
		started(a, SyncContactsActivity.class);
		assertEquals("Success", toast());
		assertEquals("1", pref("registered"));
		assertEquals(mobile, pref("mobile"));
		assertEquals("me@example.com", pref("email"));
		// For each comma-separated number that belongs to a user holding a regid, insert_contacts
		// answers that user's phone and regid. The leading comma only adds an empty entry, which
		// the server skips.
		String known = post("http://appserver.example/zap/insert_contacts.php", "allcontacts", "," + mobile);
		assertTrue(known, known.contains("\"regid\":\"" + pref("regid") + "\""));
	}

	@Test
	public void destroyedWhileRegisteringClosesTheWaitDialog() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		register(c.get(), "me@example.com", newPhone());
		Dialog wait = ShadowDialog.getLatestDialog();
		// Tearing the activity down before the server replies must dismiss the wait dialog, while
		// the registration still finishes and toasts Success afterwards.
		c.pause().stop().destroy();
		assertFalse(wait.isShowing());
		awaitToast("Success");
	}

	@Test
	public void serverRefusalShowsFailure() throws Exception {
		MainActivity a = launch();
		// An empty mobile makes the server's userregister reply success false, so nothing may be
		// stored.
		register(a, "me@example.com", "");
		awaitToast("Failure");
		assertEquals(null, pref("registered"));
	}

	@Test
	public void launchRoutesByRegisteredState() throws Exception {
		prefs("registered", "1", "regid", "APA91me");
		assertEquals("APA91me", started(launch(), SyncContactsActivity.class).getStringExtra("regId"));

		String mobile = newPhone();
		prefs("registered", "2", "regid", registerUser(mobile), "mobile", mobile);
		locate(12.5, 77.25);
		started(launch(), PagerActivityMain.class);
		// The server's user record starts with its name equal to the phone, so user_name is
		// expected to be the mobile.
		await(() -> post("http://zap-backend.example/zap/get_areas.php", "lat2", "12.5", "lon2", "77.25")
				.contains("\"phone\":\"" + mobile + "\",\"user_name\":\"" + mobile + "\",\"latitude\":\"12.5\""));
	}
}
