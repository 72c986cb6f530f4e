/*
 * Checks the nearby-users map. Users' positions are uploaded to the backend and the test's own
 * location is set. mapsActivity must then show one marker per user with its distance as snippet,
 * and open a profile card whose button adds that user to the open chats database only once. The
 * map must also open with every location provider disabled, and keep its marker and contact lists
 * the same length when location updates arrive back to back.
 */
package com.telnotor.zapvox.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;
import com.telnotor.database.DatabaseHandlerOpenchats;
import com.zoomapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

public class MapsTest extends AppRun {

	@Test
	public void nearbyUsersGetMarkersWithDistanceAndACardThatAddsThem() throws Exception {
		// Longitudes in 1/64 steps are exact doubles, and Java's double-to-string form parses back
		// to the same double, so the uploaded positions can compare equal with == in marker.
		double lat = 20 + random.nextInt(40), lon = 100 + random.nextInt(4000) / 64.0;
		String near = newPhone(), far = newPhone();
		for (String[] u : new String[][] { { near, "" + (lat + 0.01) }, { far, "" + (lat + 0.05) } })
			post("https://api-server.example/zap/upload_location.php", "mobile", u[0], "regid", "APA91" + u[0],
					"latitude", u[1], "longitude", "" + lon);
		locate(lat, lon);

		mapsActivity m = Robolectric.buildActivity(mapsActivity.class).setup().get();
		await(() -> marker(m, lat + 0.01, lon) != null && marker(m, lat + 0.05, lon) != null);
		// Both users share the longitude, so only the latitude gap counts: 0.05 degrees × π/180 ×
		// 6371 km ≈ 5.559, shown as 5.56 Km; likewise 0.01 degrees gives about 1.112, shown as
		// 1.11 Km.
		assertEquals("5.56 Km", marker(m, lat + 0.05, lon).getSnippet());
		Marker mine = marker(m, lat + 0.01, lon);
		assertEquals("1.11 Km", mine.getSnippet());

		m.onMarkerClick(mine);
		AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(near + ".", text(card.getWindow().getDecorView(), R.id.popname));
		card.findViewById(R.id.popaddtochat).performClick();
		assertEquals("Added to Zapvox Chat", toast());
		assertEquals(near, new DatabaseHandlerOpenchats(app).getAllContacts().get(0).getPhoneNumber());
		card.findViewById(R.id.popaddtochat).performClick();
		assertEquals("Contact Already exists", toast());
	}

	@Test
	public void noEnabledProviderStillOpensTheMap() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String p : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(p, false);
		assertFalse(Robolectric.buildActivity(mapsActivity.class).setup().get().isFinishing());
	}

	@Test
	public void quickLocationUpdatesKeepMarkersAndPeopleInStep() throws Exception {
		post("https://api-server.example/zap/upload_location.php", "mobile", newPhone(), "latitude", "1", "longitude", "2");
		locate(1, 2);
		mapsActivity m = Robolectric.buildActivity(mapsActivity.class).setup().get();
		m.onLocationChanged(new Location("gps"));
		m.onLocationChanged(new Location("gps"));
		CountDownLatch fetched = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so once this task has counted
		// down, any AsyncTask work queued before it there has finished; idling the main looper
		// then runs the results posted back.
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		fetched.await();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.arraylistmarker.size() > 0);
		assertEquals(m.arraylistcontact.size(), m.arraylistmarker.size());
	}

	private static Marker marker(mapsActivity m, double lat, double lon) {
		// Iterates over a copy so that markers the activity adds or clears meanwhile don't break
		// the loop; a null result lets await keep polling.
		for (Marker k : new java.util.ArrayList<Marker>(m.arraylistmarker))
			if (k.getPosition().latitude == lat && k.getPosition().longitude == lon)
				return k;
		return null;
	}
}
