/*
 * Lets the user change their display name and profile picture. The screen starts by showing the
 * name stored under "myname" in the "UserDetails" preferences, along with a local PNG named after
 * the user's phone. Saving the name writes it back to those preferences. Picking a gallery image
 * uploads it through uploadprofile and shows it. Once it has loaded, a PNG copy is stored under
 * ZapVox/Profiles for the next visit.
 */
package com.telnotor.zapvox.example;

import android.app.Activity;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zoomapp.R;

import java.io.File;
import java.io.FileOutputStream;

public class editprofile extends Activity
{
	ImageLoader imageLoader ;
	ImageView imv ;
	Button bu ;
	EditText edname ;
	Button update ;
	SharedPreferences prefs ;
	String name ;
	String regid ;
	String myphn ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(editprofile.this)
		.imageDownloader(new BaseImageDownloader(editprofile.this)) 
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
		prefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		// "0" is the fallback when no name has been saved. It is treated as "no name" below.
		name=prefs.getString("myname","0");
		myphn=prefs.getString("mobile", "0");

		regid=prefs.getString("regid", "0");
		bu = (Button)findViewById(R.id.buedit) ;
		update=(Button)findViewById(R.id.updateprofile);
		
		

		
		imv=(ImageView)findViewById(R.id.imvprofileimage) ;
		imageLoader=ImageLoader.getInstance();
		// The loader must be initialised before the displayImage call on the next line.
		imageLoader.init(config); 
		
		// Shows the locally saved copy for this phone number, <phone>.png. The same file name is
		// used by savethebitmaptostorage below.
		imageLoader.displayImage("file:///mnt/sdcard/ZapVox/Profiles/"+myphn+".png", imv);
        
        edname = (EditText)findViewById(R.id.edprofilename) ;
        // The "0" fallback shows as an empty box rather than the literal text.
        if(name.equals("0"))
        {
        	edname.setText("");
        }
        else
        {
        	edname.setText(name);
        }
		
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
				// This local name shadows the field. The field is only updated after the name
				// passes the length check.
				String name = edname.getText().toString() ;
				// Needs at least three characters: "Al" is rejected, "Ala" is saved.
				if(name.length()>2)
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("myname", name);
					// commit() writes synchronously, so the new name is stored before the toast
					// appears.
					editor.commit();
					// Keeping the field in step means a later picture upload in onActivityResult
					// sends the new name, not the one loaded at start.
					editprofile.this.name = name;
					Toast.makeText(editprofile.this,"Updated",1000).show();
				}
				else
				{
					Toast.makeText(editprofile.this,"Name should be atleast 3 char long",1000).show();
				}
			}
		});
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// 2821 is the code getImageandsend uses. Cancelled picks fall through without doing
		// anything.
		if (requestCode == 2821 && resultCode == RESULT_OK) 
        {
        	Log.w("result", "new called for image");
        	if (data != null) 
 	        {
 	             // Get the Image from data
 	   
 	             Uri selectedImage = data.getData();
 	               String selectedImagePath = new getPath().getPathto(editprofile.this, selectedImage);	               
 	               uploadprofile up = new uploadprofile(editprofile.this);
 	               // Uploads the picked file with type 1, along with phone, regid and the current
 	               // name field.
 	               up.uploadtoserver(selectedImagePath, myphn, regid, name,1);
 	              
 	              
 	              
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
			            	// Keep a local copy of the new profile picture
			            	savethebitmaptostorage(loadedImage, myphn);
			              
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
	 * Writes bitmap to /sdcard/ZapVox/Profiles/<name>.png. It returns the name argument unchanged
	 * whether or not the write worked; failures only show a toast.
	 */
	private String savethebitmaptostorage(Bitmap bitmap,String name) 
	{
		File myDir = new File("/sdcard/ZapVox/Profiles");
	    myDir.mkdirs();
	     File file = new File (myDir, name+".png");
         // The previous picture for this phone is removed before the new one is written.
         if (file.exists ()) file.delete (); 
         try 
         {
            FileOutputStream out = new FileOutputStream(file);
            try
            {
                // The quality argument 90 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }
            finally
            {
                out.close();
            }
           

       } catch (Exception e) 
       {
           e.printStackTrace();
           Toast.makeText(editprofile.this, "Failed to get File", Toast.LENGTH_SHORT).show();
       }
         return name;
	}
	
	void getImageandsend()
	{
		Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The picked image is delivered to onActivityResult under request code 2821.
        startActivityForResult(i, 2821);
	}

}
