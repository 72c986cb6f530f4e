package com.telnotor.zapvox.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnotor.models.Contact;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * What the tests share: the app as Robolectric hosts it, the stub server (stubs/with-server) as
 * the backend, and the other devices' side of it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	static final Random random = new Random();
	final Context app = RuntimeEnvironment.getApplication();

	static String newPhone() {
		return "9" + (100000000 + random.nextInt(900000000));
	}

	static Contact contact(String name, String regid, String phone) {
		Contact c = new Contact();
		c.setName(name);
		c.setRegid(regid);
		c.setPhoneNumber(phone);
		return c;
	}

	static String post(String url, String... pairs) throws Exception {
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return CustomHttpClient.executeHttpPost(url, form);
	}

	/** Another device registers with the server; returns its registration id. */
	static String registerUser(String mobile) throws Exception {
		post("https://api-server.example/zap/userregister.php", "mobile", mobile, "regid", "APA91" + mobile,
				"latitude", "23", "longitude", "72");
		return "APA91" + mobile;
	}

	/** What the server serves at url, or null for a 404. */
	static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getResponseCode() != 200) {
			return null;
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The server's log line of the newest push to regid, or null. */
	static String pushTo(String regid) throws Exception {
		String found = null;
		for (String line : Files.readAllLines(Paths.get("target/stub-server.log"))) {
			if (line.startsWith("push ") && line.contains(" to " + regid + ":")) {
				found = line;
			}
		}
		return found;
	}

	void prefs(String... pairs) {
		android.content.SharedPreferences.Editor e = app.getSharedPreferences("UserDetails", 0).edit();
		for (int i = 0; i < pairs.length; i += 2) {
			e.putString(pairs[i], pairs[i + 1]);
		}
		e.commit();
	}

	String pref(String key) {
		return app.getSharedPreferences("UserDetails", 0).getString(key, null);
	}

	void locate(double latitude, double longitude) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) {
			Location l = new Location(provider);
			l.setLatitude(latitude);
			l.setLongitude(longitude);
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
	}

	/** Runs the main looper until the condition holds (background tasks and posts included). */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The intent of a's last startActivity, which must name the expected activity. */
	static Intent started(Activity a, Class<? extends Activity> expected) throws Exception {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The activity that a's last startActivity names, started the way Android would. */
	static <T extends Activity> T next(Activity a, Class<T> expected) throws Exception {
		return Robolectric.buildActivity(expected, started(a, expected)).setup().get();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void awaitToast(String text) throws Exception {
		await(() -> text.equals(toast()));
	}

	/** The first view under root showing text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
