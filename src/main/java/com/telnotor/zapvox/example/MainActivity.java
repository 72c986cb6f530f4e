/*
 * Registers the user with a push-messaging server and sends returning users on, based on the
 * "registered" flag in the "UserDetails" preferences. On a first run, RegisterUser validates the
 * email and checks Play services. It then hands a list of form fields to a background task. That
 * task adds a GCM registration id and posts the list. On a "true" success value it stores the
 * fields with the flag set to "1" and opens the contacts-sync screen. When "1" is stored, onCreate
 * goes straight to that screen; with "2", it posts the last known location in the background and
 * opens the pager screen.
 */
package com.telnotor.zapvox.example;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.RequestParams;
import com.zoomapp.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends Activity {
	AsyncTask<Void, Void, String> createRegIdTask;
	RequestParams params = new RequestParams();
	public static final String REG_ID = "regId";
	public static final String EMAIL_ID = "eMailId";
	EditText emailET;
	String emailID;
	Context applicationContext;
	ProgressDialog prgDialog;
	String regId = "", codestr, mobilestr;
	GoogleCloudMessaging gcmObj;
	EditText code, mobile;
	/**
	 * -1 means no location has been read; only the "2" branch of onCreate sets these, and
	 * storeRegIdinSharedPref writes them as they stand.
	 */
	double longi=-1, lati=-1;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	String provider;
	LocationManager locationManager;
	Location lastKnownLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		applicationContext = getApplicationContext();
		emailET = (EditText) findViewById(R.id.email);
		code = (EditText) findViewById(R.id.code);
		mobile = (EditText) findViewById(R.id.mobile);
		
		// Same "UserDetails" file that storeRegIdinSharedPref writes. Each "0" default means nothing
		// is stored yet.
		SharedPreferences prefs= getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		String registered = prefs.getString("registered", "0");
		String regid = prefs.getString("regid", "0");
		String mo = prefs.getString("mobile", "0");
		
		// This uses contains rather than equals, so any stored value with a "1" in it takes this
		// branch; because it is checked before "2", a value holding both digits goes to
		// SyncContactsActivity.
		if(registered.contains("1"))
		{
			Intent i= new Intent(applicationContext, SyncContactsActivity.class);
			i.putExtra("regId", regid);
			startActivity(i);
			finish();
		}
		else if(registered.contains("2"))
		{
			// A null provider or a null last location throws inside this try. The exception is
			// only printed, the upload is skipped, and the pager screen still opens below.
			try
			{
				// get location
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
				provider = locationManager.getBestProvider(criteria, true);
				lastKnownLocation = locationManager.getLastKnownLocation(provider);
				longi=lastKnownLocation.getLongitude();
				lati=lastKnownLocation.getLatitude();
				Log.w("location", lati+","+longi);
				
				ArrayList<NameValuePair> arr= new ArrayList<NameValuePair>();
				arr.add(new BasicNameValuePair("mobile", ""+mo));
				arr.add(new BasicNameValuePair("regid", regid));
				arr.add(new BasicNameValuePair("latitude", ""+lati));
				arr.add(new BasicNameValuePair("longitude", ""+longi));
				
				// The upload runs in the background and is not awaited, so finish() below can end
				// the activity before it completes.
				new uploadlocation().execute(arr);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			Intent i= new Intent(applicationContext, PagerActivityMain.class);
			i.putExtra("regId", regid);
			startActivity(i);
			finish();
		}
	}

	
	/**
	 * Posts the given name/value list and only logs the response; it returns null and has no
	 * onPostExecute, so failures show only in the log.
	 */
	class uploadlocation extends AsyncTask<ArrayList<NameValuePair>, Void, String>
	{
		@Override
		protected String doInBackground(ArrayList<NameValuePair>... arg0) {
			String url="https://api-server.example/zap/upload_location.php";
			try
			{
				String response=CustomHttpClient.executeHttpPost(url, arg0[0]);
				Log.w("res", response);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	
	
	class registertoserver extends AsyncTask<ArrayList<NameValuePair>, Void, String>
	{
		/**
		 * Set to this exact text when register throws or returns an id shorter than two
		 * characters; onPostExecute compares against the same text.
		 */
		String msg="";
		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled; onPostExecute, or onDestroy if the activity goes first, dismisses it.
			prgDialog= new ProgressDialog(MainActivity.this);
			prgDialog.setMessage("Please wait...");
			prgDialog.setCancelable(false);
			prgDialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(ArrayList<NameValuePair>... arg0) {
			try{
				if(gcmObj== null)
					gcmObj= GoogleCloudMessaging.getInstance(applicationContext);
				regId= gcmObj.register("YOUR_GCM_SENDER_ID");
				
				// Appends to the caller's list so the registration id is posted with the form
				// fields; if register threw, this line is skipped and the post still goes out
				// without a regid.
				arg0[0].add(new BasicNameValuePair("regid", regId));
				Log.w("regid", ";"+regId);
					if(regId==null || regId.length()<2)
						msg="Error in register";
			}catch (IOException e) {
				msg="Error in register";
			}

			// Stays null if the post, the JSON parsing or a missing "success" key throws, and
			// onPostExecute then treats the result as a failure.
			String success=null;
			try {
					String url= "https://api-server.example/zap/userregister.php";
					String response= CustomHttpClient.executeHttpPost(url, arg0[0]);
				
					JSONObject obj = new JSONObject(response);
					success = obj.getString("success");
					Log.w("chat", success + ".");
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(msg.equals("Error in register"))
			{
				Toast.makeText(MainActivity.this, "Could not get regid Please configure your Gmail account", 1000).show();
			}
			// Any success value containing "true" counts. The fields are stored only here, and
			// after that onCreate skips the form on later launches.
			if(result != null && result.contains("true"))
			{
				storeRegIdinSharedPref(MainActivity.this);
				Toast.makeText(MainActivity.this, "Success", 1000).show();
				Intent i= new Intent(applicationContext, SyncContactsActivity.class);
				startActivity(i);
				finish();
			}
			else
			{
				Toast.makeText(MainActivity.this, "Failure", 1000).show();
			}
			prgDialog.dismiss();
		}  
	}
	
	
	/**
	 * Only the email is validated; code and mobile are sent as typed, and no request is made when
	 * checkPlayServices returns false.
	 */
	public void RegisterUser(View v) {
		emailID = emailET.getText().toString();
		codestr= code.getText().toString();
		mobilestr= mobile.getText().toString();
		
		if (TextUtils.isEmpty(emailID) || !Utility.validate(emailID)) {
			Toast.makeText(applicationContext, "Please enter valid email",Toast.LENGTH_LONG).show();
			return;
		}
		if (checkPlayServices()) {
			
			ArrayList<NameValuePair> arr= new ArrayList<NameValuePair>();
			arr.add(new BasicNameValuePair("code", codestr));
			arr.add(new BasicNameValuePair("mobile", mobilestr));
			arr.add(new BasicNameValuePair("email", emailID));
			arr.add(new BasicNameValuePair("latitude", "23"));
			arr.add(new BasicNameValuePair("longitude", "72"));

			new registertoserver().execute(arr);
		}

	}


	/**
	 * Writes the registration id, each form field and the coordinates, and sets "registered" to
	 * "1"; commit writes synchronously before the next screen starts.
	 */
	private void storeRegIdinSharedPref(Context context) {
		SharedPreferences prefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("regid", regId);
		editor.putString("code", codestr);
		editor.putString("mobile", mobilestr);
		editor.putString("email", emailID);
		editor.putString("latitude", ""+lati);
		editor.putString("longitude", ""+longi);
		editor.putString("registered", "1");
		editor.commit();
		
	}

	/**
	 * Returns true only on SUCCESS. A recoverable error shows the platform's resolution dialog;
	 * any other error shows a toast and finishes the activity. Both error cases return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Toast.makeText(applicationContext,"This device doesn't support Play services, App will not work normally",Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks again on each resume, so the dialog or finish repeats while services stay
		// unavailable; the result is ignored here.
		checkPlayServices();
	}

	@Override
	protected void onDestroy() {
		// prgDialog stays null until a registration task has started.
		if (prgDialog != null)
			prgDialog.dismiss();
		super.onDestroy();
	}

	
	
}
