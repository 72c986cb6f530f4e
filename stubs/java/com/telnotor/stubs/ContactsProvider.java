// Stand-in for the device's address book (the ContactsContract provider, authority com.android.contacts):
// whoever registers it fills it with add(name, number); it answers the contacts, phones and phone-lookup queries.
package com.telnotor.stubs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ReadOnlyProvider {
	private final List<String[]> contacts = new ArrayList<String[]>();

	public synchronized void add(String name, String number) {
		contacts.add(new String[] { name, number });
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String path = uri.getPath();
		if (uri.equals(Contacts.CONTENT_URI)) {
			MatrixCursor c = new MatrixCursor(
					new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
			for (int i = 0; i < contacts.size(); i++)
				c.addRow(new Object[] { i + 1, contacts.get(i)[0], "1" });
			return c;
		}
		if (uri.equals(Phone.CONTENT_URI)) {
			MatrixCursor c = new MatrixCursor(
					new String[] { Phone._ID, Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME });
			// Only selectionArgs[0] is compared with the contact id, and selection is ignored, as
			// is projection in every query here; the real contacts provider applies both.
			for (int i = 0; i < contacts.size(); i++)
				if (selectionArgs == null || selectionArgs[0].equals(String.valueOf(i + 1)))
					c.addRow(new Object[] { i + 1, i + 1, contacts.get(i)[1], contacts.get(i)[0] });
			return c;
		}
		if (path != null && path.startsWith(PhoneLookup.CONTENT_FILTER_URI.getPath() + "/")) {
			String wanted = last10(uri.getLastPathSegment());
			MatrixCursor c = new MatrixCursor(new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME });
			for (int i = 0; i < contacts.size(); i++)
				if (wanted.length() > 0 && wanted.equals(last10(contacts.get(i)[1])))
					c.addRow(new Object[] { i + 1, contacts.get(i)[0] });
			return c;
		}
		return null;
	}

	private static String last10(String number) {
		String d = number.replaceAll("\\D", "");
		return d.length() > 10 ? d.substring(d.length() - 10) : d;
	}
}
