/*
 * Supplies grid cells, each a TextView with an icon above a caption. Type 1 gives the four
 * attachment icons with their captions. Any other type uses chatActivity.mWallpaperIds and shows
 * no captions. Each position serves as both the item and its id.
 */
package com.telnotor.zapvox.example;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Grids of the chat screen: type 1 the attachments in chatActivity's order (picture, video,
 * location, audio), type 2 chatActivity's wallpapers.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private Integer[] mThumbIds;
	private String[] mstrings;

	public ImageAdapter(Context c, int type) {
		mContext = c;
		// Only type 1 gives the attachment grid; every other value takes the wallpaper branch.
		if (type == 1) {
			mThumbIds = new Integer[] { android.R.drawable.ic_menu_gallery, android.R.drawable.ic_media_play,
					android.R.drawable.ic_menu_mylocation, android.R.drawable.ic_btn_speak_now };
			mstrings = new String[] { "Picture", "Video", "Location", "Audio" };
		} else {
			mThumbIds = chatActivity.mWallpaperIds;
			// A new String array holds only nulls, so wallpaper cells show no text, and the
			// array's length matches the icons so getView never runs past it.
			mstrings = new String[mThumbIds.length];
		}
	}

	@Override
	public int getCount() {
		return mThumbIds.length;
	}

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
		// A recycled cell is reused when one is given; only a missing one makes a new TextView.
		TextView cell = convertView == null ? new TextView(mContext) : (TextView) convertView;
		cell.setCompoundDrawablesWithIntrinsicBounds(0, mThumbIds[position], 0, 0);
		cell.setText(mstrings[position]);
		return cell;
	}
}
