package com.bellavia.weibocall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.listener.MessageMgrListener;
import com.bellavia.uc.manager.MessageMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.SystemMsgAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the system messages of one session (extra "sessionUid"); a long press deletes one.
 */
public class SystemMsgActivity extends QzBaseListActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	ListView listView;
	Button btnBack;
	SystemMsgAdapter systemMsgAdapter;
	MessageMgr messageMgr;
	private List<TalkMessage> talkMessages = new ArrayList<TalkMessage>();
	String sessionUid = "";
	Listener listener;

	private static final int ITEM_LONG_CLICK_DELETE_INDEX = 0;
	private static final int MSG_DATE_CHANGE_WHAT = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DATE_CHANGE_WHAT:
				talkMessages.clear();
				talkMessages.addAll(messageMgr.getMsgListBysessionUid(sessionUid));
				systemMsgAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_msg_main_layout);
		sessionUid = getIntent().getStringExtra("sessionUid");
		messageMgr = ((UCPhoneApp) getApplication()).getMessageMgr();
		listener = new Listener();
		messageMgr.setSystemMsgListenerListenr(listener, sessionUid);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		listView = (ListView) findViewById(android.R.id.list);
		talkMessages.addAll(messageMgr.getMsgListBysessionUid(sessionUid));
		systemMsgAdapter = new SystemMsgAdapter(this, talkMessages);
		listView.setAdapter(systemMsgAdapter);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		final TalkMessage talkMessage = (TalkMessage) systemMsgAdapter.getItem(position);
		new AlertDialog.Builder(this).setItems(R.array.sysmns_opt_items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// 删除该条系统消息
						case ITEM_LONG_CLICK_DELETE_INDEX:
							talkMessages.remove(talkMessage);
							systemMsgAdapter.notifyDataSetChanged();
							List<TalkMessage> removeList = new ArrayList<TalkMessage>();
							removeList.add(talkMessage);
							messageMgr.removeTalkMessages(removeList);
							break;
						}
					}
				}).setTitle(getResources().getString(R.string.operation)).show();
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			toFinishActivity();
		}
	}

	/**
	 * Trims the session back to its first page and drops the listener before finishing.
	 */
	private void toFinishActivity() {
		messageMgr.resetTalkMessageList(sessionUid);
		messageMgr.setSystemMsgListenerListenr(null, "");
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toFinishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	class Listener implements MessageMgrListener {

		@Override
		public void returnChangeMessageData() {
			handler.sendEmptyMessage(MSG_DATE_CHANGE_WHAT);
		}
	}
}
