/*
 * Fills the cells of an eight-entry menu. Each position pairs the drawable in mThumbIds with the
 * label at the same index in mstrings. The menyitem layout is inflated only when no recycled view
 * is passed in.
 */
package com.telnotor.zapvox.example;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoomapp.R;

public class MenuImageAdapter extends BaseAdapter {

	private Context mContext;

	public MenuImageAdapter(Context c) {
		this.mContext= c;
	}

	
	/**
	 * getCount uses this array's length, so mstrings needs at least as many entries; both hold
	 * eight, and peoplenearby appears twice.
	 */
	private Integer[] mThumbIds = {
			R.drawable.editprofile, R.drawable.managechat, R.drawable.addfriend,
			R.drawable.peoplenearby, R.drawable.facebook, R.drawable.twitter,
			R.drawable.googleplus, R.drawable.peoplenearby
	};

	
	
	/**
	 * The "\n" in some labels breaks them onto a second line in the TextView.
	 */
	String mstrings[]={"Edit Profile", "Manage Chat", "Add Friends", "People Nearby", "Share on \nFacebook", "Share on \nTwitter", "Share on \nGoogle+", "People \naround world"}; 
	
	@Override
	public int getCount() {
		return mThumbIds.length;
	}

	/**
	 * Returns the position itself, not a data object, just as getItemId does.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		  // A recycled view already holds the inflated layout, so only its image and text are set
		  // again below.
		  if(convertView==null)
		   {
		    LayoutInflater infalInflater = (LayoutInflater) mContext
		      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView= infalInflater.inflate(R.layout.menyitem, parent, false);
		   }
		   ImageView imageView= (ImageView)convertView.findViewById(R.id.imageView1);
		   imageView.setImageResource(mThumbIds[position]);
		   TextView tv= (TextView) convertView.findViewById(R.id.textView1);
		   tv.setText(mstrings[position]);
		   return convertView;
	}
	

}
