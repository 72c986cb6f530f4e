/*
 * Creates a chat group from a name and a picture chosen from the gallery. Picking an image starts
 * the system picker with request code 2821. onActivityResult uploads the picked file through
 * uploadprofile and shows it in the ImageView. Tapping the update button then saves whatever that
 * ImageView shows as a PNG and posts it to create_group.php along with the name, phone and regid
 * from the "UserDetails" preferences. On a successful reply the group is stored in the local
 * groups database and addgroupmembersactivity opens with the new id.
 */
package com.telnotor.zapvox.example;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telnotor.database.DatabaseHandlergroups;
import com.telnotor.models.Contact;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zoomapp.R;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class creategroupactivity extends Activity
{
	ImageLoader imageLoader ;
	ImageView imv ;
	Button bu ;
	EditText edname ;
	Button update ;
	SharedPreferences prefs ;
	ProgressDialog prgDialog ;
	/**
	 * Current group name. It is read again from the text box before each use, both in the update
	 * click and in onActivityResult.
	 */
	String name ;
	String regid ;
	String myphn ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creategroup);
		ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(creategroupactivity.this)
		.imageDownloader(new BaseImageDownloader(creategroupactivity.this)) 
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
		prefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		// The "." start value is always overwritten from the text box before any request uses it.
		name = "." ;
		// Phone and regid fall back to "0" when the preference is missing. They are sent as-is in
		// both upload paths.
		myphn=prefs.getString("mobile", "0");

		regid=prefs.getString("regid", "0");
		bu = (Button)findViewById(R.id.buedit) ;
		update=(Button)findViewById(R.id.updateprofile);
		
		

		
		imv=(ImageView)findViewById(R.id.imvprofileimage) ;
		imageLoader=ImageLoader.getInstance();
		// The shared ImageLoader must be initialised with this configuration before displayImage
		// is called in onActivityResult.
		imageLoader.init(config); 
		
        
        edname = (EditText)findViewById(R.id.edprofilename) ;
		
		bu.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				getImageandsend();
			}
		});
		
		update.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				name = edname.getText().toString() ;
				// Only names of three or more characters go on. For example, "ab" (length 2) gets
				// the warning toast and "abc" (length 3) starts the upload.
				if(name.length()>2)
				{
					// The picker button is hidden while the request runs, so the picture cannot
					// change mid-upload. It is not shown again on failure.
					bu.setVisibility(View.INVISIBLE);
					prgDialog = new ProgressDialog(creategroupactivity.this);
			        // Set Progress Dialog Text
			        prgDialog.setMessage("Please wait...");
			        // Set Cancelable as True
			        prgDialog.setCancelable(true);
			        // Show Progress Dialog
			        prgDialog.show();
					
					RequestParams params = new RequestParams();
					try
					{
						// The group image is taken from what the ImageView currently shows
						imv.buildDrawingCache();
						// Writes the current ImageView contents to Profiles/Groups/<phone>.png and
						// attaches that file. The helper returns null if writing fails.
						params.put("USER_IMG", savethebitmaptostorage(imv.getDrawingCache(),myphn));
						params.put("USER_NAME", name);
						params.put("USER_PHONE", myphn);
						params.put("USER_ID", regid);

						Log.w("name", myphn);
						 AsyncHttpClient client = new AsyncHttpClient();
						 // 30000 ms, so a request with no answer for 30 seconds ends in onFailure.
						 client.setTimeout(30000);
		                String url = "https://zap-backend.example/zap/create_group.php";
		                client.post(url, params, new TextHttpResponseHandler()
		                {

		                    @Override
		                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
		                    {
		                        // Hide Progress Dialog
		                        prgDialog.dismiss();
		                        // Network or HTTP failure: the dialog is closed and the user stays
		                        // on this screen to retry.
		                        Toast.makeText(creategroupactivity.this, "Upload Failed", 1000).show();
		                    }

		                    @Override
		                    public void onSuccess(int statusCode, Header[] headers,
		                            String responseString) {
		                        try {
									JSONObject json = new JSONObject(responseString);
									// Any "success" value containing "true" passes. Otherwise the
									// reply is rethrown as a JSONException, so bad replies and
									// malformed JSON share the catch below.
									if(!json.getString("success").contains("true"))
										throw new JSONException(responseString);
									// getString coerces the value to text, so "details" parses
									// whether it arrives as a nested object or as a JSON-encoded
									// string.
									JSONObject details = new JSONObject(json.getString("details"));
									String id = details.getString("id");
									Toast.makeText(creategroupactivity.this, "Group Created", 1000).show();
									// Records the new group locally with its server id, the
									// creator's phone and regid, before the members screen opens.
									DatabaseHandlergroups database =new DatabaseHandlergroups(creategroupactivity.this) ;
									Contact contact = new Contact() ;
									contact.setName(name);
									contact.setGroupid(id);
									contact.setRegid(regid);
									Log.w("id",id);
									contact.setPhoneNumber(myphn);
									database.addContact(contact);
									// Passes the name, server id and regid to the member-adding
									// screen. finish() removes this screen, so Back does not
									// return to the creation form.
									Intent i = new Intent(creategroupactivity.this,addgroupmembersactivity.class);
									i.putExtra("groupname", name);
									i.putExtra("id", id);
									i.putExtra("regid", regid);
									startActivity(i);
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
									prgDialog.dismiss();
									Toast.makeText(creategroupactivity.this, "Upload Failed", Toast.LENGTH_SHORT).show();
								}
		                       
		                        
		                    }
		                });
					}
					catch(Exception e)
					{
						// Catches failures from building the request, such as saving the bitmap,
						// and closes the dialog that was already shown.
						e.printStackTrace();
						prgDialog.dismiss();
						Toast.makeText(creategroupactivity.this, "Upload Failed", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(creategroupactivity.this, "Name should be atleast 3 char long", 1000).show();
				}
			}
		});
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 2821 matches the request code used in getImageandsend. Cancelled picks (any other result
		// code) are ignored.
		if (requestCode == 2821 && resultCode == RESULT_OK) 
        {
        	Log.w("result", "new called for image");
        	// Takes the name typed so far so that the upload sent below carries it.
        	name = edname.getText().toString() ;
        	if (data != null) 
 	        {
 	             // Get the Image from data
 	   
 	             Uri selectedImage = data.getData();
 	               String selectedImagePath = new getPath().getPathto(creategroupactivity.this, selectedImage);	               
 	               uploadprofile up = new uploadprofile(creategroupactivity.this);
 	               // Uploads the picked file immediately with type 2; editprofile calls the same
 	               // method with 1.
 	               up.uploadtoserver(selectedImagePath, myphn, regid, name,2);
 	              
 	              
 	               
 	              // Showing the picked file in imv matters beyond display: the create request
 	              // later saves imv's drawing cache as the group image. Every listener callback is
 	              // left empty.
 	              imageLoader.displayImage("file:///"+selectedImagePath, imv, new ImageLoadingListener() 
				  {
			            @Override
			            public void onLoadingStarted(String imageUri, View view) 
			            {
			            
			            }

			            @Override
			            public void onLoadingFailed(String imageUri, View view,
			                    FailReason failReason) 
			            {
			              
			            }

			            @Override
			            public void onLoadingComplete(String imageUri, View view,
			                    Bitmap loadedImage) 
			            {
			              
			            }

			            @Override
			            public void onLoadingCancelled(String imageUri, View view) 
			            {
			              
			            }
			        });
	           } 
         }
	}
	
	/**
	 * Saves bitmap as <name>.png under /sdcard/ZapVox/Profiles/Groups and returns the File. It
	 * returns null if creating, compressing or closing fails.
	 */
	private File savethebitmaptostorage(Bitmap bitmap,String name) 
	{
		File myDir = new File("/sdcard/ZapVox/Profiles/Groups");
	    myDir.mkdirs();
	     File file = new File (myDir, name+".png");
         // Any earlier picture for the same phone is removed first, so the directory keeps one
         // file per name.
         if (file.exists ()) file.delete (); 
         try 
         {
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                // PNG is lossless, so Android ignores the quality value 90 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }
            finally
            {
                // The finally block closes the stream even when compress or flush throws. The
                // outer catch then reports the failure as null.
                out.close();
            }
           

       } catch (Exception e) 
       {
           e.printStackTrace();
           return null;
       }
         return file;
	}
	
	void getImageandsend()
	{
		Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The chosen image comes back through onActivityResult with this same request code.
        startActivityForResult(i, 2821);
	}

}
