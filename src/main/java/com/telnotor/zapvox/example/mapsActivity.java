/*
 * Shows other users on a map relative to the device's position. onCreate sets up the image loader,
 * the map and the best enabled location provider, and opens location settings if GPS is off. It
 * then registers for updates and posts the last known position to get_areas.php. Each location
 * update repeats that request. The background task clears the map and rebuilds a marker list and a
 * contact list whose positions match one to one. Tapping a marker uses that match to open a popup
 * with the user's picture and name and a button that adds them to the open-chats database.
 */
package com.telnotor.zapvox.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotor.database.DatabaseHandlerOpenchats;
import com.telnotor.models.Contact;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zoomapp.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class mapsActivity extends Activity implements LocationListener,GoogleMap.OnMarkerClickListener
{
	private GoogleMap googleMap; 
	LocationManager locationManager ;
	String provider ;
	Location lastKnownLocation ;
	/**
	 * True until the first location update arrives. Only that update moves the camera.
	 */
	boolean zoomin = true ;
	 ProgressDialog prgDialog ;
	/**
	 * Index i of arraylistmarker is the marker for index i of arraylistcontact. Both are filled
	 * together on the UI thread in getuserslocation.
	 */
	ArrayList<Marker> arraylistmarker= null ;
	ArrayList<Contact> arraylistcontact= null ;
	GoogleCloudMessaging gcmObj;
	
	DisplayImageOptions options ;
	ImageLoader imageLoader ;
	String regId = "" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapactivity);
		arraylistmarker = new ArrayList<Marker>() ;
		arraylistcontact = new ArrayList<Contact>() ;
		 options = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.loading) // resource or drawable
         .showImageForEmptyUri(R.drawable.loading) // resource or drawable
         .showImageOnFail(R.drawable.loading) // resource or drawable
         .considerExifParams(true)

         .build();
		 ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(mapsActivity.this)
			.imageDownloader(new BaseImageDownloader(mapsActivity.this)) 
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
			imageLoader=ImageLoader.getInstance();
			imageLoader.init(config); 
			 // Tells the shared loader to use its slow-network handling for the remote profile
			 // pictures shown in showalert.
			 imageLoader.handleSlowNetwork(true);
	        try 
	        {
	            if (googleMap == null)
	            {
	                googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
	            }
	            googleMap.setOnMarkerClickListener(mapsActivity.this);
	            
	            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	            
	            
	            Criteria criteria = new Criteria();
	            // Passing true asks only for enabled providers, so provider can be null. onResume
	            // checks for that.
	            provider = locationManager.getBestProvider(criteria, true);
	            boolean enabledGPS = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	            // Only the GPS provider is checked here. The settings screen opens on top of this
	            // activity, and the user comes back to it afterwards.
	            if(!enabledGPS)
	            {
	        	    Toast.makeText(this, "GPS signal not found", Toast.LENGTH_LONG).show();
	        	    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
	        	    startActivity(intent);
	            }
	           
	           try
	        	   {
	        	   
	        	   adddummydata();
	        	   }
	           catch(Exception e)
	        	   {
	            e.printStackTrace();
	        	   }
	            
	            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
	            getmylastloc();
                // Minimum 1000 ms and 10 m between updates. onResume registers again with 100 ms
                // and 1 m.
                locationManager.requestLocationUpdates(provider, 1000, 10, this);
                ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
		        // If there is no last known location, this line throws. The outer catch then skips
		        // the first request, and the first onLocationChanged sends it instead.
		        post.add(new BasicNameValuePair("lat2",lastKnownLocation.getLatitude()+""));
		        post.add(new BasicNameValuePair("lon2",lastKnownLocation.getLongitude()+""));
			       
		        // lat2 and lon2 carry the device position. The server replies with users and their
		        // distance from it.
		        new getuserslocation().execute(post);
	            
	        }
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
		
	}

	private void getmylastloc()
	{
		// Returns the provider's cached fix without waiting for a new one, and may be null.
		lastKnownLocation = locationManager.getLastKnownLocation(provider);	
	     
	    if(lastKnownLocation==null)
	    {
	    	Toast.makeText(mapsActivity.this, "Waiting For new Location", Toast.LENGTH_SHORT).show();
	    }
	    
		try
		{
			// With a null location this throws into the catch, so the camera stays put and
			// my-location is only turned on later by onResume.
			LatLng mylaatlang = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
	    	// Zoom level 8 is used here, on the first update and on marker taps.
	    	googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mylaatlang, 8));
	    	googleMap.setMyLocationEnabled(true);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void adddummydata() 
	{
	}
	@Override 
	protected void onResume() 
	{
	    super.onResume();
	    // Runs after onCreate as well as on return. It assumes onCreate obtained the map.
	    googleMap.setMyLocationEnabled(true);
	    if (provider != null)
	    	locationManager.requestLocationUpdates(provider, 100, 1, this);
	}

	@Override
	protected void onPause() 
	{
	  super.onPause();
	  // Stops updates while the screen is hidden. onResume registers them again.
	  locationManager.removeUpdates(this);
	}
	
	private void drawMarker(LatLng latlang,String distance)
	{
		Log.w("add", "adding");
		
		
		// Snippet shows the server's distance with a unit, for example "3.2" becomes "3.2 Km",
		// under the title "Distance".
		Marker	m = googleMap.addMarker(new MarkerOptions().position(latlang).snippet(distance+" Km")
	            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)).title("Distance"));
		
		// Appending here, right after the contact was appended, keeps the two lists aligned by
		// index.
		arraylistmarker.add(m) ;
}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		
	}
	
	class getuserslocation extends AsyncTask<ArrayList<NameValuePair>, Void, String>
	{
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
		}
		
		/**
		 * Returns null on success and "error" if the request or parsing throws. onPostExecute uses
		 * that to decide whether to report failure.
		 */
		@Override
		protected String doInBackground(ArrayList<NameValuePair>... params)
		{
			try
			{
								
				String response = CustomHttpClient.executeHttpPost("https://zap-backend.example/zap/get_areas.php", params[0]); 
				
				Log.w("res", "res:" + response);
				JSONArray allusers= new JSONArray(response);
				// Clearing is posted before any marker runnable, and the UI thread runs them in
				// posting order, so old markers go before new ones appear.
				runOnUiThread(new Runnable() 
		        {
	                public void run()
	                {
	                	googleMap.clear();	                	
	                	arraylistmarker.clear();
	                	arraylistcontact.clear();
	                }});
				
				for(int i=0;i<allusers.length();i++)
				{
					JSONObject user = allusers.getJSONObject(i);
					
						// Coordinates and fields are parsed on the background thread. A missing
						// field throws and ends the loop, keeping the markers already posted.
						final double longi = Double.parseDouble(user.getString("longitude"));
						final double lati = Double.parseDouble(user.getString("latitude"));
						final String dis = user.getString("distance");
						final Contact c = new Contact();
						c.setRegid(user.getString("regid"));
						c.setPhoneNumber(user.getString("phone"));
						c.setName(user.getString("user_name"));
					
					// Map and list changes are posted to the UI thread because this method runs in
					// the background.
					runOnUiThread(new Runnable() 
			        {
		                public void run()
		                {
		                	arraylistcontact.add(c);
		                	drawMarker(new LatLng(lati, longi), dis);
		                	
		                }});
				}
		        return null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
			}
			return "error" ;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			Log.w("post", "in post");
			// A non-null result means doInBackground reached its catch.
			if (result != null)
				Toast.makeText(mapsActivity.this, "Failure", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
    public void onLocationChanged(Location location) 
    {
		Toast.makeText(this, "Location Updated", Toast.LENGTH_SHORT).show();
		// Only the first fix recentres the camera, so later updates do not pull the view away
		// while the user is panning.
		if(zoomin)
		{
			zoomin=false ;
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				    new LatLng(location.getLatitude(), location.getLongitude()), 8));
		}
		lastKnownLocation=location;
		
		ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("lat2",lastKnownLocation.getLatitude()+""));
        post.add(new BasicNameValuePair("lon2",lastKnownLocation.getLongitude()+""));
	       
        // Each update starts a new task, so the markers are refreshed around the latest position.
        new getuserslocation().execute(post);
			
    }

	@Override
	public boolean onMarkerClick(Marker marker)
	{
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 8));
		// Finds the tapped marker's position in the list. The same index gives its contact because
		// both lists are filled in step.
		for(int i=0;i<arraylistmarker.size();i++)
		{
			if(marker.equals(arraylistmarker.get(i)))
			{
				
				showalert(arraylistcontact.get(i));
				break;
			}
			else
			{
				Log.w("cc", "not equal");
			}
		}
		// Returning false keeps the map's default behaviour of showing the marker's info window as
		// well.
		return false;
	}
	
	void showalert(final Contact contact)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final View myview = getLayoutInflater().inflate(R.layout.popupmapview,null);
		alert.setView(myview);
		ImageView img=(ImageView)myview.findViewById(R.id.popimg);
		// The picture is fetched from the server by phone number. On failure the loader shows its
		// own default, since this call passes no options.
		imageLoader.displayImage("http://zap-backend.example/zap/images/users/"+contact.getPhoneNumber()+".jpg", img);
		TextView tv = (TextView)myview.findViewById(R.id.popname);
		tv.setText(contact.getName()+".");
		Button addtochat=(Button)myview.findViewById(R.id.popaddtochat);
		
		addtochat.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				DatabaseHandlerOpenchats database = new DatabaseHandlerOpenchats(mapsActivity.this);
				
				// A result of -1 is reported as the contact already being present. Any other value
				// counts as added.
				long i = database.addContact(contact);
				Log.w("added", "added "+i);
				if(i==-1)
			 	{
			 		Toast.makeText(mapsActivity.this, "Contact Already exists", Toast.LENGTH_SHORT).show();
			 	}
			 	else
			 	{
			 	
			 		Toast.makeText(mapsActivity.this, "Added to Zapvox Chat", Toast.LENGTH_SHORT).show();
			 	}
			}
		});
		
		
		alert.show();
		
	}
}
