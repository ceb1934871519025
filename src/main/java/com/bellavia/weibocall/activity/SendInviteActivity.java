package com.bellavia.weibocall.activity;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.weibocall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites phone contacts by SMS. Extras "names" and "numbers" are comma-joined lists; a number
 * element may be a contact's "[a, b]" list, so every number inside it is taken.
 */
public class SendInviteActivity extends QzBaseActivity {

	TextView inputperson;
	EditText inputbody;
	Button sendBtn;
	List<String> nameList;
	List<String> numberList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_invite_layout);

		nameList = splitList(getIntent().getStringExtra("names"));
		numberList = splitList(getIntent().getStringExtra("numbers"));
		initView();
	}

	/**
	 * "a,[b, c],," gives [a, b, c]: brackets removed, items trimmed, empty ones dropped.
	 */
	private static List<String> splitList(String joined) {
		List<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(joined)) {
			return list;
		}
		for (String item : joined.replace("[", "").replace("]", "").split(",")) {
			item = item.trim();
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	private void initView() {
		inputperson = (TextView) findViewById(R.id.inputperson);
		inputperson.setText(TextUtils.join(", ", nameList));
		inputbody = (EditText) findViewById(R.id.inputbody);
		inputbody.setText(getResources().getString(R.string.invite_msg));
		sendBtn = (Button) findViewById(R.id.send_button);
		sendBtn.setText(getResources().getString(R.string.send_invite_sms));
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendInvite();
			}
		});
	}

	/**
	 * Hands one SMS per number to the system; the screen closes once they are queued.
	 */
	private void sendInvite() {
		String body = inputbody.getText().toString();
		if (numberList.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.inviter_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		SmsManager smsManager = SmsManager.getDefault();
		for (String number : numberList) {
			smsManager.sendTextMessage(number, null, body, null, null);
		}
		Toast.makeText(this, getResources().getString(R.string.invite_success_msg), Toast.LENGTH_SHORT).show();
		finish();
	}
}
