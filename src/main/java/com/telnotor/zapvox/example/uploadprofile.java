/*
 * Uploads a picture file with name, phone and id as multipart form data. type selects the
 * endpoint: 1 edits a user profile and shows a toast on success, while 2 creates a group and
 * succeeds silently. Any other value leaves url empty. A missing file shows "Invalid Path" and
 * sends nothing.
 */
package com.telnotor.zapvox.example;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.telnotor.database.chatdatabase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class uploadprofile {

	Context context;
	chatdatabase db;

	public uploadprofile(Context c) {
		this.context = c;
		db = new chatdatabase(c);
	}

	void uploadtoserver(String path, String myphn, final String regid,
			final String name, final int type) {

		File myFile = new File(path);
		if (myFile.exists()) {
			RequestParams params = new RequestParams();

			try {
				params.put("USER_IMG", myFile);
				params.put("USER_NAME", name);
				params.put("USER_PHONE", myphn);
				params.put("USER_ID", regid);

				Log.w("name", myphn);

				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(30000);
				String url = "";

				if (type == 1)
					url = "https://chat-api.example/zap/edit_profile.php";
				else if (type == 2)
					url = "https://chat-api.example/zap/create_group.php";

				// Both types show a toast on failure; the callbacks fire after this method has
				// returned.
				client.post(url, params, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(context,
								"Upload Failed", 1000).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						if (type == 1) {
							Log.w("profile", "res:" + responseString);

							Toast.makeText(context,
									"Profile updated", 1000).show();
						}
					}
				});
			} catch (FileNotFoundException e) {
				// If the file cannot be attached, the error is only logged and no request is sent.
				e.printStackTrace();
			}

		} else {
			Toast.makeText(context, "Invalid Path", 1000).show();
		}
	}

}
