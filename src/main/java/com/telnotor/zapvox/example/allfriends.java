/*
 * Shows the contacts saved in the local database as a grid of names and avatars, and opens a chat
 * when one is tapped. Tapping stores that contact in the open-chats database, starts chatActivity
 * with the contact's details and closes this screen. The refresh button starts a background sync.
 * It reads every phone number on the device, uploads the numbers to the server in batches, and
 * collects the phone and regid pairs the server returns into conlistserver. Back on the UI thread,
 * those contacts are named from the device address book, written to the local database, and the
 * grid is rebuilt.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotor.database.DatabaseHandler;
import com.telnotor.database.DatabaseHandlerOpenchats;
import com.telnotor.models.Contact;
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

public class allfriends extends Activity {
	
	GridView grid;
	gridadapterall adapter;
	ProgressWheel pw ;
	DisplayImageOptions options;
	String regid;
	String mobilestr;
	
	/**
	 * conlist backs the grid, and click positions index into it; conlistserver gathers server
	 * matches during a sync and is consumed in onPostExecute.
	 */
	ArrayList<Contact> conlist,conlistserver;
	DatabaseHandler database;
	ImageLoader imageLoader;
	
	/**
	 * counter counts phone rows since the last batch upload and is not reset when a sync starts;
	 * current counts contacts walked for the progress wheel; failed records whether the final
	 * upload threw.
	 */
	int counter = 0;
	boolean failed = false;
	int current = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openchatsgrid);
		
		// Images are held in a 2 MiB LRU memory cache, and only one size of each image is kept in
		// memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).
				diskCacheExtraOptions(480, 800, null).
				denyCacheImageMultipleSizesInMemory()				
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).
				memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13).build();
		
		SharedPreferences prefs = getSharedPreferences(
                "UserDetails", Context.MODE_PRIVATE);
		
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.avatar_contact)
        .showImageForEmptyUri(R.drawable.avatar_contact)
        .showImageOnFail(R.drawable.avatar_contact)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .build();
		
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(config);
		imageLoader.handleSlowNetwork(true);
		
		
		// Falls back to "0" when no mobile number has been saved; the value is passed to the chat
		// as the caller's own number.
		mobilestr = prefs.getString("mobile", "0"); 
		
		conlistserver = new ArrayList<Contact>();
		database =  new DatabaseHandler(allfriends.this);
		
		conlist = database.getAllContacts();
		
		addcustomactionbar();
		grid = (GridView)findViewById(R.id.congrid);
		adapter = new gridadapterall(allfriends.this,conlist);
		
		grid.setAdapter(adapter);
		pw =(ProgressWheel) findViewById(R.id.pw_spinner);
		// The wheel stays hidden until a sync starts, and onPreExecute shows it.
		pw.setProgress(3);
		pw.setVisibility(View.INVISIBLE);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.w("adapter", "item "+position);
				
				DatabaseHandlerOpenchats openchats = new DatabaseHandlerOpenchats(allfriends.this);
				// position indexes conlist, so the adapter must be built from this same list;
				// onPostExecute keeps them paired by rebuilding both together.
				openchats.addContact(conlist.get(position));
				
				Intent ic = new Intent(allfriends.this,chatActivity.class);
				SharedPreferences prefs = getSharedPreferences(
	                      "UserDetails", Context.MODE_PRIVATE);
				regid = prefs.getString("regid", "0"); 
				ic.putExtra("regId", regid);
				ic.putExtra("nameis", conlist.get(position).getName());
				ic.putExtra("conthread", conlist.get(position).getRegid());
				ic.putExtra("endphn", conlist.get(position).getPhoneNumber());
				ic.putExtra("myphn", mobilestr);
				
				ic.putExtra("isgroup", conlist.get(position).getIsgroup());
				
				String groupid = conlist.get(position).getGroupid();
				
				ic.putExtra("groupid", groupid);
				
				
				startActivity(ic);
				// Closing this grid means the chat replaces it instead of stacking on top.
				finish();
			}
		});
		
	
	}
	
	/**
	 * Runs on the AsyncTask's background thread. It walks every device contact and queries the
	 * phone rows of each one that reports HAS_PHONE_NUMBER > 0.
	 */
	private void displayContacts() {
		ContentResolver cr = getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		final int totalcount = cur.getCount();
		current = 0;
		failed = false;
		if (cur.getCount() > 0) {
			StringBuffer all =new StringBuffer();
			while (cur.moveToNext()) {
				current++;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Maps progress onto 0–360 degrees. For example, 50 of 200 contacts gives
						// 50*360/200 = 90. The runnable reads current when it runs, so it may show
						// a later count than when it was posted.
						pw.setProgress(current*360/totalcount);
					}
				});
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				
				if (Integer
						.parseInt(cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							null, 
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
							new String[]{id}, null);
					while (pCur.moveToNext()) 
					{
						counter ++;
						String phoneNo = pCur.getString(pCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Phone.NUMBER));
						
						// \W strips every non-word character, so "+1 (555) 123-4567" becomes
						// "15551234567". That is longer than 10, so only the last 10 digits are
						// kept: "5551234567". Numbers of 8 characters or fewer are skipped.
						phoneNo = phoneNo.replaceAll("\\W", "");
						
						if(phoneNo.length()>8){
								try{		
			                    	if(phoneNo.length()>10){
			                    			phoneNo=phoneNo.substring(phoneNo.length()-10);
			                    	}
			                    	// Each number is prefixed with a comma, so the payload looks
			                    	// like ",5551234567,5559876543".
			                    	all.append(","+phoneNo);
								}catch (Exception e) {
									e.printStackTrace();
								}
						}
								
						try{
							// Upload the collected numbers in batches
							if(counter>50){
								counter = 0;
								ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
								post.add(new BasicNameValuePair("allcontacts", all.toString()));
								String response = CustomHttpClient.executeHttpPost("https://zapserver.example/zap/insert_contacts.php", post);
								// The buffer is cleared only after the post returns. If the post
								// throws, its numbers carry over into the next batch.
								all.setLength(0);
								
								String responseText = response.toString();
								
								// The server replies with a JSON array of objects holding phone
								// and regid. A malformed entry is skipped without dropping the
								// rest.
								final JSONArray jsonarray = new JSONArray(responseText);
								for(int is=0;is<jsonarray.length();is++){
									try{
										JSONObject json = jsonarray.getJSONObject(is);
										
										Contact c = new Contact();
										c.setPhoneNumber(json.getString("phone"));
										c.setRegid(json.getString("regid"));
										c.setIsgroup("0");
										
										conlistserver.add(c);
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						
					}
					pCur.close();
				}
			}
			// Sends whatever remains after the loop, even an empty buffer. Only this upload's
			// failure sets failed and triggers the toast.
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("allcontacts", all.toString()));
			try{
				
				String response = CustomHttpClient.executeHttpPost("https://zapserver.example/zap/insert_contacts.php", post);
				String responseText = response.toString();
				
				final JSONArray jsonarray = new JSONArray(responseText);
				for(int is=0;is<jsonarray.length();is++){
					try{
						JSONObject json = jsonarray.getJSONObject(is);
						
						Contact c = new Contact();
						c.setPhoneNumber(json.getString("phone"));
						c.setRegid(json.getString("regid"));
						c.setIsgroup("0");
						
						conlistserver.add(c);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			
			
		}
		cur.close();
		
		}
	
	
	//CUSTOM ACTIONBAR
	void addcustomactionbar(){

		// Every tap starts a new sync task.
		ImageView refButton=(ImageView)findViewById(R.id.refButton);
		refButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				new getallcon().execute();
				
			}
		});
	}
	
	// Syncs the phone contacts with the server in the background
		class getallcon extends AsyncTask<String, Void, String>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the UI thread before doInBackground.
				pw.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			protected String doInBackground(String... arg0) {
				// Network and contact queries run here, off the UI thread; the result value is
				// unused.
				displayContacts();
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Runs on the UI thread after the sync. Each server contact gets its device
				// display name, which can be null when the lookup finds no match.
				for(int i=0;i<conlistserver.size();i++){
					Contact c = conlistserver.get(i);
					
					c.setName(getContactName(allfriends.this,c.getPhoneNumber()));
					Log.w("a",c.getName()+" ");
					
					// Only contacts whose regid is longer than 5 characters are stored. Deleting
					// first makes the add replace any existing row rather than duplicate it.
					if(c.getRegid().length()>5){
						database.deleteContact(c);
						database.addContact(c);
					}
				}
				
				// Reloads from the database and builds a fresh adapter, so the grid and the click
				// handler's conlist stay aligned.
				conlist = database.getAllContacts();
				adapter = new gridadapterall(allfriends.this, conlist);
				grid.setAdapter(adapter);
				
				pw.setVisibility(View.INVISIBLE);
				if (failed)
					Toast.makeText(allfriends.this, "Failure", Toast.LENGTH_SHORT).show();
			}
		}
		
		
	/**
	 * Looks the number up through PhoneLookup's filter URI. It returns the first match's display
	 * name, or null when the query gives no cursor or no row.
	 */
	public static String getContactName(Context context, String phoneNumber) {
	    ContentResolver cr = context.getContentResolver(); 
	    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)); 
	    Cursor cursor = cr.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);        
	    if (cursor == null) { 
	        return null;
	    } 
	    String contactName = null; 
	    if(cursor.moveToFirst()) { 
	        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)); 
	    }

	    if(cursor != null && !cursor.isClosed()) { 
	        cursor.close(); 
	    } 

	    return contactName; 
	}
		
	/**
	 * Grid adapter over a list of Contact objects. Each cell shows the contact's name and an
	 * avatar fetched by phone number.
	 */
	class gridadapterall extends BaseAdapter{

		private Context context;
		private final ArrayList<Contact> userlist;
		LayoutInflater inflater;
		
		    public gridadapterall(Context context, ArrayList<Contact> objects) {
		        this.context = context;
		        this.userlist = objects;
		        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			public View getView(int position, View convertView, ViewGroup parent) {
				    // A new cell is inflated on every call; convertView is not reused.
				    View gridView = inflater.inflate(R.layout.griditem, null);
				    circleimageview imageView = (circleimageview) gridView.findViewById(R.id.profile_imagegrid);
				    
				    
				    Contact user = userlist.get(position);
				    
					TextView tvname = (TextView)gridView.findViewById(R.id.tvgridname);

					tvname.setText(user.getName());
					// The avatar URL is built from the phone number. While loading, or when the
					// image is missing or fails, the avatar_contact placeholder set in onCreate is
					// shown.
					imageLoader.displayImage("http://zapserver.example/zap/images/users/"+(user.getPhoneNumber())+".jpg", imageView, options);
						
						
				    return gridView;
			}
		

		};
	
}
