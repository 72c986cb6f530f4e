/*
 * Shows a quick-scroll list of contacts, built from the registered table followed by the
 * unregistered table, and opens a chat screen when a registered row is tapped. The refresh button
 * starts getallcon. On a background thread it runs displayContacts, which walks the phone's
 * address book, posts normalized numbers to the backend in batches and collects the returned
 * phone/regid pairs in conlistserver. Back on the UI thread, each match is named from the address
 * book, written to the local table, and the list is rebuilt from the database. The fields counter,
 * current and failed pass state from the background pass to the progress wheel and onPostExecute.
 */
package com.telnotor.zapvox.example;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotor.database.DatabaseHandler;
import com.telnotor.database.DatabaseHandlerOpenchats;
import com.telnotor.database.DatabaseHandlerUnregistered;
import com.telnotor.models.Contact;
import com.telnotor.quickscroll.QuickScroll;
import com.telnotor.quickscroll.Scrollable;
import com.telnotor.ui.ProgressWheel;
import com.telnotor.ui.circleimageview;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zoomapp.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class allfriendsfragment extends Fragment {
    Context context;
    ListView grid;
    DatabaseHandler database;
    DatabaseHandlerUnregistered databaseHandlerUnregistered;
    /**
     * Rows shown in the list: all registered contacts first, then all unregistered ones.
     * onPostExecute replaces this list after each refresh.
     */
    ArrayList<Contact> conlist;
    /**
     * Matches returned by the server. Created once in onCreateView and only ever appended to, so
     * each refresh also reprocesses the matches from earlier refreshes.
     */
    ArrayList<Contact> conlistserver;
    gridadapterall adapter;
    View v;
    String regid, mobilestr;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    ProgressWheel pw;
    /**
     * counter counts phone entries since the last batch post and is not reset when a new pass
     * starts. current counts address-book contacts processed in the current pass, and the progress
     * runnable reads it.
     */
    int counter = 0, current = 0;
    /**
     * Set only when the final post or its parsing throws; reset at the start of each pass and read
     * by onPostExecute to show a toast.
     */
    boolean failed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        v = inflater.inflate(R.layout.allcontacts, null);
        context = getActivity();
        // A 2 MB LRU memory cache for contact avatars; the same loader singleton is also
        // initialized in chatadapter.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheExtraOptions(480, 800, null)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .build();

        SharedPreferences prefs = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_contact) // resource or drawable
                .showImageForEmptyUri(R.drawable.avatar_contact) // resource or drawable
                .showImageOnFail(R.drawable.avatar_contact) // resource or drawable
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

        imageLoader = ImageLoader.getInstance(); // Get singleton instance
        imageLoader.init(config);
        imageLoader.handleSlowNetwork(true);
        // The user's own number, defaulting to "0" when absent; it is passed to the chat screen as
        // "myphn".
        mobilestr = prefs.getString("mobile", "0");

        conlistserver = new ArrayList<Contact>();
        database = new DatabaseHandler(context);
        databaseHandlerUnregistered = new DatabaseHandlerUnregistered(context);
        conlist = database.getAllContacts();
        ArrayList<Contact> arrayList = databaseHandlerUnregistered.getAllContacts();
        // The unregistered rows are appended after the registered ones, so the list order is
        // registered-table order followed by unregistered-table order.
        conlist.addAll(arrayList);
        addcustomactionbar();
        grid = (ListView) v.findViewById(R.id.congrid);
        adapter = new gridadapterall(context, conlist);
        grid.setAdapter(adapter);
        QuickScroll quickscroll = (QuickScroll) v.findViewById(R.id.quickscroll);
        // The adapter implements Scrollable, which lets the quick-scroll bar ask it for a letter
        // and a position per row.
        quickscroll.init(1, grid, adapter, 1);
        pw = (ProgressWheel) v.findViewById(R.id.pw_spinner);
        pw.setProgress(3);
        pw.setVisibility(View.INVISIBLE);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only registered contacts react to a tap; tapping an unregistered row does
                // nothing.
                if (conlist.get(position).getIsregistered() == 1) {
                            Log.w("adapter", "item " + position);
                            DatabaseHandlerOpenchats databasecheckopenchats = new DatabaseHandlerOpenchats(context);
                            // Records the tapped contact in the open-chats table before the chat
                            // screen starts.
                            databasecheckopenchats.addContact(conlist.get(position));
                            Intent ic = new Intent(context, chatActivity.class);
                            SharedPreferences prefs = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
                            // The registration id is read from preferences on every tap and kept
                            // in the regid field.
                            regid = prefs.getString("regid", "0");
                            ic.putExtra("regId", regid);
                            ic.putExtra("nameis", conlist.get(position).getName());
                            // The chat thread is identified by the contact's regid.
                            ic.putExtra("conthread", conlist.get(position).getRegid());
                            ic.putExtra("endphn", conlist.get(position).getPhoneNumber());
                            ic.putExtra("myphn", mobilestr);
                            ic.putExtra("isgroup", conlist.get(position).getIsgroup());
                    String groupid = conlist.get(position).getGroupid();
                    ic.putExtra("groupid", groupid);
                            startActivity(ic);
                        }
            }
        });
        return v;
    }

    /**
     * Runs on the AsyncTask's background thread. For each contact that has a phone number it reads
     * every phone row, strips non-word characters, skips results of 8 characters or fewer, keeps
     * the last ten characters, and appends each kept number to a comma-led buffer. Example: "+1
     * (555) 123-4567" becomes "15551234567" (11 characters), then "5551234567", and the buffer
     * grows by ",5551234567".
     */
    private void displayContacts() {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        // Kept final so the progress runnable can use it; the count is known to be above zero
        // inside the if, so the division at 142 never divides by zero.
        final int totalcount = cur.getCount();
        current = 0;
        failed = false;
        if (cur.getCount() > 0) {
            StringBuffer all = new StringBuffer();
            while (cur.moveToNext()) {
                current++;
                // Posted to the UI thread, so current is read when the runnable runs and may
                // already be larger. The value maps progress to degrees: 50 of 200 contacts gives
                // 50*360/200 = 90.
                pw.post(new Runnable() {
                    @Override
                    public void run() {
                        pw.setProgress(current * 360 / totalcount);
                    }
                });
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));


                // HAS_PHONE_NUMBER comes back as a string and is parsed before the comparison;
                // contacts without a number are not queried for phone rows.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        // Every phone row is counted, including numbers later dropped as too
                        // short.
                        counter++;
                        String phoneNo = pCur.getString(pCur.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneNo = phoneNo.replaceAll("\\W", "");
                        // After stripping, numbers of 8 or fewer characters are dropped; those
                        // longer than 10 keep only their last 10 characters.
                        if (phoneNo.length() > 8) {
                            try {
                                if (phoneNo.length() > 10) {
                                    phoneNo = phoneNo.substring(phoneNo.length() - 10);
                                }
                                all.append("," + phoneNo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // post the collected numbers after every 50 phone entries
                            if (counter > 50) {
                                counter = 0;
                                ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
                                post.add(new BasicNameValuePair("allcontacts", all.toString()));
                                String response = CustomHttpClient.executeHttpPost("https://app-backend.example/zap/insert_contacts.php", post);
                                all.setLength(0);
                                String responseText = null;
                                try {
                                    responseText = response.toString();
                                    // The response must be a JSON array of objects with "phone"
                                    // and "regid". An element missing either key is skipped alone,
                                    // and the remaining elements are still added.
                                    JSONArray jsonarray = new JSONArray(responseText);
                                    for (int is = 0; is < jsonarray.length(); is++) {
                                        try {
                                            JSONObject json = jsonarray.getJSONObject(is);
                                            Contact c = new Contact();
                                            c.setPhoneNumber(json.getString("phone"));
                                            c.setRegid(json.getString("regid"));
                                            // Server matches are always individual contacts, never
                                            // groups.
                                            c.setIsgroup("0");
                                            conlistserver.add(c);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    pCur.close();
                }
            }
            // Sends whatever is left in the buffer after the walk. This post happens even when the
            // buffer is empty because a batch has just gone out.
            ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
            post.add(new BasicNameValuePair("allcontacts", all.toString()));
            String response = null;
            try {
                response = CustomHttpClient.executeHttpPost("https://app-backend.example/zap/insert_contacts.php", post);
                String responseText = null;
                try {
                    responseText = response.toString();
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
                    // Only failures of this final post or its parsing set failed; failures in the
                    // batch posts are only printed.
                    failed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

        }
        // Each per-contact phone cursor is closed inside the loop; this closes the outer contacts
        // cursor.
        cur.close();
    }

    /**
     * Each click on the refresh icon starts a new getallcon task.
     */
    void addcustomactionbar() {
        ImageView refButton = (ImageView) v.findViewById(R.id.refButton);
        refButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getallcon().execute();
            }
        });
    }

    /**
     * Looks up a number through the PhoneLookup filter URI, using the URL-encoded number as the
     * path segment. It returns the first matching display name, or null when the query yields no
     * cursor or no row.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }

    /**
     * onPreExecute shows the wheel on the UI thread, doInBackground runs the address-book sync,
     * and onPostExecute stores the results and rebuilds the list on the UI thread.
     */
    class getallcon extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pw.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            displayContacts();
            return null;
        }

        @Override
        protected void onPostExecute(String f) {
            super.onPostExecute(f);
            for (int i = 0; i < conlistserver.size(); i++) {
                Contact c = conlistserver.get(i);
                // The name comes from the device's address book and is null when no entry matches
                // the returned number.
                c.setName(getContactName(context, c.getPhoneNumber()));
                Log.w("a", c.getName() + " ");
                // Only matches whose regid is longer than 5 characters are stored; for example, a
                // regid of "0" is skipped. Each stored match is deleted and then added again.
                if (c.getRegid().length() > 5) {
                    database.deleteContact(c);
                    database.addContact(c);
                }
            }
            conlist = database.getAllContacts();
            conlist.addAll(databaseHandlerUnregistered.getAllContacts());
            // A new adapter is built over the reloaded list instead of updating the old one,
            // because the old adapter still holds the previous list.
            adapter = new gridadapterall(context, conlist);
            grid.setAdapter(adapter);
            pw.setVisibility(View.INVISIBLE);
            // The toast reports only a failure of the final post or of its parsing.
            if (failed) {
                Toast.makeText(context, "Failure", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares the list it is given rather than copying it, so the row count always follows that
     * list.
     */
    class gridadapterall extends BaseAdapter implements Scrollable {
        private final ArrayList<Contact> userlist;
        private Context context;
        LayoutInflater inflater;
        ImageView imvcall, imvchat, imvpstn, imvmessage;

        public gridadapterall(Context context, ArrayList<Contact> objects) {
            this.context = context;
            this.userlist = objects;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View gridView = convertView;
            // Reuses the recycled row when there is one; otherwise it inflates a fresh row. Every
            // branch below therefore sets both the avatar and all four icon visibilities.
            if (convertView == null) {
                gridView = inflater.inflate(R.layout.griditem, null);
            }
            ImageView imvcall = (ImageView) gridView.findViewById(R.id.imvcall);
            ImageView imvchat = (ImageView) gridView.findViewById(R.id.imvchat);
            ImageView imvpstn = (ImageView) gridView.findViewById(R.id.imvtelephone);
            ImageView imvmessage = (ImageView) gridView.findViewById(R.id.imvsms);
            final circleimageview imageView = (circleimageview) gridView
                    .findViewById(R.id.profile_imagegrid);

            final Contact user = userlist.get(position);
            final TextView tvname = (TextView) gridView
                    .findViewById(R.id.tvgridname);
            tvname.setText(user.getName());
            // Registered contacts get a server avatar keyed by phone number and all four action
            // icons. Other contacts get the placeholder avatar, with call and chat hidden but the
            // telephone and SMS icons still shown.
            if (user.getIsregistered() == 1) {
                Log.w("ss", "is registered");

                imageLoader.displayImage("http://app-backend.example/zap/images/users/" + user.getPhoneNumber() + ".jpg", imageView, options);


                imvcall.setVisibility(View.VISIBLE);
                imvchat.setVisibility(View.VISIBLE);
                imvpstn.setVisibility(View.VISIBLE);
                imvmessage.setVisibility(View.VISIBLE);
            } else {
                // Setting the placeholder explicitly matters for recycled rows that last showed a
                // loaded avatar.
                imageView.setImageResource(R.drawable.avatar_contact);
                imvcall.setVisibility(View.INVISIBLE);
                imvchat.setVisibility(View.INVISIBLE);
                imvpstn.setVisibility(View.VISIBLE);
                imvmessage.setVisibility(View.VISIBLE);
            }

            return gridView;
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
            return position;
        }

        @Override
        public String getIndicatorForPosition(int childposition, int groupposition) {
            // The quick-scroll letter is the first character of the trimmed name, so each name
            // needs at least one non-space character; an empty trimmed name makes charAt(0) throw.
            return Character.toString(userlist.get(childposition).getName().trim().charAt(0));
        }

        @Override
        public int getScrollPosition(int childposition, int groupposition) {
            // Rows map one-to-one to scroll positions, and the group position is ignored.
            return childposition;
        }
    }
}
