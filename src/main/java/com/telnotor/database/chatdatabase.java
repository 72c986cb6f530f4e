/*
 * Stores chat messages in one SQLite table with an autoincremented id as primary key. Each row
 * records the thread it belongs to, sender fields, type, payload, and a delivery id and status.
 * addContact inserts a message with delivery status 1 and returns that id, which getdstatus and
 * updateContact later use to read or change the delivery state. getContact and getAllContact fetch
 * the newest rows of a thread and return them oldest first. Raising DATABASE_VERSION drops the
 * table and every stored message with it.
 */
package com.telnotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telnotor.models.chatmessage;

import java.util.ArrayList;

public class chatdatabase extends SQLiteOpenHelper {
     
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 24;
 
    // Database Name
    private static final String DATABASE_NAME = "chatManager";
 
    // chats table name
    private static final String TABLE_CONTACTS = "chats";
 
    // chats Table Columns names
    private static final String KEY_FROM = "regid";
    private static final String KEY_MessageThread = "messagethread";
    private static final String KEY_Type = "type";
    private static final String KEY_Date = "datemessage";
    private static final String KEY_Url = "urldata";
    private static final String KEY_Dirty = "isDirty";
    private static final String KEY_From_Phn= "fromphn";
    private static final String DELIVERY_STATUS= "delstatus";
    private static final String DELIVERY_ID= "delid";
    
 
    public chatdatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincremented id orders messages by insertion; the read methods sort on it rather
        // than on datemessage.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                +"id"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+ KEY_FROM+" TEXT," + KEY_MessageThread+" TEXT,"+ KEY_Type +" TEXT,"+KEY_From_Phn+" TEXT,"+KEY_Dirty+" TEXT," + KEY_Date + " TEXT,"+DELIVERY_STATUS+" INTEGER DEFAULT '1',"+DELIVERY_ID+" TEXT,"+KEY_Url+" TEXT, TEXT)";
        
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
 
    // Adding new message
    public long addContact(chatmessage contact) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        // getTo is stored in messagethread, the column that every per-thread query and
        // deleteContact filter on.
        values.put(KEY_FROM, contact.getFrom());
        values.put(KEY_MessageThread, contact.getTo());
        values.put(KEY_Type, contact.getType());
        values.put(KEY_Date, contact.getDate());
        values.put(KEY_Url, contact.getUrl());
        values.put(KEY_Dirty, contact.getIsDirty());
        values.put(KEY_From_Phn, contact.getFromnumber());
        values.put(DELIVERY_ID,contact.getDeliveryid());
        // Every new message starts with delivery status 1, whatever the message object holds.
        values.put(DELIVERY_STATUS,1);
        // Inserting Row
        long id = db.insert(TABLE_CONTACTS, null, values);
        db.close(); // Closing database connection
        // SQLiteDatabase.insert yields -1 on failure, so callers then get -1 instead of a message
        // id.
        return id;
    }
    
    // Getting the latest message of a thread
    public ArrayList<chatmessage> getContact(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        
        
        // Sorting by id descending with a limit of 1 picks the newest message of the thread, which
        // DatabaseHandlerOpenchats shows as the last-message preview.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_FROM,
                KEY_MessageThread, KEY_Date,KEY_Type,KEY_Url,KEY_Dirty,"id",DELIVERY_ID,DELIVERY_STATUS }, KEY_MessageThread + "=?",
                new String[] { id }, null, null, "id DESC", "1");
        ArrayList<chatmessage> contact =new ArrayList<chatmessage> ();
        Log.w("datab", "returned:"+cursor.getCount()+" "+id);
        // The loop walks backwards from the last cursor row, which restores ascending id order;
        // with the limit of 1 it runs at most once, and an empty thread gives an empty list.
        if (cursor.moveToLast())
            do{
            	chatmessage c=new chatmessage();
        	c.setFrom(cursor.getString(0));
        	c.setTo(cursor.getString(1));
        	c.setDate(cursor.getString(2));
        	// type is stored as TEXT, so it is parsed back here; a non-numeric value throws
        	// NumberFormatException.
        	c.setType(Integer.parseInt(cursor.getString(3)));
        	c.setUrl(cursor.getString(4));
        	c.setIsDirty(cursor.getString(5));
        	c.setChatid(cursor.getString(6));
        	c.setDeliveryid(cursor.getString(7));
        	c.setDeliverystatus(cursor.getInt(8));
        	contact.add(c);
            }while (cursor.moveToPrevious());
 
       
        cursor.close();
        return contact;
    }
    
 // Getting delivery status of a message, 3 if it cannot be read
    public int getdstatus(long id) {
        int status;
        try {
        SQLiteDatabase db = this.getReadableDatabase();
        // The lookup is by primary key. An id with no row, or any exception, yields status 3.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[] { DELIVERY_STATUS }, "id"+ "=?",
                new String[] { String.valueOf(id) }, null, null, "id DESC", "1");
       // An id with no row gives 3, the same value as any exception in the try block, so callers
       // cannot tell a missing message from a failed read.
       status=cursor.moveToFirst() ? cursor.getInt(0) : 3;
        Log.w("datab", "returned:"+cursor.getCount()+" "+id);
        cursor.close();
        
        } catch (Exception e) {
        	status=3;
		}
return status;
        
    }
    // Getting the latest 50 messages of a thread, oldest first
    public ArrayList<chatmessage> getAllContact(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        
        
        // Takes the newest 50 rows by id. A thread with ids 1 to 60 yields 60 down to 11, and
        // walking back from the last row returns 11 up to 60.
        Cursor cursor = db.query(TABLE_CONTACTS, new String[] { KEY_FROM,
                KEY_MessageThread, KEY_Date,KEY_Type,KEY_Url,KEY_Dirty,"id",KEY_From_Phn ,DELIVERY_ID,DELIVERY_STATUS}, KEY_MessageThread + "=?",
                new String[] { id }, null, null, "id DESC", "50");
        ArrayList<chatmessage> contact =new ArrayList<chatmessage> ();
        Log.w("datab", "returned:"+cursor.getCount()+" "+id);
        if (cursor.moveToLast())
            do{
            	chatmessage c=new chatmessage();
        	c.setFrom(cursor.getString(0));
        	c.setTo(cursor.getString(1));
        	c.setDate(cursor.getString(2));
        	c.setType(Integer.parseInt(cursor.getString(3)));
        	c.setUrl(cursor.getString(4));
        	c.setIsDirty(cursor.getString(5));
        	c.setChatid(cursor.getString(6));
        	// Unlike getContact, this projection includes fromphn, so the indices from 7 on are
        	// shifted by one.
        	c.setFromnumber(cursor.getString(7));
        	c.setDeliveryid(cursor.getString(8));
            c.setDeliverystatus(cursor.getInt(9));
        	contact.add(c);
            }while (cursor.moveToPrevious());
 
       
        cursor.close();
        return contact;
    }
    
  
     
    // Updating delivery id and status of a message
    public int updateContact(long mid,String did,int dstatus) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        // Both delivery fields are overwritten together; the returned value is the number of rows
        // with this id, 0 or 1.
        values.put(DELIVERY_ID, did);
        values.put(DELIVERY_STATUS,dstatus);
 
        // updating row
        return db.update(TABLE_CONTACTS, values,"id" + " = ?",
                new String[] { String.valueOf(mid) });
    }
 
     
    // Deleting all messages of a thread
    public void deleteContact(String conthread) {
        // The thread is bound as a parameter, so its value is not spliced into the SQL text.
        String countQuery = "DELETE  FROM " + TABLE_CONTACTS+" WHERE "+KEY_MessageThread+" = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery,new String[]{conthread});
        // rawQuery only prepares the statement, and moving the cursor is what executes it, so the
        // delete depends on this call.
        cursor.moveToFirst();
        cursor.close();
        db.close();
    }
 
     
    // Getting messages Count
    public int getContactsCount() {
        // Counts every stored message across all threads by loading the rows and reading the
        // cursor count.
        String countQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
         
        // return count
        return count;
    }
 
}
