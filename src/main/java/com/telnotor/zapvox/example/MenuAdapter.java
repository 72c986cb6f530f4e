package com.telnotor.zapvox.example;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The chat screen's overflow list; chatActivity deletes the chat on entry 0.
 */
public class MenuAdapter extends ArrayAdapter<String> {
	public MenuAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, new String[] { "Delete chat" });
	}
}
