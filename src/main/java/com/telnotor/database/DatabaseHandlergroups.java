/*
 * Stores group membership in the SQLite table groups, one row per member, keyed by the pair of
 * group id and regid and repeating the group's name on each row. addContact adds one member row
 * and returns its row id. getAllgroups collapses the rows into one Contact per group and uses
 * chatdatabase to look up that group's thread and fill in the message shown. The Context given to
 * the constructor is kept for that chatdatabase lookup.
 */
package com.telnotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnotor.models.Contact;
import com.telnotor.models.chatmessage;

import java.util.ArrayList;

/**
 * Helper for the groups: one row per member of a group, the group's name on each row.
 */
public class DatabaseHandlergroups extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "groupsManager";
    private static final String TABLE_GROUPS = "groups";

    private static final String KEY_GROUP = "groupid";
    private static final String KEY_ID = "regid";
    private static final String KEY_NAME = "name";
    private static final String KEY_PH_NO = "phone_number";
    Context context;

    public DatabaseHandlergroups(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With the composite key (groupid, regid), one member can belong to many groups but
        // appears only once in each; the phone column is not part of the key.
        db.execSQL("CREATE TABLE " + TABLE_GROUPS + "(" + KEY_GROUP + " TEXT," + KEY_ID + " TEXT,"
                + KEY_NAME + " TEXT," + KEY_PH_NO + " TEXT,PRIMARY KEY (" + KEY_GROUP + "," + KEY_ID + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
        onCreate(db);
    }

    // Adds one member (regid, phone) to the group getGroupid() named getName()
    public long addContact(Contact contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_GROUP, contact.getGroupid());
        values.put(KEY_ID, contact.getRegid());
        values.put(KEY_NAME, contact.getName());
        values.put(KEY_PH_NO, contact.getPhoneNumber());
        // Returns the new row id, or -1 when the insert fails, for instance when this member is
        // already in this group.
        long rowId = db.insert(TABLE_GROUPS, null, values);
        db.close();
        return rowId;
    }

    // Each group once, with the newest message of its thread
    public ArrayList<Contact> getAllgroups() {
        ArrayList<Contact> groupList = new ArrayList<Contact>();
        SQLiteDatabase db = this.getWritableDatabase();
        // GROUP BY groupid yields one row per group. SQLite takes name from one of that group's
        // rows, so if a group's rows hold different names, which one shows is not fixed.
        Cursor cursor = db.rawQuery("SELECT " + KEY_GROUP + "," + KEY_NAME + " FROM " + TABLE_GROUPS
                + " GROUP BY " + KEY_GROUP, null);
        chatdatabase dbchat = new chatdatabase(context);
        if (cursor.moveToFirst()) {
            do {
                Contact group = new Contact();
                group.setGroupid(cursor.getString(0));
                // The group id also goes into regid, so a caller that opens a thread by
                // getRegid(), as OpenChatFragment does with conthread, reaches the group's thread.
                group.setRegid(cursor.getString(0));
                group.setName(cursor.getString(1));
                group.setIsgroup("1");
                ArrayList<chatmessage> listchat = dbchat.getContact(group.getGroupid());
                // Shows the url field (the text, file name or location) of the first message
                // chatdatabase returns for the thread, or "Say Hi!" when the thread is empty.
                group.setLastmessage(listchat.size() > 0 ? listchat.get(0).getUrl() : "Say Hi!");
                groupList.add(group);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return groupList;
    }
}
