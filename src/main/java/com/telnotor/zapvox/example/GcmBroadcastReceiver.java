package com.telnotor.zapvox.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telnotor.database.DatabaseHandler;
import com.telnotor.database.DatabaseHandlerOpenchats;
import com.telnotor.database.chatdatabase;
import com.telnotor.models.Contact;
import com.telnotor.models.chatmessage;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes the pushes GCM delivers (the senders' data.* keys: message, senderis, senderphn, type,
 * isgroup) and hands them on to chatActivity as the "com.apptop.GCMResult" broadcast. Type 6 is
 * a delivery receipt whose message is the id of the message it confirms; any other type is a new
 * message, stored in its thread first.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String type = extras.getString("type");
		Intent result = new Intent("com.apptop.GCMResult");
		result.putExtra("type", type);
		result.putExtra("message", extras.getString("message"));
		if (!type.contains("6")) {
			String senderis = extras.getString("senderis");
			String senderphn = extras.getString("senderphn");
			chatmessage message = new chatmessage();
			message.setFrom(senderis);
			message.setTo(senderis);
			message.setType(Integer.parseInt(type));
			message.setUrl(extras.getString("message"));
			message.setFromnumber(senderphn);
			message.setIsDirty("0");
			message.setDate(new SimpleDateFormat("hh:mm").format(new Date()));
			long mid = new chatdatabase(context).addContact(message);
			if (!extras.getString("isgroup", "0").contains("1")) {
				Contact contact = new Contact();
				contact.setRegid(senderis);
				contact.setPhoneNumber(senderphn);
				contact.setName(senderphn);
				for (Contact known : new DatabaseHandler(context).getAllContacts()) {
					if (known.getPhoneNumber().equals(senderphn)) {
						contact.setName(known.getName());
					}
				}
				DatabaseHandlerOpenchats openchats = new DatabaseHandlerOpenchats(context);
				openchats.addContact(contact);
				openchats.updateContact(contact, false);
			}
			result.putExtra("mid", "" + mid);
			result.putExtra("fromuser", senderis);
			result.putExtra("senderis", senderis);
			result.putExtra("fromPhn", senderphn);
			result.putExtra("isDirty", "0");
		}
		context.sendBroadcast(result);
	}
}
