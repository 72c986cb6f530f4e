/*
 * Syncs the device address book with the server, then moves on to the chat screen. onCreate loads
 * stored contacts and starts getallcon, whose background step (displayContacts2) walks every
 * device contact, cuts each phone number to its last ten characters, saves it in the
 * unregistered-contacts database and posts the numbers in batches, collecting the server's matches
 * in conlistserver. onPostExecute names those matches from the device contacts, saves the ones
 * with a regid, and either finishes with a failure toast or marks the user as registered and opens
 * OpenChatActivity.
 */
package com.telnotor.zapvox.example;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotor.database.DatabaseHandler;
import com.telnotor.database.DatabaseHandlerUnregistered;
import com.telnotor.models.Contact;
import com.telnotor.ui.ProgressWheel;
import com.zoomapp.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SyncContactsActivity extends Activity {
	/**
	 * Count of device contacts handled so far; drives the progress wheel and the percentage text.
	 */
	int current = 0;
	/**
	 * Phone rows seen since the last batch post; reset to 0 each time a batch is sent.
	 */
	int counter = 0;
	ArrayList<Contact> conlist;
	ProgressWheel pw;
	TextView tvprogress;
	/**
	 * Registered users returned by the server, filled during the background walk and read in
	 * onPostExecute.
	 */
	ArrayList<Contact> conlistserver;
	DatabaseHandler database;
	DatabaseHandlerUnregistered databaseunregistered;
	/**
	 * Set only when the final batch post or its parsing throws; makes onPostExecute finish without
	 * marking the user as registered.
	 */
	boolean failed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactsync);
		conlistserver = new ArrayList<>();
		database = new DatabaseHandler(this);
		databaseunregistered = new DatabaseHandlerUnregistered(this);
		conlist = database.getAllContacts();
		tvprogress = (TextView) findViewById(R.id.tvprogress);
		pw=(ProgressWheel) findViewById(R.id.pw_spinner);
		pw.setProgress(3);
		current = 0;
		
		
		new Thread(new Runnable() {
			public void run() {
			new getallcon().execute();
			}
		}).start();
		
		Log.w("Contacts","Synccontact");
		
	}

	/**
	 * Per-number variant: each phone number of each device contact is posted alone to the user
	 * lookup endpoint, and on a success reply the first returned user is stored under the device
	 * contact's name; afterwards the user is marked as registered and the chat screen opens.
	 */
	private void displayContacts() {
		ContentResolver cr = getContentResolver();
		Cursor cur = cr
				.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
						null);
		final int totalcount = cur.getCount();
		DatabaseHandler database = new DatabaseHandler(SyncContactsActivity.this);
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				current++;
				SyncContactsActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// The wheel uses a 0-360 scale and the text 0-100; for example 5 of 20
						// contacts gives 90 and 25%. totalcount is above zero here because the
						// loop only runs when the cursor has rows.
						pw.setProgress(current * 360 / totalcount);
						tvprogress.setText((current * 100 / totalcount) + "%");
					}
				});
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

					Cursor pCur = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { id }, null);

					while (pCur.moveToNext()) {
						String phoneNo = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						phoneNo = phoneNo.replaceAll("\\W", ""); //to remove all the special characters and blank spaces

						try {
							// Numbers shorter than ten characters are skipped; longer ones keep
							// only their last ten, so '+1 (555) 123-4567' becomes '15551234567'
							// and then '5551234567'.
							if(phoneNo.length()>9){
								phoneNo=phoneNo.substring(phoneNo.length()-10);
			
								ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
								post.add(new BasicNameValuePair("phone", phoneNo));
								
								String response = CustomHttpClient.executeHttpPost("https://appserver.example/zap/getusersdata.php", post);
			
								String responseText = response.toString();
								JSONObject json = new JSONObject(responseText);
								responseText = json.getString("response");
								
								if (responseText.contains("success")) {
									Log.w("contacts",phoneNo+" "+responseText);
									JSONArray userarray = json.getJSONArray("data");
									JSONObject userobj = userarray.getJSONObject(0);
									Contact contact = new Contact();
									contact.setRegid(userobj.getString("regid"));
									contact.setPhoneNumber(userobj.getString("phone"));
									contact.setName(name);
									database.addContact(contact);
								}
							}else{
								Log.w("con","not getting "+phoneNo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					pCur.close();
				} 

			}

		}
		cur.close();
		
		SharedPreferences prefs = this.getSharedPreferences("UserDetails",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registered", "2");
		editor.commit();
		String registrationId = prefs.getString("regid", "0");
		Intent i = new Intent(SyncContactsActivity.this, OpenChatActivity.class);
		i.putExtra("regId", registrationId);
		startActivity(i);
		finish();
	}

	private void displayContacts2() {
		// Comma-terminated list of numbers waiting to be posted, e.g. '5551234567,5559876543,';
		// emptied after each batch post.
		StringBuffer all = new StringBuffer();
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		final int totalcount = cur.getCount();
		if (cur.getCount() > 0) {
			while (cur.moveToNext()) {
				current++;
				SyncContactsActivity.this.runOnUiThread(new Runnable() {
					public void run() {

						pw.setProgress(current * 360 / totalcount);
						tvprogress.setText((current * 100 / totalcount) + "%");

					}
				});

				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				// HAS_PHONE_NUMBER comes back as a string, so it is parsed before the check;
				// contacts without numbers get no phone query.
				if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);

					while (pCur.moveToNext()) {
						// Counts every phone row, including numbers too short to keep, so a batch
						// can carry fewer than 51 numbers.
						counter++;
						String phoneNo = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						phoneNo = phoneNo.replaceAll("\\W", "");
						// Same ten-character rule as displayContacts; each kept number is also
						// saved locally as an unregistered contact, with a space appended to the
						// name.
						if (phoneNo.length() > 9) {
							phoneNo = phoneNo.substring(phoneNo.length() - 10);
							all.append(phoneNo + ",");
							Contact contact = new Contact();
							contact.setName(name + " ");
							contact.setPhoneNumber("" + phoneNo);
							databaseunregistered.addContact(contact);
						}

						try {
							// On the 51st counted row the buffer, including the number just added,
							// is posted; the reply is a JSON array whose objects carry phone and
							// regid.
							if (counter > 50) {
								counter = 0;
								ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
								post.add(new BasicNameValuePair("allcontacts", all.toString()));
								String response = CustomHttpClient.executeHttpPost("https://appserver.example/zap/insert_contacts.php", post);
								// If the post throws, this line is skipped and the numbers stay in
								// the buffer to go out with the next batch.
								all.setLength(0);
								String responseText = response.toString();
								JSONArray jsonarray = new JSONArray(responseText);
								for (int is = 0; is < jsonarray.length(); is++) {
									// Objects missing a field are skipped one at a time without
									// dropping the rest of the reply.
									try {
										JSONObject json = jsonarray.getJSONObject(is);
										Contact c = new Contact();
										c.setPhoneNumber(json.getString("phone"));
										c.setRegid(json.getString("regid"));
										c.setIsgroup("0");
										conlistserver.add(c);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						} catch (Exception e) {
							// A failed intermediate batch is only printed; only the final post
							// below sets failed.
							e.printStackTrace();
						}

					}
					pCur.close();
				}

			}

			// Posts whatever remains after the last full batch, even when the buffer is empty.
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("allcontacts", all.toString()));
			String response;
			try {
				response = CustomHttpClient.executeHttpPost("https://appserver.example/zap/insert_contacts.php", post);

				String responseText = response.toString();
				JSONArray jsonarray = new JSONArray(responseText);
				for (int is = 0; is < jsonarray.length(); is++) {
					try {
						JSONObject json = jsonarray.getJSONObject(is);
						Contact c = new Contact();
						c.setPhoneNumber(json.getString("phone"));
						c.setRegid(json.getString("regid"));
						c.setIsgroup("0");
						conlistserver.add(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
		}
		cur.close();

	}

	/**
	 * Looks up the display name of the device contact matching phoneNumber through PhoneLookup;
	 * returns null when the query yields no cursor or no match, and closes the cursor it opened.
	 */
	public static String getContactName(Context context, String phoneNumber) {

		String contactName = null;

		ContentResolver cr = context.getContentResolver();

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		Cursor cursor = cr.query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		if (cursor == null) {

			return null;

		}

		if (cursor.moveToFirst()) {

			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

		}

		if (cursor != null && !cursor.isClosed()) {

			cursor.close();

		}

		return contactName;
	}

	class getallcon extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			displayContacts2();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Each server match takes its name from the device contacts, which is null when no
			// contact matches the number.
			for (int i = 0; i < conlistserver.size(); i++) {
				Contact contact = conlistserver.get(i);
				contact.setName(getContactName(SyncContactsActivity.this,
						contact.getPhoneNumber()));
				Log.w("a", contact.getName() + " ");
				
				
				// Only matches whose regid is longer than five characters are saved, each deleted
				// before being added again.
				if(contact.getRegid().length()>5)
				{
					database.deleteContact(contact);
					database.addContact(contact);
				}
			}

			conlist=database.getAllContacts();
			if (failed) {
				Toast.makeText(SyncContactsActivity.this, "Failure", Toast.LENGTH_SHORT).show();
				databaseunregistered.close();
				database.close();
				finish();
				return;
			}
			// 'registered' set to '2' and the stored regid, defaulting to '0', go on to
			// OpenChatActivity; both databases are closed before leaving.
			SharedPreferences prefs = SyncContactsActivity.this.getSharedPreferences("UserDetails",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registered", "2");
			editor.commit();
			String registrationId = prefs.getString("regid", "0");
			Intent i = new Intent(SyncContactsActivity.this,
					OpenChatActivity.class);
			i.putExtra("regId", registrationId);
			databaseunregistered.close();
			database.close();
			startActivity(i);
			finish();

		}

	}
}
