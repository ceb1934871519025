/*
 * Shows one conversation in a pull-to-refresh list and lets the user send, copy, open links,
 * delete or call. Messages come from MessageMgr: onCreate loads the session's messages, and later
 * the manager calls back through Listener into changeData, which rebuilds the shared list and
 * posts handler messages to redraw and restore the scroll position. Edit mode swaps the long-press
 * and refresh listeners for item clicks that tick rows, and the confirm dialog posts
 * MSG_WHAT_MNS_DEL back to mHandler to apply the delete. The listener is registered in onCreate
 * and onResume and cleared in onPause and when the screen finishes.
 */
package com.bellavia.weibocall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellavia.uc.constant.WeiBoCallConstants;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.listener.MessageMgrListener;
import com.bellavia.uc.manager.MessageMgr;
import com.bellavia.ucphone.widgets.PullToRefreshListView;
import com.bellavia.util.DateTimeUtil;
import com.bellavia.util.LinkifyUtil;
import com.bellavia.util.UUIDGenerator;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.TalkMessageAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.SystemAlertDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TalkMessageActivity extends QzBaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener, PullToRefreshListView.OnRefreshListener {

	/**
	 * The one list the adapter, changeData and the delete branch of mHandler all work on; it is
	 * mutated in place and handed back to the adapter with resetList.
	 */
	List<TalkMessage> talkMessageList = new ArrayList<TalkMessage>();

	TalkMessageAdapter messageAdapter;
	PullToRefreshListView talkmessageListview;
	TextView talkmessageLoginTitle;
	Button talkmessageBackBtn;
	Button talkmessageBtnEdit,talkmessageCall;
	Button delBtnFalse, delBtnTrue, talkmessageSend;
	EditText talkmessageForbody;
	RelativeLayout talkmessageEditLayout;
	LinearLayout talkmessageCheckdelLayout, talkmessageCheckdelTopLayout;
	/**
	 * Grows by one on each pull to refresh and is never lowered, so pageCount * 10 is the number
	 * of messages currently requested.
	 */
	private int pageCount = 1; // 分页标记
	/**
	 * Filled from the "sessionUid" intent extra in createMessage; it keys every manager call and
	 * the listener registration.
	 */
	String sessionUid = "";
	/**
	 * Given to SystemAlertDialog together with mHandler, and the handler's delete branch runs when
	 * this code comes back.
	 */
	public static final int MSG_WHAT_MNS_DEL = 0;
	private static final int MSG_DATE_CHANGE_WHAT = 1;
	private static final int MSG_DATE_SECTION_WHAT = 2;
	private static final int MSG_DATE_SECTION_EDIT_WHAT = 3;
	private static final int ITEM_LONG_CLICK_COPY_INDEX = 0;
	/**
	 * Set in onRefresh and cleared by MSG_DATE_SECTION_WHAT, so the scroll position is restored
	 * only after a pull, not after every data change.
	 */
	private boolean onRefresh = false;
	UCPhoneApp application;
	/**
	 * Created on the first delete press and filled before the confirm dialog is shown, so it holds
	 * the ticked messages until the dialog answers.
	 */
	List<TalkMessage> removeList = null;

	/**
	 * Replaces the shown list with the manager's full list for this session, sorted by TalkMessage
	 * ordering. The manager keeps the newest first, so it is reversed before the (stable) sort and
	 * messages of the same second stay in the order they were sent or received.
	 */
	public void changeData() {
		talkMessageList.clear();
		talkMessageList.addAll(messageMgr.getMsgListBysessionUid(sessionUid));
		Collections.reverse(talkMessageList);
		Collections.sort(talkMessageList);
		messageAdapter.resetList(talkMessageList);
		// Each page holds 10 messages. Fewer than pageCount * 10 loaded means no older history is
		// left, so pulling to refresh is switched off. For example, 19 messages at pageCount 2
		// gives no history.
		if (talkMessageList.size() < pageCount * 10) {
			talkmessageListview.setHasHistoryData(false);
		} else {
			talkmessageListview.setHasHistoryData(true);
		}
		mHandler.sendEmptyMessage(MSG_DATE_CHANGE_WHAT);
		mHandler.sendEmptyMessageDelayed(MSG_DATE_SECTION_WHAT, 100);
	}

	/**
	 * Callback the manager is given for this session; each call rebuilds the screen through
	 * changeData.
	 */
	class Listener implements MessageMgrListener {

		@Override
		public void returnChangeMessageData() {
			changeData();
		}
	}

	MessageMgr messageMgr;
	Listener listener;

	/**
	 * Created without a Looper argument during field set-up, so it runs on the thread that builds
	 * the activity, the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_MNS_DEL:
				// The shown list is trimmed first, then the manager is told; removeList is cleared
				// afterwards so the next delete press starts empty.
				talkMessageList.removeAll(removeList);
				messageAdapter.notifyDataSetChanged();
				messageAdapter.resetList(talkMessageList);
				if (null != removeList && removeList.size() > 0) {
					messageMgr.removeTalkMessages(removeList);
					removeList.clear();
				}
				// When nothing is left, edit mode is entered and then left at once by the next
				// call, so either way the screen ends in normal mode with ticks cleared.
				if (talkMessageList.size() == 0) {
					setEditBtnTo();
				}
				setEditBtnToOk();
				break;
			case MSG_DATE_CHANGE_WHAT:
				messageAdapter.notifyDataSetChanged();
				break;
			case MSG_DATE_SECTION_WHAT:
				// Restores the scroll position after older messages load. limitSize is the count
				// shown before this page, and list rows sit one ahead of adapter indexes. With 25
				// messages at pageCount 3, the selection is 25 - 20 + 1 = 6.
				int listSize = talkMessageList.size();
				int limitSize = (pageCount - 1) * 10;
				if (onRefresh) {
					onRefresh = false;
					talkmessageListview.resetHeaderPadding();
					talkmessageListview.setSelection(listSize - limitSize + 1);
				}
				break;
			case MSG_DATE_SECTION_EDIT_WHAT:
				// Puts back the first visible row saved when edit mode was switched; this is
				// posted 100 ms after the switch.
				talkmessageListview.setSelection(firstVisibleItem);
				break;
			}
		}
	};
	boolean inEditMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before createMessage, which writes to the title and call button;
		// createMessage sets sessionUid before the listener is registered with it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkmns_message_layout);
		application = (UCPhoneApp) this.getApplication();
		listener = new Listener();
		messageMgr = ((UCPhoneApp) getApplication()).getMessageMgr();
		initView();
		createMessage();
		messageMgr.setRefshMsgListener(listener, sessionUid);
		messageAdapter = new TalkMessageAdapter(this, talkMessageList);
		messageAdapter.resetList(talkMessageList);
		talkmessageListview.setAdapter(messageAdapter);
		talkmessageListview.setOnItemLongClickListener(this);
		talkmessageListview.setOnRefreshListener(this);
		// Opening the chat zeroes the unread count before the notification is redrawn, which also
		// means onResume right after creation does not call changeData.
		application.getAccountMgr().setQzNoReadMnsNumber(0);
		application.getNotificationMgr().showNoReadMnsNotification();
	}

	/**
	 * Same load, reverse and sort as changeData, but done before the adapter exists, so no adapter
	 * reset is needed. The history check runs on the size before sorting, against pageCount * 10,
	 * which is 10 here.
	 */
	private void createMessage() {
		sessionUid = getIntent().getStringExtra("sessionUid");
		talkmessageLoginTitle.setText(getIntent().getStringExtra("name"));
		talkMessageList.addAll(messageMgr.getMsgListBysessionUid(sessionUid));
		if (talkMessageList.size() < pageCount * 10) {
			talkmessageListview.setHasHistoryData(false);
		} else {
			talkmessageListview.setHasHistoryData(true);
		}
		Collections.reverse(talkMessageList);
		Collections.sort(talkMessageList);
		
		Friend friend=((UCPhoneApp)this.getApplication()).getFriendMgr().getFriendByQzId(sessionUid);
		if(friend==null){
			// INVISIBLE rather than GONE keeps the button's space in the layout when the session
			// is not a known friend.
			talkmessageCall.setVisibility(View.INVISIBLE);
		}
	}

	private void initView() {
		talkmessageEditLayout = (RelativeLayout) findViewById(R.id.talkmessage_editLayout);
		talkmessageCheckdelLayout = (LinearLayout) findViewById(R.id.talkmessage_checkdel_Layout);
		talkmessageCheckdelTopLayout = (LinearLayout) findViewById(R.id.talkmessage_checkdel_topLayout);
		talkmessageListview = (PullToRefreshListView) findViewById(R.id.talkmessage_list);
		talkmessageForbody = (EditText) findViewById(R.id.talkmessage_forbody);
		talkmessageLoginTitle = (TextView) findViewById(R.id.talkmessage_loginTitle);
		talkmessageBackBtn = (Button) findViewById(R.id.talkmessage_back_btn);
		talkmessageBtnEdit = (Button) findViewById(R.id.talkmessage_btn_edit);
		delBtnFalse = (Button) findViewById(R.id.del_btn_false);
		delBtnTrue = (Button) findViewById(R.id.del_btn_true);
		talkmessageSend = (Button) findViewById(R.id.talkmessage_send);
		talkmessageCall= (Button)findViewById(R.id.talkmessage_call);
		// The send button starts disabled and gets its click listener only once the text watcher
		// sees text.
		talkmessageSend.setEnabled(false);
		talkmessageSend.setTextColor(getResources().getColor(R.color.text_gray));
		talkmessageSend.setBackgroundDrawable(getResources().getDrawable(R.drawable.mns_btn_send_disabled));
		talkmessageBackBtn.setOnClickListener(this);
		talkmessageCall.setOnClickListener(this);
		talkmessageBtnEdit.setOnClickListener(this);
		delBtnTrue.setOnClickListener(this);
		delBtnFalse.setOnClickListener(this);
		talkmessageCheckdelTopLayout.setOnClickListener(this);
		talkmessageForbody.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each character whose UTF-8 form is 3 bytes counts 2 and any other counts 1. When
				// the running total passes SMS_CONTENT_TOTAL_MAX_SIZE the text is cut before that
				// character and the cursor moved to the end. With a limit of 4, "ab" plus two
				// 3-byte characters weighs 1 + 1 + 2 + 2 = 6, so the text is cut to "ab" plus one
				// of them. Setting the text fires this watcher again with the shorter text, which
				// then fits.
				String body = s.toString();
				if (!TextUtils.isEmpty(body)) {
					int size = 0;
					for (int i = 0; i < body.length(); i++) {
						String character = body.substring(i, i + 1);
						int len = 0;
						try {
							// If the charset lookup throws, len stays 0 and the character counts
							// as 1.
							len = character.getBytes("utf8").length;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (len == 3) {
							size += 2;
						} else {
							size += 1;
						}
						if (size <= WeiBoCallConstants.SMS_CONTENT_TOTAL_MAX_SIZE) {
						} else {
							body = body.substring(0, i);
							talkmessageForbody.setText(body);
							Selection.setSelection(
									talkmessageForbody.getText(),
									talkmessageForbody.getText().length());
							break;
						}
					}
					talkmessageSend.setEnabled(true);
					talkmessageSend.setOnClickListener(TalkMessageActivity.this);
					talkmessageSend.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.mns_btn_send));
					talkmessageSend.setTextColor(getResources().getColor(
							R.drawable.text_click_color_back_white));
				} else {
					talkmessageSend.setEnabled(false);
					talkmessageSend
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.mns_btn_send_disabled));
					talkmessageSend.setTextColor(getResources().getColor(
							R.color.text_gray));
				}
			}
		});
	}

	/**
	 * Dispatches on the clicked view's id; talkmessage_send only reaches here once text has been
	 * typed.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.del_btn_false) {
			// Cancel clears every tick and leaves edit mode.
			messageAdapter.setCheckAll(false);
			setEditBtnToOk();
		} else if (v.getId() == R.id.del_btn_true) {
			// The list is reused across deletes and refilled from the current ticks on each press,
			// since a cancelled dialog leaves it full. No dialog appears when nothing is checked.
			if (removeList == null) {
				removeList = new ArrayList<TalkMessage>();
			}
			removeList.clear();
			for (Map.Entry<TalkMessage, Boolean> entityMap : messageAdapter
					.getCheckIfMap().entrySet()) {
				if (entityMap.getValue()) {
					removeList.add(entityMap.getKey());
				}
			}
			if (removeList.size() > 0) {
				new SystemAlertDialog(this, mHandler, MSG_WHAT_MNS_DEL, "",
						getResources().getString(R.string.to_del_mns),
						getResources().getString(R.string.cancel), getResources().getString(R.string.ok)).show();
			}
		} else if (v.getId() == R.id.talkmessage_back_btn) {
			toFinishActivity();
		} else if (v.getId() == R.id.talkmessage_send) {
			String body = talkmessageForbody.getText().toString();
			// Splits the text into messages. eachSize weighs the current chunk and totalSize the
			// whole text, using the same 2-or-1 weights as the watcher. If each max were 3 and the
			// text "abcde", at i = 3 eachSize reaches 4, so "abc" is sent and the chunk restarts
			// at "d" with weight 1; at the last index "de" is sent.
			int totalSize = 0;
			int eachSize = 0;
			int lastSubFromIndex = 0;

			for (int i = 0; i < body.length(); i++) {
				String character = body.substring(i, i + 1);
				int len = 0;
				try {
					len = character.getBytes("utf8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (len == 3) {
					totalSize += 2;
					eachSize += 2;
				} else {
					totalSize += 1;
					eachSize += 1;
				}
				// Past the total limit, everything from the current chunk start to the end is sent
				// as one message and the loop stops.
				if (totalSize > WeiBoCallConstants.SMS_CONTENT_TOTAL_MAX_SIZE) {
					String content = body.substring(lastSubFromIndex,
							body.length());
					sendNewMsg(content);
					break;
				} else if (eachSize > WeiBoCallConstants.SMS_CONTENT_EACH_MAX_SIZE) {
					String content = body.substring(lastSubFromIndex,
							i);
					sendNewMsg(content);
					// The new chunk begins with the character that overflowed, so its weight is
					// carried over rather than starting from zero.
					eachSize = len == 3 ? 2 : 1;
					lastSubFromIndex = i;
				}
				// Checked after a split, so an overflow on the final character sends the earlier
				// chunk and then that character alone. The local body is unaffected by sendNewMsg
				// clearing the input box.
				if (i == body.length()-1) {
					String content = body.substring(lastSubFromIndex,
							body.length());
					sendNewMsg(content);
				}
			}
		} else if (v.getId() == R.id.talkmessage_call) {
			((UCPhoneApp) getApplication()).getCallMgr().makeCallByCallerQzId(sessionUid, this);
		} else if (v.getId() == R.id.talkmessage_btn_edit) {
			if (!inEditMode) {
				setEditBtnTo();
			} else {
				setEditBtnToOk();
			}
		}
	}

	/**
	 * Saved on every mode switch and restored through MSG_DATE_SECTION_EDIT_WHAT.
	 */
	private int firstVisibleItem = 0;

	/**
	 * Enters edit mode: adapter shows tick boxes, long press and pull to refresh are switched off,
	 * row clicks tick rows, and the input bar gives way to the delete bars.
	 */
	private void setEditBtnTo() {
		firstVisibleItem = talkmessageListview.getFirstVisibleItem();
		talkmessageBtnEdit.setText(getResources().getString(
				R.string.edittext_ok));
		messageAdapter.setGoDel(true);
		messageAdapter.notifyDataSetChanged();
		inEditMode = true;
		talkmessageListview.setOnItemLongClickListener(null);
		talkmessageListview.setOnRefreshListener(null);
		talkmessageListview.setOnItemClickListener(this);
		talkmessageEditLayout.setVisibility(View.INVISIBLE);
		talkmessageCheckdelLayout.setVisibility(View.VISIBLE);
		talkmessageCheckdelTopLayout.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(MSG_DATE_SECTION_EDIT_WHAT, 100);
	}

	/**
	 * Leaves edit mode, undoing each step of setEditBtnTo and also clearing every tick.
	 */
	private void setEditBtnToOk() {
		firstVisibleItem = talkmessageListview.getFirstVisibleItem();
		talkmessageBtnEdit.setText(getResources()
				.getString(R.string.edittext));
		messageAdapter.setGoDel(false);
		messageAdapter.setCheckAll(false);
		messageAdapter.notifyDataSetChanged();
		inEditMode = false;
		talkmessageListview.setOnItemLongClickListener(this);
		talkmessageListview.setOnRefreshListener(this);
		talkmessageListview.setOnItemClickListener(null);
		talkmessageEditLayout.setVisibility(View.VISIBLE);
		talkmessageCheckdelLayout.setVisibility(View.GONE);
		talkmessageCheckdelTopLayout.setVisibility(View.GONE);
		mHandler.sendEmptyMessageDelayed(MSG_DATE_SECTION_EDIT_WHAT, 100);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Adapter index is the list position minus one, since the list's first row is not an
		// adapter item.
		TalkMessage talkMessage = (TalkMessage) messageAdapter
				.getItem(position-1);
		final String content = talkMessage.getContent();
		List<String> urllist = new ArrayList<String>();
		urllist.add(getResources().getString(R.string.msg_onlong_click_copy));
		// The copy entry is always first, so the menu has at least one item and the size check
		// below always passes.
		urllist.addAll(LinkifyUtil.backLinks(content, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES));
		if (urllist.size() > 0) {
			final String[] links = urllist.toArray(new String[urllist.size()]);
			new AlertDialog.Builder(this).setItems(links,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Index 0 is the copy entry; any other index is a link found in the
							// message and is opened with ACTION_VIEW.
							if (which == ITEM_LONG_CLICK_COPY_INDEX) {
								ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								clipBoard.setText(content);
							} else {
								Uri uri = Uri.parse(links[which]);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								intent.putExtra("com.android.browser.application_id",
										getPackageName());
								startActivity(intent);
							}
						}
					}).setTitle(getResources().getString(R.string.operation))
					.show();
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}

	/**
	 * Resets the manager's list for this session and drops the listener before finishing.
	 */
	private void toFinishActivity() {
		messageMgr.resetTalkMessageList(sessionUid);
		messageMgr.setRefshMsgListener(null, "");
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves edit mode; only outside edit mode does it close the screen. It is
		// consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inEditMode) {
				setEditBtnToOk();
			} else {
				toFinishActivity();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (inEditMode) {
			// Flips the row's tick box and records the new state for the adapter item at position
			// minus one.
			CheckBox cb = (CheckBox) view.findViewById(R.id.for_del_pic);
			boolean ischecked = cb.isChecked();
			cb.setChecked(!ischecked);
			TalkMessage entityObj = (TalkMessage) messageAdapter.getItem(position-1);
			messageAdapter.setCheckIfMap(entityObj, ischecked ? false : true);
			// The top bar hides as soon as any entry is ticked and shows when the map has entries
			// and none is ticked; with an empty map it is left as it was.
			for (Map.Entry<TalkMessage, Boolean> entityMap : messageAdapter
					.getCheckIfMap().entrySet()) {
				if (entityMap.getValue()) {
					talkmessageCheckdelTopLayout.setVisibility(View.GONE);
					return;
				} else {
					talkmessageCheckdelTopLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void sendNewMsg(String content) {
		// Empty chunks are dropped, so a split never sends a blank message.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		TalkMessage message = new TalkMessage();
		message.setUid(UUIDGenerator.getUUID());
		message.setSessionUid(sessionUid);
		message.setContent(content);
		message.setIsRead(true);
		message.setTime(DateTimeUtil.getCurrentTime());
		// Outgoing messages get a fresh UUID, type "2", the current time and are marked read; the
		// input box is cleared before the manager takes the message.
		message.setType("2");
		message.setMsgDirect(TalkMessage.MESSAGE_SEND);
		talkmessageForbody.setText("");
		messageMgr.addMsg(message);
	}

	public void onRefresh() {
		// Asks the manager for the first pageCount * 10 messages, passing the limit as a string.
		pageCount += 1;
		// The MSG_DATE_SECTION_WHAT message that changeData posts is what consumes this flag.
		onRefresh = true;
		messageMgr.getMsgListByLimit(sessionUid, String.valueOf(pageCount
				* 10));
	}
	@Override
	protected void onResume() {
		// Re-registers for updates and rebuilds the list only when unread messages came in while
		// the screen was away.
		messageMgr.setRefshMsgListener(listener, sessionUid);
		int noreadNum=application.getAccountMgr().getQzNoReadMnsNumber();
		if(noreadNum>0){
			changeData();
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Stops manager callbacks while the screen is in the background.
		messageMgr.setRefshMsgListener(null, "");
		super.onPause();
	}
}
