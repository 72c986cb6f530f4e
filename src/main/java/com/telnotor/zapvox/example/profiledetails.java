/*
 * Shows the profile of a chat partner or a group: a title, an avatar and, for a group, its member
 * list loaded from the server. onCreate reads the intent extras and the stored mobile number. It
 * then branches on whether the isgroup extra contains "0". A one-to-one chat only gets an avatar
 * and a hidden exit button. A group loads its picture, starts getdetails to fill conlist and
 * amiadmin, and wires the exit button to unjoin. Both leaving and an admin's long-press deletion
 * post to the join/unjoin endpoint, then rerun getdetails so the list reflects the change. Tapping
 * a group's avatar opens the gallery, and the picked image is shown, saved and uploaded by
 * updategroup.
 */
package com.telnotor.zapvox.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotor.models.Contact;
import com.telnotor.ui.circleimageview;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zoomapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class profiledetails extends Activity {

	ListView lv;
	ImageView imv;
	Button buexit;
	/**
	 * Members from the latest getdetails run; getdetails replaces it with a new list before each
	 * load, and the long-press handler indexes it by row position.
	 */
	ArrayList<Contact> conlist;
	gridadapter adapter;
	/**
	 * For a group, conthread is its id and is sent as both group_id and USER_ID; regid is sent as
	 * MEMBER_IDS when this user leaves, name is the screen title, and phn is the stored mobile
	 * number.
	 */
	String conthread, regid, name, phn;
	ImageLoader imageLoader;
	/**
	 * Set only when getdetails finds a member marked admin whose phone equals phn; it decides
	 * whether a long-press deletion is sent.
	 */
	boolean amiadmin = false;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiledetails);

		// The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes, and only one size of
		// each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).diskCacheExtraOptions(480, 800, null)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)

				.build();

		// Loading, empty-URI and failed images all show the avatar drawable, and loaded images are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar)
				.showImageForEmptyUri(R.drawable.avatar)
				.showImageOnFail(R.drawable.avatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so this configuration is shared with every
		// other screen that uses it.
		imageLoader.init(config);
		imageLoader.handleSlowNetwork(true);

		conlist = new ArrayList<Contact>();
		name = getIntent().getExtras().getString("nameis");
		conthread = getIntent().getExtras().getString("conthread");
		regid = getIntent().getExtras().getString("regid");

		SharedPreferences prefs = getSharedPreferences("UserDetails",
				Context.MODE_PRIVATE);
		// Defaults to "0" when no mobile number is stored; getdetails compares this value with
		// each member's phone to detect admin rights.
		phn = prefs.getString("mobile", "0");

		// A value containing "0" marks a one-to-one chat, and every other value is treated as a
		// group on this screen.
		final String isgroup = getIntent().getExtras().getString("isgroup");

		buexit = (Button) findViewById(R.id.buexit);
		imv = (ImageView) findViewById(R.id.imvdet);

		imv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only groups can change their picture here; the gallery result arrives in
				// onActivityResult.
				if (!isgroup.contains("0"))
					getImageandsend();
			}
		});

		lv = (ListView) findViewById(R.id.listView1);

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						profiledetails.this);

				alert.setTitle("Delete Contact?");
				alert.setMessage("Confirm Delete");

				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The selected member's regid is posted against the group id in
								// conthread, and unjoin reloads the list once the request
								// finishes.
								if (amiadmin) {
									ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
									post.add(new BasicNameValuePair(
											"MEMBER_IDS", conlist.get(position)
													.getRegid()));
									post.add(new BasicNameValuePair("USER_ID",
											conthread));
									post.add(new BasicNameValuePair("MSG_TYPE",
											"0"));

									new unjoin().execute(post);
								} else {
									Log.w("a", "You:" + phn + " to delete"
											+ conlist.get(position).getPhoneNumber());
									Toast.makeText(profiledetails.this,
											"You are not Admin", Toast.LENGTH_SHORT).show();
								}
							}
						});

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});

				alert.show();

				return false;
			}
		});

		// A one-to-one chat shows the user image keyed by the phn extra, and it offers no member
		// list and no exit button.
		if (isgroup.contains("0")) {
			buexit.setVisibility(View.INVISIBLE);

			imageLoader.displayImage(
					"http://chat-api.example/zap/images/users/"
							+ getIntent().getExtras().getString("phn") + ".jpg", imv, options);
		} else {

			imageLoader.displayImage("http://chat-api.example/zap/images/group/"
					+ conthread + ".jpg", imv, options);

			// Only groups fetch members, so conlist stays empty and amiadmin stays false for a
			// one-to-one chat.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("group_id", conthread));

			new getdetails().execute(params);
			buexit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Leaving uses the same form as an admin deletion, but the member removed is
					// this user's own regid.
					ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
					post.add(new BasicNameValuePair("MEMBER_IDS", regid));
					post.add(new BasicNameValuePair("USER_ID", conthread));
					post.add(new BasicNameValuePair("MSG_TYPE", "0"));

					new unjoin().execute(post);

				}
			});

		}

		TextView tvname = (TextView) findViewById(R.id.tvgroupname);
		tvname.setText(name);

	}

	/**
	 * Sends the group's name and id together with the picture now shown in imv. buildDrawingCache
	 * lets getDrawingCache return the displayed bitmap, which is saved to a file first. If
	 * attaching that file throws, the request still goes out without USER_IMG.
	 */
	protected void updategroup() {

		RequestParams params = new RequestParams();

		imv.buildDrawingCache();

		params.put("USER_NAME", name);
		params.put("USER_ID", conthread);
		try {
			params.put("USER_IMG", savethebitmaptostorage(imv.getDrawingCache(),
					conthread));
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		new updategroup().execute(params);

	}

	/**
	 * Resolves the picked content URI to a file path, then displays that file. updategroup runs
	 * only after loading completes, so the drawing cache holds the new picture rather than the old
	 * one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2821 is the request code used by getImageandsend()
		if (requestCode == 2821) {
			if (resultCode == RESULT_OK) {
				Log.w("result", "new called for image");
				if (data != null) {
					Uri originalUri = data.getData();
					String selectedImagePath = getPath.getPathto(this,
							originalUri);

					imageLoader.displayImage("file:///" + selectedImagePath,
							imv, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									updategroup();
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});

				}
			}
		}

	}

	/**
	 * Writes the bitmap as a PNG named after the group id into a fixed folder, replacing any
	 * earlier file. Write errors are only logged, and the File is returned either way. The quality
	 * value 90 has no effect, because PNG is lossless.
	 */
	private File savethebitmaptostorage(Bitmap bitmap, String name) {

		File myDir = new File("/sdcard/ZapVox/Profiles/Groups");
		myDir.mkdirs();

		File file = new File(myDir, name + ".png");
		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return file;
	}

	void getImageandsend() {

		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The request code must match the one checked in onActivityResult, or the picked image is
		// ignored.
		startActivityForResult(i, 2821);
	}

	/**
	 * Loads the member list. onPreExecute resets conlist and amiadmin on the UI thread so each
	 * rerun starts fresh. doInBackground fills them from the details array. onPostExecute binds a
	 * new adapter even after an error, so the list shows whatever was parsed before the failure,
	 * and a toast is shown.
	 */
	class getdetails extends
			AsyncTask<ArrayList<NameValuePair>, Void, String> {

		ProgressDialog prgDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog = new ProgressDialog(profiledetails.this);
			prgDialog.setMessage("Please wait...");
			prgDialog.setCancelable(true);
			prgDialog.show();

			conlist = new ArrayList<Contact>();
			amiadmin = false;

		}

		@Override
		protected String doInBackground(ArrayList<NameValuePair>... params) {

			try {
				String response = CustomHttpClient
						.executeHttpPost(
								"http://chat-api.example/zap/groupmemberlist.php",
								params[0]);
				JSONObject json = new JSONObject(response);
				JSONArray details = json.getJSONArray("details");

				for (int i = 0; i < details.length(); i++) {
					JSONObject member = details.getJSONObject(i);
					Log.w("Res", member.toString());
					Log.w("res", "res:" + member.getString("phone"));

					Contact con = new Contact();

					con.setName(member.getString("name"));
					String phone = member.getString("phone");
					con.setPhoneNumber(phone);
					con.setRegid(member.getString("regid"));
					String isadmin = member.getString("is_admin");
					// Example: a member with is_admin "Yes" and a phone equal to phn sets
					// amiadmin; an admin with any other phone only has the flag stored in its
					// Contact.
					if (isadmin.contains("Yes")) {
						if (phone.equals(phn))
							amiadmin = true;
					}
					// The admin flag is kept in the Contact's isgroup field, which gridadapter
					// reads to show the admin badge.
					con.setIsgroup(isadmin);

					conlist.add(con);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A non-null result marks failure for onPostExecute, and null means success.
				return "error";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			adapter = new gridadapter(profiledetails.this, conlist);
			lv.setAdapter(adapter);
			prgDialog.dismiss();
			if (result != null)
				Toast.makeText(profiledetails.this,
						"Failed to Connect to server", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Posts one member removal and then reloads the member list, whether or not the post
	 * succeeded.
	 */
	class unjoin extends AsyncTask<ArrayList<NameValuePair>, Void, String> {

		ProgressDialog prgDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog = new ProgressDialog(profiledetails.this);
			prgDialog.setMessage("Please wait...");
			prgDialog.setCancelable(true);
			prgDialog.show();

		}

		@Override
		protected String doInBackground(ArrayList<NameValuePair>... params) {

			try {
				String res = CustomHttpClient
						.executeHttpPost(
								"http://chat-api.example/zap/join_unjoin_group.php",
								params[0]);
				Log.w("res", res);

			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			prgDialog.dismiss();
			if (result != null)
				Toast.makeText(profiledetails.this,
						"Failed to Connect to server", Toast.LENGTH_SHORT).show();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("group_id", conthread));

			new getdetails().execute(params);
		}
	}

	/**
	 * Uploads the group profile form. With SyncHttpClient, client.post blocks inside
	 * doInBackground until its handler has run, so the progress dialog stays up for the whole
	 * upload, bounded by the 30,000 ms timeout.
	 */
	class updategroup extends AsyncTask<RequestParams, Void, String> {

		ProgressDialog prgDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog = new ProgressDialog(profiledetails.this);
			prgDialog.setMessage("Please wait...");
			prgDialog.setCancelable(true);
			prgDialog.show();

		}

		@Override
		protected String doInBackground(RequestParams... params) {

			try {

				AsyncHttpClient client = new SyncHttpClient();
				client.setTimeout(30000);
				String url = "https://chat-api.example/zap/edit_group_profile.php";

				client.post(url, params[0], new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// With the synchronous client this callback runs on the background thread,
						// so the toast is posted to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(profiledetails.this,
										"Upload Failed", 1000).show();
							}
						});
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Log.w("res", responseString);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "error";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			prgDialog.dismiss();
		}
	}

	/**
	 * Binds each Contact to a row showing its name, its phone, an avatar loaded by phone number
	 * and an admin badge when the stored flag contains "Yes".
	 */
	class gridadapter extends BaseAdapter {

		private Context context;

		private final ArrayList<Contact> userlist;

		public gridadapter(Context context, ArrayList<Contact> objects) {
			this.context = context;
			userlist = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval;
			// Rows are recycled through convertView, so every view in the row, including the badge
			// visibility, is reset for each position.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(context);

				retval = li.inflate(R.layout.groupinfolistitem, parent, false);
			} else {
				retval = convertView;
			}

			circleimageview imageView = (circleimageview) retval
					.findViewById(R.id.profile_imagegrid);

			Contact user = userlist.get(position);

			String url = "http://media-host.example/zapvox_chatapp/images/users/";

			TextView tvname = (TextView) retval.findViewById(R.id.tvgridname);
			tvname.setText(user.getName());
			TextView tvtext = (TextView) retval.findViewById(R.id.tvgridtext);
			ImageView imvadmin = (ImageView) retval.findViewById(R.id.imvadmin);

			if (user.getIsgroup().contains("Yes"))
				imvadmin.setVisibility(View.VISIBLE);
			else
				imvadmin.setVisibility(View.GONE);

			imageLoader
					.displayImage(url + user.getPhoneNumber() + ".jpg",
							imageView, options);

			tvtext.setText(user.getPhoneNumber());

			return retval;
		}

		@Override
		public int getCount() {
			return userlist.size();
		}

		@Override
		public Object getItem(int position) {
			return userlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are simply row positions.
			return position;
		}
	}
}
