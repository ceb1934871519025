/*
 * Composes one text message and sends a copy to each recipient chosen in CheckFriendActivity. The
 * chosen names fill the recipient field, and the matching ids are kept in qzIds as a
 * semicolon-separated string. Typing a body enables the send button. Sending builds one
 * TalkMessage per non-empty id, hands all of them to MessageMgr, and then either opens the
 * conversation for a single recipient or closes this screen.
 */
package com.bellavia.weibocall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.manager.MessageMgr;
import com.bellavia.util.UUIDGenerator;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TalkNewMessageActivity extends QzBaseActivity implements View.OnClickListener {

    EditText talkmessageForFriend;
    Button talkmessageAddFriend;
    EditText talkmessageForbody;
    Button talkmessageSend;
    MessageMgr messageMgr;
    UCPhoneApp application;
    String name = "";
    /**
     * Semicolon-separated recipient ids returned by CheckFriendActivity; it stays empty until a
     * result arrives.
     */
    String qzIds = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talkmns_new_message_layout);
        application = (UCPhoneApp)this.getApplication();
        messageMgr = ((UCPhoneApp)this.getApplication()).getMessageMgr();
        initView();
    }

    public void initView() {
        talkmessageForFriend = (EditText) findViewById(R.id.talkmessage_forfriend);
        talkmessageAddFriend = (Button) findViewById(R.id.talkmessage_addfriend);
        talkmessageAddFriend.setOnClickListener(this);
        talkmessageForbody = (EditText) findViewById(R.id.talkmessage_forbody);
        // Enables the send button and gives it its active look only while the body is non-empty.
        // Clearing the text disables it again.
        talkmessageForbody.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                String body = s.toString();
                if (TextUtils.isEmpty(body)) {
                    talkmessageSend.setEnabled(false);
                    talkmessageSend.setBackgroundDrawable(getResources().getDrawable(R.drawable.mns_btn_send_disabled));
                    talkmessageSend.setTextColor(getResources().getColor(R.color.text_gray));
                } else {
                    talkmessageSend.setEnabled(true);
                    talkmessageSend.setOnClickListener(TalkNewMessageActivity.this);
                    talkmessageSend.setBackgroundDrawable(getResources().getDrawable(R.drawable.mns_btn_send));
                    talkmessageSend.setTextColor(getResources().getColor(R.drawable.text_click_color_back_white));
                }
            }
        });
        // The send button is looked up after the watcher is attached. This is fine because the
        // watcher only runs on later text changes, by which time the field is set.
        talkmessageSend = (Button) findViewById(R.id.talkmessage_send);
        talkmessageSend.setEnabled(false);
        talkmessageSend.setTextColor(getResources().getColor(R.color.text_gray));
        talkmessageSend.setBackgroundDrawable(getResources().getDrawable(R.drawable.mns_btn_send_disabled));
        talkmessageSend.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.talkmessage_addfriend) {
            Intent intent = new Intent(this, CheckFriendActivity.class);
            // Request code 10 is not checked in onActivityResult, which looks only at the result
            // code.
            startActivityForResult(intent, 10);
        } else if (v.getId() == R.id.talkmessage_send) {
            if (!TextUtils.isEmpty(talkmessageForbody.getText().toString()) &&
                    !TextUtils.isEmpty(talkmessageAddFriend.getText().toString()) ) {
                List<TalkMessage> messList = new ArrayList<TalkMessage>();
                // split drops trailing empty strings, so "a;b;" gives ["a","b"]. An inner empty
                // piece, as in "a;;b", is skipped by the isEmpty check below.
                String[] qzId = qzIds.split(";");
                for (int i = 0; i < qzId.length; i++) {
                    if(!TextUtils.isEmpty(qzId[i])){
                        TalkMessage message = new TalkMessage();
                        message.setUid(UUIDGenerator.getUUID());
                        message.setSessionUid(qzId[i]);
                        message.setContent(talkmessageForbody.getText().toString());
                        message.setIsRead(true);
                        // The timestamp has minute precision, and a new formatter is built for
                        // each message.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        message.setTime(sdf.format(new Date()));
                        // Each copy is marked as read and as sent, since it originates here.
                        message.setType("2");
                        message.setMsgDirect(TalkMessage.MESSAGE_SEND);
                        messList.add(message);
                    }
                }
                
                messageMgr.addTalkMessage(messList);

                // With exactly one message the conversation opens, named by the recipient field
                // with its semicolons stripped, so "Ann;" becomes "Ann". With more than one the
                // screen just closes. With none, because qzIds held no ids, the screen stays open.
                if(messList.size() == 1){
                    Intent showMsgIntent = new Intent(this, TalkMessageActivity.class);
                    showMsgIntent.putExtra("sessionUid", messList.get(0).getSessionUid());
                    showMsgIntent.putExtra("name", talkmessageForFriend.getText().toString().replace(";", ""));
                    startActivity(showMsgIntent);
                    this.finish();
                }else if(messList.size() > 1){
                    this.finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates the recipients; it replaces qzIds with the "qzIdS" extra and the
        // field text with "addfriendname". Any other result leaves both unchanged.
        switch (resultCode) {
            case RESULT_OK:
                Bundle b = data.getExtras();
                String addfriendname = b.getString("addfriendname");
                qzIds = b.getString("qzIdS");
                talkmessageForFriend.setText(addfriendname);
                break;
        }

    }
}
