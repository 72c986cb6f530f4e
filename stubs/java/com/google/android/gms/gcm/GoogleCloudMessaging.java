// Stand-in for Google Play services' GoogleCloudMessaging (GCM), which no registry here serves: only the members
// the app calls. register gives this device one registration id, made once and kept in the "gcm" preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
			String id = prefs.getString("regId", null);
			if (id == null) {
				id = "APA91" + UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("regId", id).commit();
			}
			return id;
		}
	}
}
