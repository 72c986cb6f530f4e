package com.telnotor.zapvox.example;

import android.content.Context;

import com.telnotor.database.chatdatabase;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;

import java.util.ArrayList;

/**
 * Sends a push through GCM and records on the message how GCM took it.
 */
public class GCMCustomHttpClient {
	static final String GCM_URL = "https://android.googleapis.com/gcm/send";
	static final String API_KEY = "YOUR_GCM_API_KEY";

	/**
	 * GCM answers "id=..." when it accepts the push (message mid gets status 2, receipt from
	 * server, with that id) or "Error=..." (status 0, failed). Returns GCM's answer.
	 */
	public static String executeHttpPost(ArrayList<NameValuePair> postParameters, long mid, Context context) throws Exception {
		HttpPost request = new HttpPost(GCM_URL);
		request.addHeader("Authorization", "key=" + API_KEY);
		String res = CustomHttpClient.execute(request, postParameters).trim();
		chatdatabase db = new chatdatabase(context);
		if (res.startsWith("id=")) {
			db.updateContact(mid, res.substring(3), 2);
		} else {
			db.updateContact(mid, null, 0);
		}
		db.close();
		return res;
	}
}
