package com.telnotor.zapvox.example;

import android.support.v4.app.Fragment;

/**
 * The open chats on a screen of their own.
 */
public class OpenChatActivity extends PagerActivityMain {
	@Override
	Fragment screen() {
		return new OpenChatFragment();
	}
}
