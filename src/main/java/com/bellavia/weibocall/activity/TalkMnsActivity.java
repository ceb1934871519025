/*
 * Shows the user's talk sessions and lets them open, delete or clear them. The list comes from
 * MessageMgr: onCreate either asks it to load sessions behind a progress dialog or copies them at
 * once, and the registered Listener reloads them through changeData whenever MessageMgr reports a
 * change. talkSessionList is shared with TalkSessionAdapter, and all view updates are routed
 * through mHandler, including row deletions the adapter posts with a position. inEditMode switches
 * between normal mode, where taps open a session and the create button composes a message, and
 * edit mode, where taps are detached and the create button clears everything after confirmation.
 */
package com.bellavia.weibocall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.uc.entity.TalkSession;
import com.bellavia.uc.listener.MessageMgrListener;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.uc.manager.MessageMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.TalkSessionAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyAlertDialog;
import com.bellavia.weibocall.widgets.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class TalkMnsActivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener, View.OnClickListener{

    UCPhoneApp application;
    ListView listView;		
    MyProgressDialog myDialog;
    TalkSessionAdapter sessionAdapter;
    /**
     * The adapter is built with this same list object, so changeData refills it in place with
     * clear and addAll instead of assigning a new list.
     */
    List<TalkSession> talkSessionList = new ArrayList<TalkSession>();
    /**
     * Created on demand by a delete message and set back to null once its contents are handed to
     * messageMgr.
     */
    List<TalkSession> removeList = null;
    MessageMgr messageMgr;
    FriendMgr friendMgr;
    Button talkmnsBtnClear;
    Button talkmnsBtnCreate;
    TextView mns_no_text;
    LinearLayout mns_main_layout;
    /**
     * While true, the list has no item-click listener and the create button reads as a clear-all
     * action; onClick, onPause and the handler's clear and empty-list paths are the places that
     * reset it.
     */
    boolean inEditMode = false;
    public static final int MSG_WHAT_MNS_ALERT_CLEAR = 0;
    public static final int MSG_WHAT_MNS_DEL = 1;
    public static final int MSG_WHAT_MNS_GETDATA = 2;
    public static final int MSG_WHAT_MNS_GETDATA_END = 3;
    public static final int MSG_WHAT_MNS_TO_SHOW_HOMEMENU = 4;
    MyAlertDialog myAlertDialog;
    Listener listener;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so views are only touched there whichever thread posts the message.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
            case MSG_WHAT_MNS_ALERT_CLEAR:
                // Drops every stored session, then leaves edit mode the same way the second branch
                // of onClick does.
                messageMgr.clearAllDbSession();
                talkmnsBtnClear.setText(getResources().getString(
                        R.string.edittext));
                sessionAdapter.setGoDel(false);
                inEditMode = false;
                listView.setOnItemClickListener(TalkMnsActivity.this);
                talkmnsBtnCreate.setText(getResources().getString(
                        R.string.mns_goto_create));
                break;
            case MSG_WHAT_MNS_DEL:
                // Guards against a delete message arriving after the list has already been
                // emptied.
                if (talkSessionList.size() > 0) {
                    // The row index comes from the adapter, which posts this message with a
                    // "position" extra. With three sessions and position 1, the middle one moves
                    // to removeList, two remain, and the view stays as it is.
                    int position = msg.getData().getInt("position");
                    if(removeList == null){
                        removeList = new ArrayList<TalkSession>();
                    }
                    removeList.add(talkSessionList.get(position));
                    talkSessionList.remove(position);
                    // -1 clears the adapter's marked row so no other row keeps showing a delete
                    // control.
                    sessionAdapter.setForDelPosition(-1);
                    sessionAdapter.notifyDataSetChanged();
                    // Removing the last session ends edit mode and swaps the list for the
                    // empty-state background and text.
                    if (talkSessionList.size() == 0) {
                        talkmnsBtnClear.setText(getResources().getString(
                                R.string.edittext));
                        sessionAdapter.setGoDel(false);
                        sessionAdapter.notifyDataSetChanged();
                        inEditMode = false;
                        listView.setOnItemClickListener(TalkMnsActivity.this);
                        talkmnsBtnCreate.setText(getResources().getString(
                                R.string.mns_goto_create));
                        mns_main_layout
                                .setBackgroundResource(R.drawable.mns_no_bg);
                        listView.setVisibility(View.GONE);
                        talkmnsBtnClear.setVisibility(View.GONE);
                        mns_no_text.setVisibility(View.VISIBLE);
                    }
                    // Each delete sends a one-element list to messageMgr and then discards
                    // removeList, so the next delete starts a fresh list.
                    if(removeList != null && removeList.size() > 0){
                        messageMgr.removeTalkSessions(removeList);
                        removeList.clear();
                        removeList = null;
                    }
                }
                break;
            case MSG_WHAT_MNS_GETDATA:
                myDialog.show();
                break;
            case MSG_WHAT_MNS_GETDATA_END:
                // changeData can post this message without the progress dialog ever having been
                // shown, so it is only closed when it is actually showing.
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.cancel();
                    myDialog.dismiss();
                }
                // An empty list shows the empty-state background and text and hides the edit
                // button; a non-empty list restores the white background and the list.
                if (talkSessionList.size() == 0) {
                    mns_main_layout.setBackgroundResource(R.drawable.mns_no_bg);
                    listView.setVisibility(View.GONE);
                    talkmnsBtnClear.setVisibility(View.GONE);
                    mns_no_text.setVisibility(View.VISIBLE);
                } else {
                    mns_main_layout.setBackgroundColor(Color.WHITE);
                    listView.setVisibility(View.VISIBLE);
                    mns_no_text.setVisibility(View.GONE);
                    talkmnsBtnClear.setVisibility(View.VISIBLE);
                }

                sessionAdapter.notifyDataSetChanged();
                break;
            case MSG_WHAT_MNS_TO_SHOW_HOMEMENU:
                // Only when the unread count is positive is it reset to zero and the unread
                // notification refreshed.
                if(application.getAccountMgr().getQzNoReadMnsNumber() > 0){
                    application.getAccountMgr().setQzNoReadMnsNumber(0);
                    application.getNotificationMgr().showNoReadMnsNotification();
                }
                break;
            }
        }
    };
    
    /**
     * Replaces the contents of the shared list with MessageMgr's current sessions, then posts to
     * mHandler so the visibility and adapter refresh happen on the main thread.
     */
    public void changeData(){
    	talkSessionList.clear();
    	talkSessionList.addAll(messageMgr.getSessionList());
        mHandler.sendEmptyMessage(MSG_WHAT_MNS_GETDATA_END);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talkmns_main_layout);
        // The message is queued rather than run now, so it is handled after onCreate returns, by
        // which time application has been assigned below.
        mHandler.sendEmptyMessage(
                MSG_WHAT_MNS_TO_SHOW_HOMEMENU);
        application = (UCPhoneApp) this.getApplication();
        messageMgr = application.getMessageMgr();
        friendMgr = application.getFriendMgr();
        myDialog = new MyProgressDialog(this, R.style.progressStyle,
                this.getResources().getString(R.string.progress_text));
        listener = new Listener();
        // Registers Listener so that MessageMgr's returnChangeMessageData callback reloads the
        // list through changeData.
        messageMgr.setResultListener(listener);
        talkmnsBtnClear = (Button) findViewById(R.id.talkmns_btn_clear);
        talkmnsBtnClear.setOnClickListener(this);
        talkmnsBtnCreate = (Button) findViewById(R.id.talkmns_btn_create);
        talkmnsBtnCreate.setOnClickListener(this);
        
        mns_main_layout = (LinearLayout) findViewById(R.id.mns_main_layout);
        mns_no_text = (TextView) findViewById(R.id.talkmns_no_list_text);

        listView = (ListView) findViewById(R.id.talkmns_list);

        // Both gradient stops are the same gray, so the divider is a solid one-pixel line.
        listView.setDivider(
                new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                        new int[]{0xffc3c3c3,0xffc3c3c3}));
        listView.setDividerHeight(1);
        
        sessionAdapter = new TalkSessionAdapter(this, talkSessionList);
        sessionAdapter.setHandler(mHandler);
        listView.setAdapter(sessionAdapter);
        listView.setOnItemClickListener(this);

        // If MessageMgr has not loaded messages yet, the progress dialog is shown and loading is
        // requested; otherwise the sessions are copied right away.
        if(!messageMgr.isIfinitMsg()){
            mHandler.sendEmptyMessage(MSG_WHAT_MNS_GETDATA);
            messageMgr.initTalkSessionData();
        }else{
            changeData();
        }
    }

    protected void onResume() {
        // The 200 ms delay defers the unread-count reset until after the activity has resumed.
        mHandler.
                sendEmptyMessageDelayed(MSG_WHAT_MNS_TO_SHOW_HOMEMENU,
                       200);
        super.onResume();
    }

	/**
	 * The clear button toggles edit mode. The create button either asks for confirmation to clear
	 * all sessions, where confirming posts MSG_WHAT_MNS_ALERT_CLEAR to mHandler, or opens
	 * FriendSendMnsActivity.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.talkmns_btn_clear){
			if (!inEditMode) {
        		talkmnsBtnClear.setText(getResources().getString(R.string.edittext_ok));
                sessionAdapter.setGoDel(true);
                sessionAdapter.notifyDataSetChanged();
                inEditMode = true;
                // Taps are detached so that touching a row in edit mode does not open the session.
                listView.setOnItemClickListener(null);
                talkmnsBtnCreate.setText(getResources().getString(R.string.calllog_clear_text));
            } else {
            	// Leaving edit mode also clears any row marked for deletion.
            	sessionAdapter.setForDelPosition(-1);
                talkmnsBtnClear.setText(getResources().getString(
                        R.string.edittext));
                sessionAdapter.setGoDel(false);
                sessionAdapter.notifyDataSetChanged();
                inEditMode = false;
                listView.setOnItemClickListener(this);
                talkmnsBtnCreate.setText(getResources().getString(R.string.mns_goto_create));
            }
        }else if(v.getId() == R.id.talkmns_btn_create){
        	if(inEditMode){
        		myAlertDialog = new MyAlertDialog(this, getResources().getString(
                        R.string.clear_mns_ok), getResources().getString(
                        R.string.clear_mns_cancl), mHandler, MSG_WHAT_MNS_ALERT_CLEAR);
        		myAlertDialog.show();
        	}else{
        		Intent intent = new Intent(this, FriendSendMnsActivity.class);
        		startActivity(intent);
        	}
        }
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

	/**
	 * Routes on the session's type string. "1" opens ApplyFriendActivity, "0" opens
	 * SystemMsgActivity, and any other value opens TalkMessageActivity with the label name.
	 * getType must not return null, because equals is called on it.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
				TalkSession talkSession = (TalkSession)sessionAdapter.getItem(position);
                String type = talkSession.getType();
            	if(type.equals("1")){
            		Intent intent = new Intent(this, ApplyFriendActivity.class);
            		intent.putExtra("sessionUid", talkSession.getUid());
            		startActivity(intent);
            	}else if(type.equals("0")){
            		Intent intent = new Intent(this, SystemMsgActivity.class);
                    intent.putExtra("sessionUid", talkSession.getUid());
                    startActivity(intent);
            	}else{
            		Intent intent = new Intent(this, TalkMessageActivity.class);
                    intent.putExtra("name", talkSession.getLabelName());
                    intent.putExtra("sessionUid", talkSession.getUid());
                    startActivity(intent);
            	}
            // Opening any session also resets a positive unread count and refreshes the
            // notification, as MSG_WHAT_MNS_TO_SHOW_HOMEMENU does.
            if(application.getAccountMgr().getQzNoReadMnsNumber() > 0){
                application.getAccountMgr().setQzNoReadMnsNumber(0);
                application.getNotificationMgr().showNoReadMnsNotification();
            }
	}
	
	/**
	 * Edit mode is dropped whenever the activity pauses, so it always comes back in normal mode.
	 */
	protected void onPause() {
        if (inEditMode) {
            talkmnsBtnClear.setText(getResources().getString(
                    R.string.edittext));
            sessionAdapter.setGoDel(false);
            sessionAdapter.setForDelPosition(-1);
            sessionAdapter.notifyDataSetChanged();
            inEditMode = false;
            listView.setOnItemClickListener(this);
            talkmnsBtnCreate.setText(getResources().getString(R.string.mns_goto_create));
        }
        super.onPause();
    }
	
	// Before Android 4.0 the keyguard window type lets the home key reach onKeyDown; later
	// versions refuse a type change once the window is added.
    public void onAttachedToWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_KEYGUARD);
        }
        super.onAttachedToWindow();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back and home are both consumed and send the user to the home screen instead of
        // finishing this activity.
        if ((KeyEvent.KEYCODE_BACK == keyCode) || (KeyEvent.KEYCODE_HOME == keyCode)) {
            // Before leaving, the call manager's soft-phone status is set to false.
            application.getCallMgr().changeSoftPhoneStatus(false);
            Intent i = new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory("android.intent.category.HOME");
            startActivity(i);
            System.gc();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    /**
     * Connects MessageMgr's change callback to changeData.
     */
    class Listener implements MessageMgrListener{

		public void returnChangeMessageData() {
			changeData();
		}
    	
    }

}
