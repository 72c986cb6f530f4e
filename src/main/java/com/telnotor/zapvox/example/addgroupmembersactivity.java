/*
 * Lets the user pick stored contacts to add to a group and registers them with the server.
 * onCreate reads the group name, group id and regid from the intent, turns every stored contact
 * into an unselected groupmember shown with a checkbox, and wires the button. A click joins the
 * regids of the checked members and hands them to adduserstoserver, which posts them with the
 * group id, saves each member the server returns into the group database, and on success opens
 * OpenChatActivity.
 */
package com.telnotor.zapvox.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotor.database.DatabaseHandler;
import com.telnotor.database.DatabaseHandlergroups;
import com.telnotor.models.Contact;
import com.telnotor.models.groupmember;
import com.zoomapp.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class addgroupmembersactivity extends Activity {

	MyCustomAdapter dataAdapter = null;
	DatabaseHandlergroups databasegroup;
	TextView tvname;
	/**
	 * Read from the intent extras in onCreate; the given defaults are used when an extra is
	 * missing.
	 */
	String groupname, regid, groupid;
	Contact contacttoadd;
	Button myButton;
	/**
	 * Request parameters shared between the click handler, which fills USER_ID and MSG_TYPE, and
	 * adduserstoserver, which appends MEMBER_IDS before posting.
	 */
	ArrayList<NameValuePair> postList = new ArrayList<NameValuePair>();
	ArrayList<Contact> conlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmemberstogroup);
		DatabaseHandler database = new DatabaseHandler(
				addgroupmembersactivity.this);
		conlist = database.getAllContacts();
		databasegroup = new DatabaseHandlergroups(this);

		tvname = (TextView) findViewById(R.id.groupname);

		groupname = getIntent().getExtras().getString("groupname",
				"No Name defined");
		groupid = getIntent().getExtras().getString("id", "No id defined");
		regid = getIntent().getExtras().getString("regid", "No id defined");
		tvname.setText(groupname);
		displayListView();
		checkButtonClick();
	}

	private void checkButtonClick() {

		myButton = (Button) findViewById(R.id.findSelected);
		myButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StringBuffer responseText = new StringBuffer();
				// The adapter's list holds the same groupmember objects whose selected flag the
				// checkboxes update, so this reads the current choices.
				ArrayList<groupmember> groupmemberList = dataAdapter.groupmemberList;
				// Cleared on each click so parameters from an earlier attempt are not sent again.
				postList.clear();
				postList.add(new BasicNameValuePair("USER_ID", groupid));
				postList.add(new BasicNameValuePair("MSG_TYPE", groupid));

				// Hidden until onPostExecute shows it again, so the list cannot be submitted twice
				// while a request is pending.
				myButton.setVisibility(View.INVISIBLE);
				for (int i = 0; i < groupmemberList.size(); i++) {
					groupmember groupmember = groupmemberList.get(i);
					if (groupmember.isSelected()) {
						Log.w("group", groupmember.getPhoneNumber());
						// Each regid gets a leading comma; selecting 'a1' and 'b2' gives ',a1,b2',
						// which substring(1) below turns into 'a1,b2'. With nothing selected an
						// empty string is sent.
						responseText.append(","
								+ groupmember.getRegid());

					}
				}

				new adduserstoserver().execute(responseText.length() > 0 ? responseText.substring(1) : "");
			}
		});

	}

	private void displayListView() {

		ArrayList<groupmember> groupmemberList = addfromdb();
		dataAdapter = new MyCustomAdapter(this, R.layout.addmemberstogroup,
				groupmemberList);
		ListView listView = (ListView) findViewById(R.id.listView1);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				groupmember groupmember = (groupmember) parent
						.getItemAtPosition(position);

			}
		});

	}

	/**
	 * Builds one unselected groupmember per contact in the main database, copying name, phone
	 * number and regid.
	 */
	ArrayList<groupmember> addfromdb() {
		DatabaseHandler database = new DatabaseHandler(
				addgroupmembersactivity.this);
		ArrayList<String> alldbUsers = new ArrayList<String>();
		ArrayList<groupmember> grouplist = new ArrayList<groupmember>();
		ArrayList<Contact> conlist = database.getAllContacts();
		for (int i = 0; i < conlist.size(); i++) {
			Log.w("con", "" + conlist.size());
			groupmember groupmember = new groupmember();
			groupmember.setName(conlist.get(i).getName());
			groupmember.setPhoneNumber(conlist.get(i).getPhoneNumber());
			groupmember.setRegid(conlist.get(i).getRegid());
			groupmember.setSelected(false);
			grouplist.add(groupmember);
		}
		return grouplist;
	}

	class adduserstoserver extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				postList.add(new BasicNameValuePair("MEMBER_IDS", params[0]));
				@SuppressWarnings("hiding")
				String response;
				try {
					response = CustomHttpClient
							.executeHttpPost(
									"http://appserver.example/zap/join_unjoin_group.php",
									postList);
					Log.w("res", response);

					JSONArray jarray = new JSONArray(response);

					// Each reply object is read for friend_id and MOBILE_NUMBER and saved as a
					// Contact named after the group and tagged with the group id.
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject job = jarray.getJSONObject(i);

						try {

							String nregid = job.getString("friend_id");
							String phonenum = job.getString("MOBILE_NUMBER");
							contacttoadd = new Contact();
							contacttoadd.setName(groupname);
							contacttoadd.setRegid(nregid);
							contacttoadd.setGroupid(groupid);
							contacttoadd.setPhoneNumber(phonenum);
							databasegroup.addContact(contacttoadd);
							Log.w("id", nregid);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 'ok' is returned once the reply parses as an array, even if some entries
					// were skipped; any network or parse failure falls through to 'error'.
					return "ok";
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "error";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The button returns on both outcomes so the user can try again after a failure.
			myButton.setVisibility(View.VISIBLE);
			if (result.contains("ok")) {
				Intent in = new Intent(addgroupmembersactivity.this,
						OpenChatActivity.class);
				in.putExtra("regId", regid);
				startActivity(in);
				finish();
			} else {
				Toast.makeText(addgroupmembersactivity.this,
						"Failed to Connect to server", 1000).show();
			}
		}

	}

	private class MyCustomAdapter extends ArrayAdapter<groupmember> {

		/**
		 * Own copy of the list passed in, holding the same groupmember objects, so getView and the
		 * click handler share one selection state.
		 */
		private ArrayList<groupmember> groupmemberList = new ArrayList<>();

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<groupmember> groupmemberList) {
			super(context, textViewResourceId, groupmemberList);
			this.groupmemberList.addAll(groupmemberList);
		}

		private class ViewHolder {
			TextView code;
			CheckBox name;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows reuse their ViewHolder from the tag; only new rows are inflated and
			// given a click listener.
			ViewHolder holder = null;
			Log.v("ConvertView", String.valueOf(position));
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.addgroupitem, null);
				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.name = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
				// The listener reads the groupmember from the checkbox tag, which is reset on
				// every bind below, so a recycled row updates the member it currently shows. A
				// click listener is used because setChecked during binding does not trigger it.
				holder.name.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						groupmember groupmember = (groupmember) cb.getTag();
						groupmember.setSelected(cb.isChecked());
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			groupmember groupmember = groupmemberList.get(position);
			holder.code.setText(groupmember.getName() + " ("
					+ groupmember.getPhoneNumber() + ")");
			// The checkbox state comes from the model on each bind, so a recycled row does not
			// keep a previous row's tick.
			holder.name.setChecked(groupmember.isSelected());
			holder.name.setTag(groupmember);

			return convertView;

		}

	}
}
