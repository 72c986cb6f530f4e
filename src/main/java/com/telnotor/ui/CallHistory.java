/*
 * The History tab shows calls as a plain text list, one row per call, with name and number on the
 * first line and date and time on the second.
 */
package com.telnotor.ui;

import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.telnotor.database.Calldb;
import com.telnotor.models.call;

import java.util.ArrayList;

/**
 * The History tab: the calls stored in Calldb.
 */
public class CallHistory extends ListFragment {
	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so calls stored while the tab was hidden appear
		// when it returns.
		ArrayList<String> rows = new ArrayList<String>();
		for (call c : new Calldb(getActivity()).getAllcalls()) {
			rows.add(c.getName() + "  " + c.getPhonenumner() + "\n" + c.getDate() + " " + c.getTimestamp());
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
