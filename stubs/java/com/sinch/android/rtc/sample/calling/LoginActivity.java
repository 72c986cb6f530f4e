// Stand-in for the calling SDK's (Sinch) sample calling screen, which no registry here serves: it shows who is
// called and logs the outgoing call in Calldb.
package com.sinch.android.rtc.sample.calling;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telnotor.database.Calldb;
import com.telnotor.models.call;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String my = getIntent().getStringExtra("regId");
		String their = getIntent().getStringExtra("conthread");
		TextView tv = new TextView(this);
		tv.setText("Calling " + their + " from " + my);
		setContentView(tv);
		if (savedInstanceState == null) {
			Date now = new Date();
			call c = new call();
			c.setName(their);
			c.setPhonenumner(their);
			c.setType(1);
			c.setDate(new SimpleDateFormat("dd/MM/yyyy").format(now));
			c.setTimestamp(new SimpleDateFormat("hh:mm").format(now));
			new Calldb(this).addcall(c);
		}
	}
}
