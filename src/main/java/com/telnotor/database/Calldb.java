/*
 * Stores a log of calls in one SQLite table and reads it back as call objects. The open helper
 * creates the table on first use. Whenever DATABASE_VERSION rises, it drops and recreates the
 * table, so stored calls do not survive a version change. addcall writes one row per call with an
 * autoincremented regid. getAllcalls maps every row back by column position, so the column order
 * in onCreate and the indices in getAllcalls must stay in step.
 */
package com.telnotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnotor.models.call;

import java.util.ArrayList;

public class Calldb extends SQLiteOpenHelper {
     
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;
 
    // Database Name
    private static final String DATABASE_NAME = "callsManager";
 
    // calls table name
    private static final String TABLE_callS = "calls";
 
    // calls Table Columns names
    private static final String KEY_ID = "regid";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";
    private static final String KEY_TYPE= "calltype";
    private static final String KEY_DATE= "datestamp";
    private static final String KEY_TIME= "timestamp";
 
    public Calldb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // regid is filled in by SQLite, which is why addcall leaves it out; the column order here
        // fixes the indices 0 to 5 read in getAllcalls.
        String CREATE_callS_TABLE = "CREATE TABLE " + TABLE_callS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_NAME + " TEXT,"
                + KEY_PH_NO + " TEXT,"+KEY_TYPE+" INTEGER,"+KEY_DATE+" TEXT,"+KEY_TIME+" TEXT)";
        db.execSQL(CREATE_callS_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_callS);
 
        // Create tables again
        onCreate(db);
    }
 
    // Adding new call
    public void addcall(call call) {
        // Each call opens the database and closes it again after the insert, so no connection is
        // held between calls.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, call.getName()); // call Name
        values.put(KEY_PH_NO, call.getPhonenumner()); // call Phone
        values.put(KEY_TYPE, call.getType()); 
        values.put(KEY_DATE, call.getDate()); 
        values.put(KEY_TIME, call.getTimestamp()); 
        // Inserting Row
        db.insert(TABLE_callS, null, values);
        db.close(); // Closing database connection
    }

    
    // Getting All calls
    public ArrayList<call> getAllcalls() {
        ArrayList<call> callList = new ArrayList<call>();
        String selectQuery = "SELECT  * FROM " + TABLE_callS;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // moveToFirst is false for an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                call call = new call();
                // Indices follow the CREATE order: 0 regid, 1 name, 2 phone_number, 3 calltype, 4
                // datestamp, 5 timestamp, which SELECT * returns in that order.
                call.setId(cursor.getInt(0));
                call.setName(cursor.getString(1));
                call.setPhonenumner(cursor.getString(2));
                call.setType(cursor.getInt(3));
                call.setDate(cursor.getString(4));
                call.setTimestamp(cursor.getString(5));
                
                // Adding call to list
                callList.add(call);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return call list
        return callList;
    }
 
}
