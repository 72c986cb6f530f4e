/*
 * Keeps each address-book number once in the SQLite table unregistered, keyed by phone number and
 * stored with its name. The table is made on first open and is dropped and remade when the version
 * changes. addContact inserts with conflicts ignored, so repeated imports add only new numbers.
 * getAllContacts returns the name and number of each row.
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
 * Helper for every number of the address book, each stored once, registered or not.
 */
public class DatabaseHandlerUnregistered extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "unregisteredManager";
    private static final String TABLE_CONTACTS = "unregistered";

    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";

    public DatabaseHandlerUnregistered(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There are only two columns and no regid; the phone_number primary key is what lets
        // CONFLICT_IGNORE skip a repeated number.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + "(" + KEY_NAME + " TEXT," + KEY_PH_NO
                + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    // A number already stored is left as it is
    public void addContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PH_NO, contact.getPhoneNumber());
        // When the number already exists, the row is left untouched, and it keeps its stored name
        // even if getName() now differs.
        db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    public ArrayList<Contact> getAllContacts() {
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_CONTACTS, null);
        if (cursor.moveToFirst()) {
            do {
                Contact contact = new Contact();
                // Index 0 is name and index 1 is phone_number, in CREATE TABLE order. regid,
                // isgroup and isregistered stay unset on these contacts, so isregistered reads 0.
                contact.setName(cursor.getString(0));
                contact.setPhoneNumber(cursor.getString(1));
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }
}
