/*
 * Uploads a local file and then sends the name the server gives it as a chat message.
 * uploadtoserver posts the file, and on success reads the name field from the JSON reply. When
 * isgroup contains "0", it sends a one-to-one push through GCMCustomHttpClient on a new thread.
 * Otherwise it posts a group message through executepostandsendfile. Failures end in an "Upload
 * Failed" toast, and a path that does not exist shows "Invalid Path" without sending any request.
 */
package com.telnotor.zapvox.example;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.telnotor.database.chatdatabase;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class uploadFile {

	Context context;
	chatdatabase db;

	public uploadFile(Context c) {
		this.context = c;
		db = new chatdatabase(c);
	}

	/**
	 * to is the recipient's registration id for a direct message or the group id for a group
	 * message; regid and myphn identify the sender, and mid is passed on to the push client.
	 */
	void uploadtoserver(String path, final String type,
			final String to, final String regid, final String myphn,
			final String isgroup, final long mid) {

		File myFile = new File(path);
		
		if (myFile.exists()) {

			RequestParams params = new RequestParams();

			try {
				params.put("content", myFile);
				params.put("name", "temp");

				// The post runs in the background, so this method returns before either callback
				// fires.
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(30000);
				client.post("http://chat-api.example/zap/upload_image.php", params,
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								Toast.makeText(context,
										"Upload Failed", 1000).show();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {

								try {
									JSONObject js = new JSONObject(responseString);
									final String imgurl = js
											.getString("name");

									Log.w("async", "Success:" + imgurl);
									if (isgroup.contains("0")) {
										// The push is a blocking post, so it runs on a separate
										// thread; its failure toast goes through a Handler on the
										// main looper, because a toast must be shown from a looper
										// thread.
										new Thread(new Runnable() {

											@Override
											public void run() {
												ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

												postParams
														.add(new BasicNameValuePair(
																"registration_id",
																to));
												postParams
														.add(new BasicNameValuePair(
																"data.message",
																imgurl));
												postParams
														.add(new BasicNameValuePair(
																"data.senderis",
																regid));
												postParams
														.add(new BasicNameValuePair(
																"data.type",
																type));
												postParams
														.add(new BasicNameValuePair(
																"data.senderphn",
																myphn));
												postParams
														.add(new BasicNameValuePair(
																"data.isgroup",
																isgroup + ""));

												try {
													String res = GCMCustomHttpClient
															.executeHttpPost(
																	postParams,
																	mid,
																	context);
													Log.w("res", res);
													
												} catch (Exception e) {
													e.printStackTrace();
													new Handler(Looper.getMainLooper()).post(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(context,
																	"Upload Failed", Toast.LENGTH_SHORT).show();
														}
													});
												}

											}
										}).start();
									} else {
										ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
										postParams.add(new BasicNameValuePair(
												"message", imgurl));
										postParams
												.add(new BasicNameValuePair(
														"type",
														type));
										postParams
												.add(new BasicNameValuePair(
														"groupid",
														to));
										postParams
												.add(new BasicNameValuePair(
														"fromid",
														regid));
										postParams
												.add(new BasicNameValuePair(
														"fromphn", myphn));

										new executepostandsendfile().execute(postParams);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context,
											"Upload Failed", Toast.LENGTH_SHORT).show();
								}
							}
						});

			} catch (FileNotFoundException e1) {
				// If the file cannot be attached, the error is only logged, and the user sees no
				// toast.
				e1.printStackTrace();
			}
			

		} else {
			Toast.makeText(context, "Invalid Path", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the group message off the UI thread. A null result, which only comes from an
	 * exception, is the only failure signal, so any reply text counts as success.
	 */
	class executepostandsendfile extends
			AsyncTask<ArrayList<NameValuePair>, Void, String> {

		@Override
		protected String doInBackground(ArrayList<NameValuePair>... params) {

			try {
				String response = CustomHttpClient
						.executeHttpPost(
								"http://chat-api.example/zap/msg_group.php",
								params[0]);
				Log.w("res", response);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				Toast.makeText(context, "Upload Failed", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
