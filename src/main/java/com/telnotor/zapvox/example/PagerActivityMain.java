package com.telnotor.zapvox.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * The main screen: the pager with the History, Chats and Contacts tabs.
 */
public class PagerActivityMain extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen()).commit();
		}
	}

	Fragment screen() {
		return new PagerFragment();
	}
}
