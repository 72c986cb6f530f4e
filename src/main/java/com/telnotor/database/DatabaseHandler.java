/*
 * Stores the registered contacts in the SQLite table contacts, one row per phone number, each row
 * holding the registration id and the display name. SQLiteOpenHelper creates the table on first
 * open and drops and rebuilds it when the version changes, so stored rows are lost then.
 * addContact and deleteContact each open the writable database and close it afterwards.
 * getAllContacts reads every row and marks each result as a registered person rather than a group.
 */
package com.telnotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnotor.models.Contact;

import java.util.ArrayList;

/**
 * Helper for the registered contacts: the address-book numbers that the server knows, with their
 * registration ids.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_CONTACTS = "contacts";

    private static final String KEY_ID = "regid";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The phone number is the primary key, so there is at most one row per number; regid and
        // name may repeat or be null.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_ID + " TEXT," + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored contact, so raising DATABASE_VERSION empties
        // the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    public void addContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, contact.getRegid());
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PH_NO, contact.getPhoneNumber());
        // A number that is already stored hits the primary key, so insert returns -1 and keeps the
        // old row; deleteContact has to run first for a contact to be replaced.
        db.insert(TABLE_CONTACTS, null, values);
        db.close();
    }

    // Every registered contact, as a one-to-one chat partner
    public ArrayList<Contact> getAllContacts() {
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_CONTACTS, null);
        // moveToFirst is false on an empty table, which leaves the list empty. Indexes 0, 1 and 2
        // follow the CREATE TABLE order regid, name, phone_number, because the query selects every
        // column.
        if (cursor.moveToFirst()) {
            do {
                Contact contact = new Contact();
                contact.setRegid(cursor.getString(0));
                contact.setName(cursor.getString(1));
                contact.setPhoneNumber(cursor.getString(2));
                contact.setIsgroup("0");
                contact.setIsregistered(1);
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    // Removes the contact with this phone number, so that adding it again replaces it
    public void deleteContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The match is on the primary key only, so at most one row goes; a number that is not
        // stored deletes nothing.
        db.delete(TABLE_CONTACTS, KEY_PH_NO + " = ?", new String[] { contact.getPhoneNumber() });
        db.close();
    }
}
