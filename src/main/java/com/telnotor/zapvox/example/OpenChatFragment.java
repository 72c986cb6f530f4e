/*
 * Shows the user's open one-to-one chats followed by their groups in one list, each row with a
 * name, its newest message and a picture loaded by Universal Image Loader. showchats rebuilds
 * conlist from DatabaseHandlerOpenchats, filtered by name there, and from DatabaseHandlergroups,
 * filtered here; it runs on every resume and every edit of the filter. Tapping a row calls
 * DatabaseHandlerOpenchats.updateContact with true and starts chatActivity. The intent carries the
 * user's regid and number from the UserDetails preferences along with the chat's details. A menu
 * grid opens other screens or a share chooser.
 */
package com.telnotor.zapvox.example;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnotor.database.DatabaseHandlerOpenchats;
import com.telnotor.database.DatabaseHandlergroups;
import com.telnotor.models.Contact;
import com.telnotor.ui.circleimageview;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zoomapp.R;

import java.util.ArrayList;

/**
 * The open chats and groups, each with its newest message, a name filter, and the menu grid.
 */
public class OpenChatFragment extends Fragment {
	Context context;
	View v;
	ListView list;
	EditText filter;
	/**
	 * showchats fills this list, and both the adapter and the click handler read it, so a row's
	 * position is also its index here.
	 */
	ArrayList<Contact> conlist;
	/**
	 * The user's own regid and number, read once from preferences; each is "0" when missing.
	 */
	String regid, mobilestr;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.openchats, null);
		context = getActivity();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_contact)
				.showImageForEmptyUri(R.drawable.avatar_contact)
				.showImageOnFail(R.drawable.avatar_contact)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a singleton, and it is configured here each time the view is created.
		imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
		SharedPreferences prefs = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		regid = prefs.getString("regid", "0");
		mobilestr = prefs.getString("mobile", "0");

		list = (ListView) v.findViewById(R.id.openchatlist);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes conlist directly, which works because chatsadapter shows
				// conlist in order.
				Contact contact = conlist.get(position);
				new DatabaseHandlerOpenchats(context).updateContact(contact, true);
				Intent ic = new Intent(context, chatActivity.class);
				ic.putExtra("regId", regid);
				ic.putExtra("nameis", contact.getName());
				// conthread is the key of the thread: the other side's regid for a person, or the
				// group id for a group, because getAllgroups copies the group id into regid.
				ic.putExtra("conthread", contact.getRegid());
				ic.putExtra("endphn", contact.getPhoneNumber());
				ic.putExtra("myphn", mobilestr);
				ic.putExtra("isgroup", contact.getIsgroup());
				ic.putExtra("groupid", contact.getGroupid());
				startActivity(ic);
			}
		});
		filter = (EditText) v.findViewById(R.id.filter);
		filter.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Every edit of the filter reloads both lists from the databases.
				showchats();
			}
		});

		GridView menu = (GridView) v.findViewById(R.id.menugrid);
		menu.setAdapter(new MenuImageAdapter(context));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes follow the grid's positions: 0 opens the profile, 1 a new group, 2 all
				// friends, and 3 and 7 the map; the null entries at 4, 5 and 6 open the share
				// chooser instead.
				Class<?>[] screens = { editprofile.class, creategroupactivity.class, allfriends.class,
						mapsActivity.class, null, null, null, mapsActivity.class };
				if (screens[position] != null) {
					startActivity(new Intent(context, screens[position]));
				} else {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, "Chat with me on ZapVox");
					startActivity(Intent.createChooser(share, "Share via"));
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		showchats();
	}

	void showchats() {
		String name = filter.getText().toString();
		// The open chats arrive already filtered by DatabaseHandlerOpenchats, while groups are
		// filtered here case-insensitively. An empty filter keeps every group, because any string
		// contains the empty string.
		conlist = new DatabaseHandlerOpenchats(context).getAllContactswithfilter(name);
		for (Contact group : new DatabaseHandlergroups(context).getAllgroups()) {
			if (group.getName().toLowerCase().contains(name.toLowerCase())) {
				conlist.add(group);
			}
		}
		// A new adapter replaces the old one, so the list shows the freshly built conlist.
		list.setAdapter(new chatsadapter());
	}

	class chatsadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conlist.size();
		}

		@Override
		public Object getItem(int position) {
			return conlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.groupinfolistitem, parent, false);
			}
			Contact chat = conlist.get(position);
			((TextView) convertView.findViewById(R.id.tvgridname)).setText(chat.getName());
			((TextView) convertView.findViewById(R.id.tvgridtext)).setText(chat.getLastmessage());
			// An isgroup of "1" picks the group picture, keyed by group id; any other value, null
			// included, picks the user picture, keyed by phone number.
			String url = "1".equals(chat.getIsgroup())
					? "http://app-backend.example/zap/images/group/" + chat.getGroupid()
					: "http://app-backend.example/zap/images/users/" + chat.getPhoneNumber();
			// ".jpg" is appended to either address. While loading, or on failure or an empty
			// address, avatar_contact shows, as options set.
			imageLoader.displayImage(url + ".jpg", (circleimageview) convertView.findViewById(R.id.profile_imagegrid), options);
			return convertView;
		}
	}
}
