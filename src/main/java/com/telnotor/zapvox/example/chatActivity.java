/*
 * Runs one conversation screen, either with one contact or a group, picked by the "isgroup" extra.
 * Messages for the thread key `conthread` are loaded from `db` into `listchat` and shown through
 * `adapter`. Each outgoing text, location or media message follows the same order: it is stored
 * with `db.addContact` to get its id, appended to the list with `gotnewmessage`, and then posted
 * to the server. Delivery updates come back two ways. Results of direct sends are read from `db`
 * on the UI thread by `updateview(long, int)`. Broadcasts received while the screen is resumed
 * call `updateview(int)` or `gotnewmessage`.
 */
package com.telnotor.zapvox.example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnotor.database.chatdatabase;
import com.telnotor.models.chatmessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sinch.android.rtc.sample.calling.LoginActivity;
import com.zoomapp.R;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fields below are shared between the send buttons, the broadcast receiver and the
 * activity-result handler, and all of them run on the UI thread except the send worker threads.
 */
public class chatActivity extends Activity {
    ListView lv;
    chatadapter adapter;
    /**
     * Backs the chat `ListView`; list positions match adapter positions, so list-click handlers
     * and `updateview(long, int)` index straight into it.
     */
    ArrayList<chatmessage> listchat;
    /**
     * A single shared slot that send handlers, the receiver and `onActivityResult` each overwrite
     * before use; each path builds a fresh object into it and hands that object on immediately, so
     * no value survives between events.
     */
    chatmessage message;
    chatdatabase db;
    String regid;
    /**
     * Read from the launching intent; `endphn` is used for the call screen, the profile screen and
     * the header picture, while `myphn` is sent as the sender number and passed to the file copy
     * and upload helpers.
     */
    String endphn, myphn;
    BroadcastReceiver gcmReceiver;
    EmojiconEditText ed;
    ImageButton send, newcall, emoticons;
    LinearLayout gll;
    /**
     * The thread key: the "groupid" extra for groups, otherwise the "conthread" extra. Outgoing
     * messages are addressed to it, and `gotnewmessage` only shows messages whose recipient equals
     * it.
     */
    String conthread;
    GridView g, wallpaperg;
    /**
     * Kept as a string and tested with `contains`, so "1" selects group behaviour in `onCreate`
     * and "0" selects the one-to-one send path elsewhere.
     */
    String isgroup;
    /**
     * The image picker started by `getImageandsend` uses this value plus one, and
     * `onActivityResult` tells the two image result branches apart by that offset.
     */
    int imagerequestcode = 9119;
    SharedPreferences shp;
    /**
     * Header title, replaced by the "nameis" extra in `onCreate` before `addcustomactionbar`
     * displays it.
     */
    String namegroupperson = "unknown";

    /**
     * Indexed by the wallpaper grid position and by the saved "wallpaper" preference, so any
     * stored index has to stay below this array's eight entries.
     */
    static final Integer[] mWallpaperIds = {R.drawable.default_wallpaper, R.drawable.wall1, R.drawable.wall2, R.drawable.wall3, R.drawable.wall4,
            R.drawable.wall5, R.drawable.wall6, R.drawable.wall7,};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatview);
        shp = getSharedPreferences("UserDetails",
                Context.MODE_PRIVATE);
        // Restores the saved wallpaper; with no saved value the index defaults to 0, the first
        // drawable.
        findViewById(R.id.chatllg).setBackgroundResource(mWallpaperIds[shp.getInt("wallpaper", 0)]);

        db = new chatdatabase(this);
        menulist = (ListView) findViewById(R.id.menulist);
        menulist.setAdapter(new MenuAdapter(this));
        // Only row 0 of the overflow menu has an action. It deletes everything stored for this
        // thread, closes `db` and leaves the screen.
        menulist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    db.deleteContact(conthread);
                    db.close();
                    finish();
                }
            }
        });
        ed = (EmojiconEditText) findViewById(R.id.editEmojicon);
        final View rootView = findViewById(R.id.chatlist);
        // The emoji popup is anchored to the chat list view and sizes itself to the soft keyboard
        // height.
        final EmojiconsPopup popup = new EmojiconsPopup(rootView, this);

        popup.setSizeForSoftKeyboard();
        //Set on emoji click listener
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // Tapping an emoji appends it at the end of the text, not at the cursor.
                ed.append(emojicon.getEmoji());
            }
        });
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View view) {
                // A single key-down of the delete key is dispatched to the editor, so emoji
                // backspace removes one character, just as the keyboard would.
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                ed.dispatchKeyEvent(event);
            }
        });
        //if the soft keyboard is closed, dismiss the popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                // Closing the keyboard also closes the emoji panel, so the panel never stays open
                // without the keyboard under it.
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View view) {
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                ed.dispatchKeyEvent(event);
            }
        });
        // `getExtras()` is dereferenced for every extra, so this screen has to be started with an
        // extras bundle. Missing keys fall back to "0", or to "Chatapp" for the name.
        regid = getIntent().getExtras().getString("regId", "0");
        endphn = getIntent().getExtras().getString("endphn", "0");
        myphn = getIntent().getExtras().getString("myphn", "0");
        isgroup = getIntent().getExtras().getString("isgroup", "0");
        namegroupperson = getIntent().getExtras().getString("nameis", "Chatapp");
        addcustomactionbar();
        // A group chat uses the "groupid" extra as its thread key, while a one-to-one chat uses
        // "conthread".
        if (isgroup.contains("1")) {
            conthread = getIntent().getExtras().getString("groupid", "0");
        } else {
            conthread = getIntent().getExtras().getString("conthread", "0");
        }
        // This shows a notice when the thread key equals the user's own registration id, meaning
        // the chat is with yourself.
        if (regid.equals(conthread)) {
            Toast.makeText(this, "Opened self", Toast.LENGTH_SHORT).show();
        }
        Log.w("isgroup", isgroup + " reg:" + conthread);
        lv = (ListView) findViewById(R.id.chatlist);
        send = (ImageButton) findViewById(R.id.send);
        emoticons = (ImageButton) findViewById(R.id.emoticons);
        emoticons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the popup. If the keyboard is already up, the popup shows at
                // once. Otherwise the editor takes focus, the popup is queued with
                // `showAtBottomPending`, and the keyboard is requested so the popup has a keyboard
                // height to sit in.
                if (!popup.isShowing()) {
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                    } else {
                        ed.setFocusableInTouchMode(true);
                        ed.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    popup.dismiss();
                }

            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input sends nothing, but the editor is still cleared at the end of the
                // handler.
                final String text = ed.getText().toString();
                Log.w("chat", "text:" + text.length());
                if (text.length() > 0) {
                    // This index is captured before `gotnewmessage` appends, so it is exactly
                    // where the new message will land. With 5 messages shown, the new one sits at
                    // 5, and the later `updateview(mid, 5)` refreshes that row.
                    final int locationinlist = listchat.size();
                    message = new chatmessage();
                    message.setFrom("memyself");
                    // Type 1 marks a text message. The message starts with delivery status 1, and
                    // the dirty flag is "0" for text and location, whereas picked media use "1".
                    message.setType(1);
                    message.setTo(conthread);
                    message.setUrl(text);
                    message.setIsDirty("0");
                    message.setDeliverystatus(1);
                    // Time is stored as a 12-hour "hh:mm" string with no date or AM/PM marker, so
                    // 14:05 becomes "02:05".
                    DateFormat dateFormatter = new SimpleDateFormat(
                            "hh:mm");
                    dateFormatter.setLenient(false);
                    java.util.Date today = new java.util.Date();
                    String datenow = dateFormatter
                            .format(today);
                    message.setDate(datenow);
                    Log.w("date", datenow);
                    // The id returned by `addContact` becomes the chat id. The same number is
                    // passed to the HTTP helper and used to find the row again when a delivery
                    // update arrives.
                    final long mid = db.addContact(message);
                    message.setChatid("" + mid);
                    // `setTo(conthread)` above guarantees this message passes the thread filter in
                    // `gotnewmessage` and is shown at once.
                    gotnewmessage(message);
                    //check if individual or group
                    if (isgroup.contains("0")) {
                        // One-to-one messages are posted on a plain worker thread. The form fields
                        // are the recipient's registration id plus "data."-prefixed fields for
                        // text, sender id, sender number, type and the group flag.
                        Thread thread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
                                postParams.add(new BasicNameValuePair(
                                        "registration_id", conthread));
                                postParams.add(new BasicNameValuePair(
                                        "data.message", text));
                                postParams
                                        .add(new BasicNameValuePair(
                                                "data.senderis",
                                                regid));
                                postParams
                                        .add(new BasicNameValuePair(
                                                "data.senderphn",
                                                myphn));
                                postParams
                                        .add(new BasicNameValuePair(
                                                "data.type",
                                                "1"));
                                postParams.add(new BasicNameValuePair(
                                        "data.isgroup", ""
                                        + isgroup));
                                try {
                                    final String res = GCMCustomHttpClient
                                            .executeHttpPost(postParams,
                                                    mid, chatActivity.this);
                                    // The list and adapter may only be touched on the UI thread,
                                    // so the delivery refresh is posted back to it. An exception
                                    // from the post skips both this refresh and the log line.
                                    chatActivity.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            updateview(mid, locationinlist);

                                        }
                                    });
                                    Log.w("res", res);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    } else {
                        // Group messages go through `executepostandsendmessage` using plain field
                        // names and the group id. Nothing refreshes the row's delivery status
                        // after a group send.
                        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

                        postParams.add(new BasicNameValuePair(
                                "message", text));
                        postParams.add(new BasicNameValuePair("type",
                                "1"));
                        postParams.add(new BasicNameValuePair(
                                "groupid", conthread));
                        postParams.add(new BasicNameValuePair(
                                "fromid", regid));
                        postParams.add(new BasicNameValuePair(
                                "fromphn", myphn));
                        new executepostandsendmessage()
                                .execute(postParams);
                    }

                }
                // The editor is cleared whether or not anything was sent.
                ed.setText("");
            }
        });
        // The list is loaded once here; new rows arrive only through `gotnewmessage`.
        listchat = db.getAllContact(conthread);
        // Each broadcast is handled one of two ways. If its "type" extra contains "6", the
        // "message" extra is parsed as a chat id and that row is marked delivered. Any other type
        // is built into an incoming message. A broadcast without a "type" extra fails on the
        // `contains` call.
        gcmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("chat activity", "got something");
                Bundle extra = intent.getExtras();
                if (extra.getString("type").contains("6")) {
                    try {
                        String message = extra.getString("message");
                        // A non-numeric id is caught and only logged, so a bad acknowledgement
                        // changes nothing on screen.
                        int mid = Integer.parseInt(message);
                        Log.w("SERVICE", "GOT BROADCAST " + mid);
                        updateview(mid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    message = new chatmessage();
                    message.setChatid(extra.getString("mid"));
                    message.setType(Integer.parseInt(extra.getString("type")));
                    message.setFrom(extra.getString("fromuser"));
                    message.setUrl(extra.getString("message"));
                    // The recipient is set to the "senderis" extra, so `gotnewmessage` shows the
                    // message only when that sender id equals this screen's thread key; broadcasts
                    // for other conversations are dropped here.
                    message.setTo(extra.getString("senderis"));
                    message.setFromnumber(extra.getString("fromPhn"));
                    message.setIsDirty(extra.getString("isDirty"));
                    DateFormat dateFormatter = new SimpleDateFormat(
                            "hh:mm");
                    dateFormatter.setLenient(false);
                    java.util.Date today = new java.util.Date();
                    String datenow = dateFormatter
                            .format(today);
                    message.setDate(datenow);
                    try {
                        message.setIsDirty(extra.getString("isDirty"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Incoming messages are shown only and are not written to `db` by this
                    // receiver.
                    gotnewmessage(message);

                }
            }
        };
        // The adapter gets both phone numbers along with the shared list, so its rows reflect
        // every later change to `listchat` once `notifyDataSetChanged` is called.
        adapter = new chatadapter(this, R.layout.chatitem, listchat, myphn, endphn);
        lv.setAdapter(adapter);
        g = (GridView) findViewById(R.id.attachmentgrid);
        g.setAdapter(new ImageAdapter(this,1));
        // Attachment grid positions map to actions: 0 opens the image picker, 1 the video picker,
        // 2 sends the current location and 3 opens the audio picker. The panel is hidden first in
        // every case.
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.w("share", i + " clicked");
                gll.setVisibility(View.GONE);
                if (i == 0) {
                    getImageandsend();
                } else if (i == 1) {
                    //send video
                    selectvideofromgallery();
                } else if (i == 2) {
                    //send location
                    getlocationlanglat gpl = new getlocationlanglat(chatActivity.this);

                    // Only the "gps" provider is asked. A null fix shows a prompt to enable
                    // location and sends nothing.
                    Location loc1 = gpl.getLocation("gps");//change here to "network"
                    if (loc1 != null) {
                        final double latitude = loc1.getLatitude();
                        final double longitude = loc1.getLongitude();
                        Log.w("location", "lang" + longitude + " lat" + latitude);
                        // Location follows the text send path with type 4: it is stored, shown,
                        // and then posted directly or as a group message, capturing the list index
                        // first in the same way.
                        final int locationinlist = listchat.size();
                        message = new chatmessage();
                        message.setFrom("memyself");
                        message.setType(4);
                        message.setTo(conthread);
                        // The location is stored as longitude then latitude, comma separated, for
                        // example "77.5,12.9"; the list click handler splits it at the first
                        // comma.
                        message.setUrl(longitude + "," + latitude);
                        message.setIsDirty("0");
                        DateFormat dateFormatter = new SimpleDateFormat(
                                "hh:mm");
                        dateFormatter.setLenient(false);
                        java.util.Date today = new java.util.Date();
                        String datenow = dateFormatter
                                .format(today);
                        message.setDate(datenow);
                        Log.w("date", datenow);
                        final long mid = db.addContact(message);
                        message.setChatid("" + mid);
                        gotnewmessage(message);
                        // Same split as for text. The one-to-one path posts on a worker thread and
                        // refreshes the row on the UI thread, while the group path uses the async
                        // task.
                        if (isgroup.contains("0")) {
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
                                    postParams.add(new BasicNameValuePair(
                                            "registration_id", conthread));
                                    postParams.add(new BasicNameValuePair(
                                            "data.message", longitude + "," + latitude));
                                    postParams
                                            .add(new BasicNameValuePair(
                                                    "data.senderis",
                                                    regid));
                                    postParams
                                            .add(new BasicNameValuePair(
                                                    "data.type",
                                                    "4"));
                                    postParams
                                            .add(new BasicNameValuePair(
                                                    "data.senderphn",
                                                    myphn));
                                    postParams.add(new BasicNameValuePair(
                                            "data.isgroup", ""
                                            + isgroup));
                                    try {
                                        final String res = GCMCustomHttpClient
                                                .executeHttpPost(postParams,
                                                        mid, chatActivity.this);
                                        chatActivity.this.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                updateview(mid, locationinlist);

                                            }
                                        });
                                        Log.w("res", res);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

                            postParams.add(new BasicNameValuePair(
                                    "message", longitude + "," + latitude));
                            postParams.add(new BasicNameValuePair("type",
                                    "4"));
                            postParams.add(new BasicNameValuePair(
                                    "groupid", conthread));
                            postParams.add(new BasicNameValuePair(
                                    "fromid", regid));
                            postParams.add(new BasicNameValuePair(
                                    "fromphn", myphn));
                            new executepostandsendmessage()
                                    .execute(postParams);
                        }
                    } else {
                        Toast.makeText(chatActivity.this, "Please enable location to use this feature", Toast.LENGTH_SHORT).show();
                    }
                } else if (i == 3) {
                    //send audio
                    selectaudiofromgallery();
                }
            }
        });
        wallpaperg = (GridView) findViewById(R.id.wallpapergrid);
        wallpaperg.setAdapter(new ImageAdapter(this,2));
        wallpaperg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position picks both the background and the saved preference, so the
                // grid's order has to match `mWallpaperIds`.
                findViewById(R.id.chatllg).setBackgroundResource(mWallpaperIds[i]);
                wallpaperg.setVisibility(View.GONE);
                SharedPreferences.Editor edt = shp.edit();
                edt.putInt("wallpaper", i);
                // `commit` writes synchronously, so the choice is on disk before the handler
                // returns.
                edt.commit();

            }
        });
        gll = (LinearLayout) findViewById(R.id.gridlly);
        // Tapping a message first closes all three overlay panels and then opens media by type.
        // Images (2), videos (3) and audio (5) are opened by appending the stored name to a
        // per-type folder under "sdcard/ZapVox". Location (4) opens the maps view, and text (1)
        // does nothing.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                gll.setVisibility(View.GONE);
                wallpaperg.setVisibility(View.GONE);
                menulist.setVisibility(View.GONE);
                chatmessage mess = listchat.get(i);
                String path = "";
                Intent intent;
                int type = mess.getType();
                if (type == 2) {
                    //image messages
                    path = "file" + ":///" + "sdcard/ZapVox/Images/";
                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.parse(path + mess.getUrl()),
                            "image/*");
                    startActivity(intent);
                } else if (type == 3) {
                    //video open
                    path = "file" + ":///" + "sdcard/ZapVox/Videos/";
                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.parse(path + mess.getUrl()),
                            "video/*");
                    startActivity(intent);
                } else if (type == 5) {
                    //audio open
                    path = "file" + ":///" + "sdcard/ZapVox/Audio/";
                    intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.parse(path + mess.getUrl()),
                            "audio/*");
                    startActivity(intent);
                } else if (type == 4) {
                    //location view google maps
                    String loclanlat = mess.getUrl();
                    // The stored string is split at the first comma, and both halves are parsed as
                    // floats. For "77.5,12.9", `lat` gets 77.5 and `lang` gets 12.9, so
                    // `opengooglemap(12.9, 77.5)` builds "geo:12.9,77.5". A parse failure shows an
                    // error notice, but a string with no comma makes `substring` throw in the log
                    // line before the try.
                    int comma = loclanlat.indexOf(",");
                    Log.w("loc", loclanlat.substring(0, comma) + "    " + loclanlat.substring(comma + 1));
                    try {
                        float lang = Float.parseFloat(loclanlat.substring(comma + 1));
                        float lat = Float.parseFloat(loclanlat.substring(0, comma));
                        opengooglemap(lang, lat);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(chatActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * This is the single entry point for showing a new message, used by every send path and the
     * receiver.
     */
    void gotnewmessage(chatmessage message) {
        // Messages are filtered by recipient, so only those addressed to this thread are appended.
        // Scrolling goes to the new last row.
        if (message.getTo().equals(conthread)) {
            listchat.add(message);
            adapter.notifyDataSetChanged();
            lv.smoothScrollToPosition(listchat.size());
        } else {
            Log.w("chat", "Not adding");
        }
    }

    /**
     * The overflow menu list, toggled by the header's more button and hidden when a message is
     * tapped.
     */
    ListView menulist;

    /**
     * Marks the row with this chat id as status 3, searching newest first and stopping at the
     * first match. Rows whose id is null or not numeric throw inside the try and are skipped. If
     * no row matches, nothing changes.
     */
    void updateview(int mid) {
        for (int i = listchat.size() - 1; i >= 0; i--) {
            try {
                String chatid = listchat.get(i).getChatid();
                Log.w("UPDATE VIEW", chatid + ";");
                if (Integer.parseInt(chatid) == mid) {
                    listchat.get(i).setDeliverystatus(3);
                    adapter.notifyDataSetChanged();

                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The new status is read back from `db` rather than being assumed. The position has to still
     * be valid; it is safe as long as no rows are removed between the send and this callback.
     */
    void updateview(long mid, int locationinlist) {
        int status = db.getdstatus(mid);
        listchat.get(locationinlist).setDeliverystatus(status);
        adapter.notifyDataSetChanged();
    }

    /**
     * Defers entirely to the default back behaviour, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Four result codes are handled, and every branch needs `RESULT_OK`. Each branch resolves a
     * file path from the returned URI and copies the file with a type code: 2 for images, 3 for
     * video, 5 for audio. It then stores a message naming the copy and uploads the original path
     * with the message id. A failed copy shows a notice and stops before anything is stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == imagerequestcode && resultCode == RESULT_OK) {
            Log.w("result", "old called for image");
            if (null != data) {
                // Get the Image from data
                Uri selectedImage = data.getData();
                // This branch reads the file path from the media store's DATA column of the first
                // row of the query result.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                File myFile = new File(picturePath);
                if (myFile.exists()) {
                    copyfiles copyfil = new copyfiles();
                    String copyname = "unknown";
                    try {
                        // `copy` receives the same file as source and target, plus the type and
                        // phone number; the name it returns becomes the message URL that the
                        // list-click handler later resolves.
                        copyname = copyfil.copy(myFile, myFile, 2, myphn);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(chatActivity.this, "Failed to get File", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        message = new chatmessage();
                        message.setFrom("memyself");
                        message.setType(2);
                        // Media messages start with dirty flag "1", unlike text and location.
                        // Unlike text and location, no initial delivery status is set here.
                        message.setIsDirty("1");
                        message.setTo(conthread);
                        message.setUrl(copyname);
                        DateFormat dateFormatter = new SimpleDateFormat(
                                "hh:mm");
                        dateFormatter.setLenient(false);
                        java.util.Date today = new java.util.Date();
                        String datenow = dateFormatter
                                .format(today);
                        message.setDate(datenow);
                        Log.w("date", datenow);
                        final long mid = db.addContact(message);
                        message.setChatid("" + mid);
                        // The image is uploaded before `gotnewmessage`, and any exception in this
                        // block is logged after the message has already been saved.
                        uploadFile up = new uploadFile(this);
                        up.uploadtoserver(picturePath, "2", conthread, regid, myphn, isgroup, mid);
                        gotnewmessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        } else if (requestCode == imagerequestcode + 1 && resultCode == RESULT_OK) {
            // This is the branch used by `getImageandsend`. The path comes from the `getPath`
            // helper class instead of a direct cursor query.
            Log.w("result", "new called for image");
            if (null != data) {
                // Get the Image from data
                Uri originalUri = data.getData();
                getPath getp = new getPath();
                String selectedImagePath = getp.getPathto(this, originalUri);
                File myFile = new File(selectedImagePath);
                if (myFile.exists()) {
                    copyfiles copyfil = new copyfiles();
                    String copyname = "unknown";
                    try {
                        copyname = copyfil.copy(myFile, myFile, 2, myphn);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(chatActivity.this, "Failed to get File", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        message = new chatmessage();
                        message.setFrom("memyself");
                        message.setType(2);
                        message.setIsDirty("1");
                        message.setTo(conthread);
                        message.setUrl(copyname);
                        DateFormat dateFormatter = new SimpleDateFormat(
                                "hh:mm");
                        dateFormatter.setLenient(false);
                        java.util.Date today = new java.util.Date();
                        String datenow = dateFormatter
                                .format(today);
                        message.setDate(datenow);
                        Log.w("date", datenow);
                        final long mid = db.addContact(message);
                        message.setChatid("" + mid);
                        uploadFile up = new uploadFile(this);
                        up.uploadtoserver(selectedImagePath, "2", conthread, regid, myphn, isgroup, mid);
                        gotnewmessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        } else if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) {
            // Video results with no data intent show "Failed to get File". Here the row is shown
            // before the upload starts, the reverse of the image branches.
            if (data != null) {
                Uri selectedImageUri = data.getData();
                getPath getf = new getPath();
                String videopath = getf.getPathto(this, selectedImageUri);
                Log.w("video", "video path:" + videopath);
                File myFile = new File(videopath);
                if (myFile.exists()) {
                    copyfiles copyfil = new copyfiles();
                    String copyname = "unknown";
                    try {
                        copyname = copyfil.copy(myFile, myFile, 3, myphn);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(chatActivity.this, "Failed to get File", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {

                        message = new chatmessage();
                        message.setFrom("memyself");
                        message.setType(3);
                        message.setIsDirty("1");
                        message.setTo(conthread);
                        message.setUrl(copyname);
                        DateFormat dateFormatter = new SimpleDateFormat(
                                "hh:mm");
                        dateFormatter.setLenient(false);
                        java.util.Date today = new java.util.Date();
                        String datenow = dateFormatter
                                .format(today);
                        message.setDate(datenow);
                        Log.w("date", datenow);

                        final long cid = db.addContact(message);
                        message.setChatid("" + cid);
                        gotnewmessage(message);
                        uploadFile up = new uploadFile(this);
                        up.uploadtoserver(videopath, "3", conthread, regid, myphn, isgroup, cid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(chatActivity.this, "Failed to get File", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PICK_AUDIO && resultCode == Activity.RESULT_OK) {
            // When an Audio is picked
            Uri selectedImageUri = data.getData();
            // Audio paths come from this activity's own `getPath(Uri)` method. This branch
            // dereferences `data` without a null check.
            String audiopath = getPath(selectedImageUri);
            Log.w("audio", "audio path:" + audiopath);
            File myFile = new File(audiopath);
            if (myFile.exists()) {
                copyfiles copyfil = new copyfiles();
                String copyname = "unknown";
                try {
                    copyname = copyfil.copy(myFile, myFile, 5, myphn);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.w("copy", "copy exception");
                    Toast.makeText(chatActivity.this, "Failed to get File", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {

                    message = new chatmessage();
                    message.setFrom("memyself");
                    message.setType(5);
                    message.setIsDirty("1");
                    message.setTo(conthread);
                    message.setUrl(copyname);
                    DateFormat dateFormatter = new SimpleDateFormat(
                            "hh:mm");
                    dateFormatter.setLenient(false);
                    java.util.Date today = new java.util.Date();
                    String datenow = dateFormatter
                            .format(today);
                    message.setDate(datenow);
                    Log.w("date", datenow);

                    final long mid = db.addContact(message);
                    message.setChatid("" + mid);
                    uploadFile up = new uploadFile(this);
                    up.uploadtoserver(audiopath, "5", conthread, regid, myphn, isgroup, mid);
                    gotnewmessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(chatActivity.this, "Failed to get File", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the DATA column of the first row for the given content URI, using the image DATA
     * column name for any media type.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * The receiver is active only between resume and pause, so delivery updates and incoming
     * messages reach this screen only while it is in the foreground. The two calls have to stay
     * paired, because unregistering a receiver that was never registered throws.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(gcmReceiver,
                new IntentFilter("com.apptop.GCMResult"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(gcmReceiver);
    }

    /**
     * Posts one group message form to the group endpoint in the background. The server reply is
     * only logged, and the task's result is always null.
     */
    class executepostandsendmessage extends
            AsyncTask<ArrayList<NameValuePair>, Void, String> {

        @Override
        protected String doInBackground(ArrayList<NameValuePair>... params) {
            try {
                // Only the first parameter list is sent; any further lists passed to `execute` are
                // ignored.
                String res = CustomHttpClient
                        .executeHttpPost(
                                "http://chatserver.example/zap/msg_group.php",
                                params[0]);
                Log.w("res", res);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contacts2, menu);
        return true;
    }

    /**
     * The share item toggles the attachment panel only between visible and gone; a panel in any
     * other visibility state is left unchanged. The method returns false for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.itemsharechat:
                int vis = gll.getVisibility();
                if (vis == View.VISIBLE) {
                    gll.setVisibility(View.GONE);
                } else if (vis == View.GONE) {
                    gll.setVisibility(View.VISIBLE);
                }
                break;
         }
        return false;
    }

    /**
     * These two request codes route the picker results in `onActivityResult`; they have to stay
     * distinct from each other and from `imagerequestcode` and `imagerequestcode + 1`.
     */
    private static final int PICK_VIDEO = 1212;
    private static final int PICK_AUDIO = 4839;

    /**
     * Wrapped in a chooser so the user picks the gallery app; the result comes back under
     * `PICK_VIDEO`.
     */
    private void selectvideofromgallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(
                Intent.createChooser(intent, "Complete action using"), PICK_VIDEO);
    }


    private void selectaudiofromgallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(
                Intent.createChooser(intent, "Complete action using"), PICK_AUDIO);

    }

    /**
     * Uses `imagerequestcode + 1`, so results go to the second image branch of `onActivityResult`.
     */
    void getImageandsend() {
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, imagerequestcode + 1);
    }

    /**
     * Opens the location only when the maps app package is installed; otherwise it shows a notice.
     */
    void opengooglemap(float lang, float lat) {
        if (isGoogleMapsInstalled()) {
            String uriBegin = "geo:" + lang + "," + lat;
            String query = lang + "," + lat + "(Location)";
            String encodedQuery = Uri.encode(query);
            // For `lang` 12.9 and `lat` 77.5, this gives
            // "geo:12.9,77.5?q=12.9%2C77.5(Location)&z=16". `Uri.encode` escapes the comma but
            // leaves the parentheses unescaped, and z=16 sets the zoom level.
            String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Maps not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isGoogleMapsInstalled() {
        try {
            // The package lookup throws `NameNotFoundException` when the app is absent, and that
            // becomes false.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Calling is offered only for one-to-one chats. Own and peer phone numbers go to the call
     * screen under the "regId" and "conthread" keys.
     */
    void calluser() {
        if (isgroup.contains("0")) {
            Intent calluser = new Intent(this, LoginActivity.class);
            calluser.putExtra("regId", myphn);
            calluser.putExtra("conthread", endphn);
            startActivity(calluser);
        } else {
            Toast.makeText(this, "This is a group", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires the custom header. The more, wallpaper and attach buttons toggle their panels, the
     * call button calls `calluser`, and tapping the avatar opens the profile screen. It runs
     * during `onCreate` after `menulist` is set, but before `wallpaperg` and `gll` exist; their
     * listeners read those fields only when tapped.
     */
    void addcustomactionbar() {
        ImageView morebutton = (ImageView) findViewById(R.id.moreButton);
        morebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menulist.getVisibility() == View.VISIBLE) {
                    menulist.setVisibility(View.GONE);
                } else {
                    menulist.setVisibility(View.VISIBLE);
                }
            }
        });

        ImageView imvdetails = (ImageView) findViewById(R.id.chatimage);
        TextView tvdetails = (TextView) findViewById(R.id.chatname);

        ImageView imvchangewll = (ImageView) findViewById(R.id.changewall);
        imvchangewll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wallpaperg.getVisibility() == View.VISIBLE) {
                    wallpaperg.setVisibility(View.GONE);
                } else {
                    wallpaperg.setVisibility(View.VISIBLE);
                }
            }
        });
        tvdetails.setText(namegroupperson);
        ImageView call = (ImageView) findViewById(R.id.callButton);
        // The header picture is loaded asynchronously through the image loader, from a server path
        // named after the peer's phone number.
        ImageLoader.getInstance().displayImage("http://chatserver.example/zap/images/users/" + endphn + ".jpg", imvdetails);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calluser();
            }
        });
        ImageView attch = (ImageView) findViewById(R.id.attachButton);
        attch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in the options menu, only the visible and gone states are toggled.
                int vis = gll.getVisibility();
                if (vis == View.VISIBLE) {
                    gll.setVisibility(View.GONE);
                } else if (vis == View.GONE) {
                    gll.setVisibility(View.VISIBLE);
                }
            }
        });
        // The profile screen receives the same identifiers this screen was opened with, so it can
        // address the same contact or group.
        imvdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent v = new Intent(chatActivity.this, profiledetails.class);
                v.putExtra("nameis", namegroupperson);
                v.putExtra("regid", regid);
                v.putExtra("conthread", conthread);
                v.putExtra("isgroup", isgroup);
                v.putExtra("phn", endphn);
                startActivity(v);
            }
        });

    }
}
