/*
 * Keeps the list of open chat threads in its own SQLite database, one row per contact with a
 * registration id, name, phone number and unread-message counter. The listing methods join each
 * row with chatdatabase, matching the row's regid against the message thread, to attach the newest
 * message text or the placeholder "Say Hi!". updateContact either clears the unread counter or
 * reads it through getContact and writes it back incremented. updateContactreg rewrites a
 * contact's regid by phone number. A version bump drops and recreates the table, discarding its
 * rows.
 */
package com.telnotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telnotor.models.Contact;
import com.telnotor.models.chatmessage;

import java.util.ArrayList;

public class DatabaseHandlerOpenchats extends SQLiteOpenHelper {
     
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 21;
 
    // Database Name
    private static final String DATABASE_NAME = "openchatsdb";
 
    // contacts table name
    private static final String TABLE_CONTACTS = "openchatstable";
 
    // contacts Table Columns names
    private static final String KEY_ID = "regid";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";
    private static final String KEY_unread = "unread_msg";
    private static final String KEY_isGroup = "isgroup";
/**
 * Kept so the listing methods can open chatdatabase with the same context.
 */
Context context;
    public DatabaseHandlerOpenchats(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is the pair (regid, phone_number), so one regid may appear under several phone
        // numbers; unread_msg starts at 0 because addContact never sets it.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ID + " TEXT," + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT,"+KEY_unread+" INTEGER DEFAULT 0,PRIMARY KEY ("+KEY_ID+","+KEY_PH_NO+" ))";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
 
        // Create tables again
        onCreate(db);
    }
 
    // Adding new contact
    public long addContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        long rowId;
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, contact.getName()); // Contact Name
        values.put(KEY_PH_NO, contact.getPhoneNumber()); // Contact Phone
        values.put(KEY_ID, contact.getRegid()); // Contact registration id
        // insert returns the new row id, or -1 when the row is rejected, for example when the
        // (regid, phone_number) pair already exists.
        rowId=db.insert(TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection
        return rowId;
    }
    
    // Getting single contact
    Contact getContact(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // regid, name, phone_number and the unread count are selected.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_ID,
                KEY_NAME, KEY_PH_NO, KEY_unread}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
 
        Contact contact = new Contact();
        contact.setRegid(cursor.getString(0));
        contact.setName(cursor.getString(1));
        contact.setPhoneNumber(cursor.getString(2));
        contact.setUnread(cursor.getInt(3));
        cursor.close();
        
        return contact;
    }
    
    
    // Getting all contacts whose name contains the filter, ignoring case
    public ArrayList<Contact> getAllContactswithfilter(String filter) {
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Each listed row triggers one query on chatdatabase, where the row's regid is matched
        // against the message thread column.
        chatdatabase dbchat=new chatdatabase(context);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	String id=cursor.getString(0);
            	ArrayList<chatmessage> listchat=dbchat.getContact(id);
                Contact contact = new Contact();
                // chatdatabase.getContact returns at most one message, the newest, so index 0 is
                // the latest text; a thread with no messages shows the placeholder instead.
                if(listchat.size()>0)
                contact.setLastmessage(listchat.get(0).getUrl());
                else
                  contact.setLastmessage("Say Hi!");  
                contact.setRegid(id);
            	String name=cursor.getString(1);
            	// Both sides are lowercased so the match ignores case, e.g. filter "AN" matches
            	// "Anna"; an empty filter matches every name because every string contains the
            	// empty string.
            	String namelower=name.toLowerCase();
            	String filterlower=filter.toLowerCase();
            	contact.setName(name);
                 contact.setPhoneNumber(cursor.getString(2));
                
                // Adding contact to list
            	
                if(namelower.contains(filterlower))
                {
                contactList.add(contact);
                Log.w("nam", "namelower "+namelower +" - "+filterlower+" "+contactList.size());
                }
                
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return contact list
        return contactList;
    }
    // Getting All Contacts
    public ArrayList<Contact> getAllContacts() {
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        chatdatabase dbchat=new chatdatabase(context);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	String id=cursor.getString(0);
            	ArrayList<chatmessage> listchat=dbchat.getContact(id);
                Contact contact = new Contact();
                // Same last-message rule as getAllContactswithfilter, but every row is added
                // without filtering.
                if(listchat.size()>0)
                contact.setLastmessage(listchat.get(0).getUrl());
                else
                  contact.setLastmessage("Say Hi!");  
                contact.setRegid(id);
                contact.setName(cursor.getString(1));
                contact.setPhoneNumber(cursor.getString(2));
                
                // Adding contact to list
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return contact list
        return contactList;
    }
     
    // Updating single contact
    public int updateContact(Contact contact,boolean clearflag) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        // clearflag true resets the counter to 0; false reads the current count and stores one
        // more, e.g. 4 becomes 5.
        if(clearflag)
        values.put(KEY_unread, 0);
        else
        {
            // The count comes from the first row with this regid, yet the update below writes the
            // result to every row that shares the regid.
            Contact con2=getContact(contact.getRegid());
            int count=con2.getUnread();
         values.put(KEY_unread, count+1);
        }
 
        // updating row
        return db.update(TABLE_CONTACTS, values,KEY_ID + " = ?",
                new String[] { String.valueOf(contact.getRegid()) });
    }
    
 // Updating registration id of the contact with the given phone number
    public int updateContactreg(String reg_id,String phn) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        
        // Both values are trimmed, so surrounding spaces in either argument do not affect the
        // stored regid or the phone match.
        String id=reg_id.trim();
        String phne=phn.trim();
        
        // Every row with this phone number gets the new regid; the returned value is how many rows
        // changed.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        
        // updating row
        return db.update(TABLE_CONTACTS, values,KEY_PH_NO + " = ?",
                new String[] { String.valueOf(phne) });
    }
     
    // Deleting single contact
    public void deleteContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                new String[] { String.valueOf(contact.getRegid()) });
        db.close();
    }
 
     
    // Getting contacts Count
    public int getContactsCount() {
        // The count is taken by loading every row and reading the cursor's row count.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
         
        // return count
        return count;
    }
 
}
