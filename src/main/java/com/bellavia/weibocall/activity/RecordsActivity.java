/*
 * Shows the call history screen with a dial pad that slides in and out. Digits typed on the pad
 * filter contacts by number prefix, and tapping a history row, a matching contact or the digit
 * field places a call. CalllogMgr and ContactMgr deliver data through listeners that refill the
 * two backing lists and post messages to mHandler, which does the list refreshes, progress dialog
 * handling and clearing of all records. onCreate must run initView and initListView before the
 * data loaders, because changeContactData and the posted messages touch those views and adapters.
 */
package com.bellavia.weibocall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellavia.softphone.utils.DialingFeedback;
import com.bellavia.uc.entity.Calllogs;
import com.bellavia.uc.entity.CalllogsByAnalysis;
import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.listener.CalllogMgrListener;
import com.bellavia.uc.listener.ContactMgrListener;
import com.bellavia.uc.manager.CalllogMgr;
import com.bellavia.uc.manager.ContactMgr;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.ucphone.widgets.Dialpad;
import com.bellavia.util.StringConvertUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.CallContactAdapter;
import com.bellavia.weibocall.adapter.CallLogByAnsAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyAlertDialog;
import com.bellavia.weibocall.widgets.MyProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @类描述: 动态界面
 */
public class RecordsActivity extends Activity implements OnItemClickListener,
        OnItemLongClickListener
        , Dialpad.OnDialKeyListener
        , OnClickListener , OnLongClickListener, OnTouchListener {

    /** 长按菜单项：详情，拨打，删除 */
    private static final int ITEM_LONG_CLICK_DETIAL_INDEX = 0;
    /**
     * onItemLongClick compares the dialog's which index against these, so they must follow the
     * order of items in R.array.record_by_ans_opt_items.
     */
    private static final int ITEM_LONG_CLICK_DAIL_INDEX = 1;
    private static final int ITEM_LONG_CLICK_DELETE_INDEX = 2;

    /**
     * 隐藏拨号键盘
     */
    private static final int MSG_WHAT_IPAD_CLOSE = 0;
    /**
     * 清除通话记录
     */
    private static final int MSG_WHAT_MNS_ALERT_CLEAR = 1;
    /**
     * 显示进度条
     */
    private static final int MSG_WHAT_MNS_SHOW_PROGRESS = 2;
    /**
     * 隐藏进度
     */
    private static final int MSG_WHAT_MNS_HIDEN_PROGRESS = 3;
    /**
     * 联系人数据改变
     */
    private static final int MSG_WHAT_CONTACT_CHANGE = 4;
    /**
     * 显示顶部layout
     */
    private static final int MSG_WHAT_TOPLAYOUT_SHOW = 5;

    /** 界面传递的交互类 */
	UCPhoneApp application;
    /**
     * qzAccountMgr is set in onCreate, calllogMgr in initCallogData and contactMgr in
     * initContactData, so each is null until its step has run.
     */
    QzAccountMgr qzAccountMgr;
    CalllogMgr calllogMgr;
    ContactMgr contactMgr;
    /** 数据库中读取 */
    List<ContactUser> contactUserList = new ArrayList<ContactUser>();
    /**
     * Backing lists of the two adapters; they are refilled in place with clear and addAll rather
     * than replaced, and the matching adapter is then notified.
     */
    List<CalllogsByAnalysis> calllogsByAnalysisList = new ArrayList<CalllogsByAnalysis>();
    /** 客户端为通话按分析历史记录 */
    CallLogByAnsAdapter byAnsAdapter;
    /** 联系人搜索结果适配器 */
    CallContactAdapter cantactAdapter;
    /** 没有记录  */
    TextView emptyText;
    /** 通话历史记录ListView */
    ListView CallloglistView;
    /** 通话联系人ListView */
    ListView CantactlistView;
    /** 清除通话记录确认框 */
    MyAlertDialog  myAlertDialog;
    /** 加载进度条 */
    MyProgressDialog  myProgressDialog;
    /** Top layout */
    RelativeLayout recordTopLayOut;
    RelativeLayout ipadTopLayout;
    /** 9-键键盘 */
    private Dialpad dialPad;
    private LinearLayout dialpadLayout;
    EditText digitsText;
    ImageButton button0;
    Button deleteButton;
    Button btnClear;

    /** 拨号音 */
    private DialingFeedback dialFeedback;
    
    /* Animation */
    private Animation mShowAction = null;
    private Animation mHiddenAction = null;
    
    /**
     * Registered with the managers in initCallogData and initContactData; their callbacks reload
     * the lists.
     */
    CalllogListener calllogListener;
    ContactListener contactListener;
    
    /* 手势 */
    private GestureDetector detector = new GestureDetector(new SimpleOnGestureListener() {
    	    	
    	@Override
    	public boolean onDown(MotionEvent e) {
    		// Fed only from onTouch for the two list views, so the first touch on either list
    		// starts hiding the dial pad.
    		mHandler.sendEmptyMessage(MSG_WHAT_IPAD_CLOSE);
    		return super.onDown(e);
    	}
    	
    });

    /**
     * Created during construction of the activity, so messages run on that thread's looper; most
     * view refreshes go through here as posted messages.
     */
    private Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_WHAT_IPAD_CLOSE:
    			ipadToHidden();
    			break;
    		case MSG_WHAT_MNS_ALERT_CLEAR:
                // Sent for the clear-records confirmation: empties the screen first, then the
                // stored records, then sets the account's QzNoCallNumber to 0 and shows the
                // notification again.
                calllogsByAnalysisList.clear();
                byAnsAdapter.notifyDataSetChanged();
                showCalllogList();
                calllogMgr.removeAll();
                application.getAccountMgr().setQzNoCallNumber(0);
                application.getNotificationMgr().showNotification();
    			break;
    		case MSG_WHAT_MNS_SHOW_PROGRESS:
    			myProgressDialog.show();
    			break;
    		case MSG_WHAT_MNS_HIDEN_PROGRESS:
    			// Also used as a plain refresh after any history change, not only after loading;
    			// the dialog is cancelled only if it is actually showing.
    			showCalllogList();
    			byAnsAdapter.notifyDataSetChanged();
    			if (myProgressDialog != null && myProgressDialog.isShowing()) {
    				myProgressDialog.cancel();
    				myProgressDialog.dismiss();
    			}
    			break;
    		case MSG_WHAT_CONTACT_CHANGE:
    			cantactAdapter.notifyDataSetChanged();
    			break;
    		case MSG_WHAT_TOPLAYOUT_SHOW:
    			// The top bar returns only when the history list or the empty text is visible, so
    			// it stays hidden while contact search results are shown.
    			if (CallloglistView.isShown() || emptyText.isShown()) {
    				recordTopLayOut.setVisibility(View.VISIBLE);
    			}
    			break;
    		default:
    			break;
    		}
    	};
    };

    public void ipadToShow() {
		// Does nothing when the pad is already visible; clearAnimation drops any running slide
		// before the show slide starts, and the top bar is hidden while the pad is up.
		if (!dialpadLayout.isShown()) {
			dialpadLayout.clearAnimation();
			dialpadLayout.startAnimation(mShowAction);
			dialpadLayout.setVisibility(View.VISIBLE);
			recordTopLayOut.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断键盘是否显示
	 */
	public boolean isIpadShow() {
		// isShown is true only when the view and every ancestor are visible and attached to a
		// window.
		return dialpadLayout.isShown();
	}
    
	/** ipad to hidden */
	public void ipadToHidden() {
		// Mirror of ipadToShow; the top bar is posted to reappear 400 ms later instead of at once,
		// after the hide slide.
		if (dialpadLayout.isShown()) {
			dialpadLayout.clearAnimation();
			dialpadLayout.startAnimation(mHiddenAction);
			dialpadLayout.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_TOPLAYOUT_SHOW, 400);
		}
	}
	
    /**
     * 改变联系人数据源
     */
    private void changeContactData() {
        // The filter is matched with startsWith against contact numbers in searchData, so the
        // search is a number prefix search.
        String filter = digitsText.getText().toString().toUpperCase();
        // Non-empty input swaps the history view for the contact list; empty input hides the
        // contacts and posts the refresh message, whose showCalllogList brings back the history
        // list or the empty text.
        if (!TextUtils.isEmpty(filter)) {
            CantactlistView.setVisibility(View.VISIBLE);
            CallloglistView.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
        	CantactlistView.setVisibility(View.GONE);
        	mHandler.sendEmptyMessage(MSG_WHAT_MNS_HIDEN_PROGRESS);
        }
         // Runs in both branches: an empty filter reloads the full contact list and switches the
         // adapter out of search mode.
         searchData(filter);
    }

    private void showCalllogList(){
    	// With zero records the empty text shows and the clear button hides; with one or more the
    	// list and the clear button show.
    	if (calllogsByAnalysisList.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			CallloglistView.setVisibility(View.GONE);
			btnClear.setVisibility(View.GONE);
		} else {
			CallloglistView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
            btnClear.setVisibility(View.VISIBLE);
    	}
    }
    /**
     * 改变通话记录数据源
     */
    private void changeCalllogData() {
    	 // Copies the manager's current analysis list, then posts the refresh message, which also
    	 // closes the loading dialog if it is up.
    	 calllogsByAnalysisList.clear();
         calllogsByAnalysisList.addAll(calllogMgr.getByAnalysisList());
         mHandler.sendEmptyMessage(MSG_WHAT_MNS_HIDEN_PROGRESS);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_main_layout);
        application = (UCPhoneApp) this.getApplication();
        qzAccountMgr = application.getAccountMgr();
        // Built up front because the show-progress message in initCallogData uses it without a
        // null check.
        myProgressDialog = new MyProgressDialog(this, R.style.progressStyle,getResources().getString(R.string.progress_text));
        /** 创建拨号音对象 */
		dialFeedback = new DialingFeedback(this, false,qzAccountMgr.getQzIsBaseDialTone());
        initView();
        initListView();
        initCallogData();
        initContactData();
        initAnimation();
        // The dial pad starts shown, which also hides the top bar.
        ipadToShow();
    }

    private void initCallogData(){
    	calllogMgr = ((UCPhoneApp) this.getApplication()).getCalllogMgr();
        calllogListener = new CalllogListener();
        calllogMgr.setCalllogMgrListener(calllogListener);
        // If the manager has already loaded, copy the records now; otherwise show the progress
        // dialog and ask for a refresh, whose returnCalllogData callback copies the data and posts
        // the message that dismisses the dialog.
        if (calllogMgr.isLoad()) {
        	changeCalllogData();
        }else{
        	mHandler.sendEmptyMessage(MSG_WHAT_MNS_SHOW_PROGRESS);
        	calllogMgr.refrseCallAnalysisLogs();
        }
    }
    
    /**
     * 初始化联系人数据
     */
    private void initContactData(){
    	contactMgr = ((UCPhoneApp) this.getApplication()).getContactMgr();
        contactListener = new ContactListener();
        contactMgr.setcalllogContactMgrListener(contactListener);
        // If contacts are not ready yet, the list is filled later by
        // ContactListener.returnContactData.
        if (contactMgr.getIsDataInited()) {
        	changeContactData();
        }
    }
    
    /**
     * 初始化动画
     */
    private void initAnimation() {
        // 出现
        mShowAction = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.ABSOLUTE, HomeActivity.ydpi,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // Both slides move by HomeActivity.ydpi pixels (one inch) over 200 ms;
        // ipadToHidden's 400 ms delay depends on this.
        mShowAction.setDuration(200);

        // 隐藏
        mHiddenAction = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, HomeActivity.ydpi);
        // The hide slide runs from its place down by HomeActivity.ydpi pixels, the reverse of the
        // show slide, which starts that far below.
        mHiddenAction.setDuration(200);
	}
    
    /**
     * 初始化layout
     */
    private void initListView() {
        CallloglistView = (ListView) findViewById(R.id.calllog_list);
        CantactlistView = (ListView) findViewById(R.id.contact_list);
        // 设置分割线
        CallloglistView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {0xffc3c3c3,0xffc3c3c3}));
        CallloglistView.setDividerHeight(1);
        CantactlistView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {0xffc3c3c3,0xffc3c3c3}));
        CantactlistView.setDividerHeight(1);
        CantactlistView.setVisibility(View.GONE);
        
        // Both lists route touches to onTouch, which passes them to the gesture detector that
        // closes the dial pad.
        CallloglistView.setOnTouchListener(this);
        CantactlistView.setOnTouchListener(this);
        
        //init contact History
        cantactAdapter = new CallContactAdapter(this, contactUserList);
        CantactlistView.setAdapter(cantactAdapter);
        CantactlistView.setOnItemClickListener(this);
        
        //init Call Log
        byAnsAdapter= new CallLogByAnsAdapter(this, calllogsByAnalysisList);
        CallloglistView.setAdapter(byAnsAdapter);
        // Both lists share onItemClick, which tells them apart by adapter class; only the history
        // list gets the long-press menu.
        CallloglistView.setOnItemClickListener(this);
        CallloglistView.setOnItemLongClickListener(this);
    }
    
    /**
     * Builds the contact search results. With an empty filter all contacts are shown. Otherwise a
     * contact is kept if any of its numbers starts with the filter; the first matching number
     * becomes its search number and the highlight covers the first filter.length() characters.
     * Example: filter "138" and numbers "0755123", "13800" gives search number "13800" with
     * highlight start 0, count 3.
     */
    private void searchData(String filter) {
		if (TextUtils.isEmpty(filter)) {
			// 退出搜索
			contactUserList.clear();
			contactUserList.addAll(contactMgr.getContactList());
			cantactAdapter.setIfsearch(false);
		} else {
			cantactAdapter.setIfsearch(true);
			List<ContactUser> contactUserTmpList = new ArrayList<ContactUser>();
			// Contacts with no numbers match neither branch below and are never listed.
			for (int i = 0; i < contactMgr.getContactList().size(); i++) {
				ContactUser user = contactMgr.getContactList().get(i);
				if (user.getNumberList().size() == 1) {
					if (user.getNumberList().get(0).startsWith(filter)) {
						user.setHeightBegin(0);
						user.setHeightCount(filter.length());
						user.setSearchNumber(user.getNumberList().get(0));
						contactUserTmpList.add(user);
					}
				} else if (user.getNumberList().size() > 1) {
					for (String string : user.getNumberList()) {
						if (string.startsWith(filter)) {
							user.setHeightBegin(0);
							user.setHeightCount(filter.length());
							user.setSearchNumber(string);
							contactUserTmpList.add(user);
							// Stops at the first matching number so a contact with several matches
							// is added once.
							break;
						}
					}
				}
			}
			contactUserList.clear();
			contactUserList.addAll(contactUserTmpList);
		}
		// The adapter is told about the change through the handler rather than directly.
		mHandler.sendEmptyMessage(MSG_WHAT_CONTACT_CHANGE);
	} 
    

    private void initView() {
    	emptyText = (TextView) findViewById(R.id.empty_text);
    	
    	dialpadLayout = (LinearLayout) findViewById(R.id.dialpadLayout);
        recordTopLayOut = (RelativeLayout) findViewById(R.id.record_topLayOut);
        ipadTopLayout = (RelativeLayout) findViewById(R.id.ipad_top_layout);
        ipadTopLayout.setOnClickListener(this);
        dialPad = (Dialpad) findViewById(R.id.dialPad);
        digitsText = (EditText) findViewById(R.id.digitsText);
        // TYPE_NULL keeps the soft keyboard away; digits only reach the field through keyPressed.
        digitsText.setInputType(InputType.TYPE_NULL);
        digitsText.setCursorVisible(false);
        digitsText.setOnTouchListener(this);
        digitsText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Text size follows length: more than 11 characters gives 28, empty gives 20,
				// anything else 32. Example: a 12-digit number shows at size 28.
				if (s.toString().length() > 11) {
					digitsText.setTextSize(28);
				} else if (s.toString().length() == 0) {
					digitsText.setTextSize(20);
				} else {
					digitsText.setTextSize(32);
				}
				// A lone "1" does not search; the search runs again once a second digit arrives,
				// such as "13".
				if (s.toString().startsWith("1")
						&& s.toString().length() == 1) {
					// 只输入一个"1"时不搜索
				} else {
					changeContactData();
				}
			}
		});
        dialPad.setOnDialKeyListener(this);

        button0 = (ImageButton) findViewById(R.id.button0);
        button0.setOnLongClickListener(this);
        deleteButton = (Button) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);
        btnClear = (Button) findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, 
            int position, long id) {
        // The item is read from byAnsAdapter because only the history list has this listener.
        final CalllogsByAnalysis calllogsByAnalysis = (CalllogsByAnalysis) byAnsAdapter.getItem(position);
        if (calllogsByAnalysis != null) {
        	// The friend lookup by line number decides whether the detail screen is told the
        	// caller is a stranger.
        	final Friend friend=((UCPhoneApp) this.getApplication()).getFriendMgr().getFirendByLineNumber(calllogsByAnalysis.getLineNumber());
            new AlertDialog.Builder(RecordsActivity.this)
                    .setItems(R.array.record_by_ans_opt_items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case ITEM_LONG_CLICK_DETIAL_INDEX:
                            	Intent detailintent=new Intent(RecordsActivity.this,CalllogContactDetailActivity.class);
                            	detailintent.putExtra("anasisd_id", calllogsByAnalysis.getId());
                            	detailintent.putExtra("qzID", calllogsByAnalysis.getQzId());
                            	detailintent.putExtra("name", calllogsByAnalysis.getName());
                            	detailintent.putExtra("lineNumber", calllogsByAnalysis.getLineNumber());
                            	if(friend==null){
                            		detailintent.putExtra("StrangerContact", "YES");
                            	}else{
                            		detailintent.putExtra("StrangerContact", "NO");
                            	}
                            	startActivity(detailintent);
                            	break;
                            case ITEM_LONG_CLICK_DAIL_INDEX:
                            	callBack(calllogsByAnalysis);
                            	break;
                            case ITEM_LONG_CLICK_DELETE_INDEX:
                                // Removes the entry from the screen and from the manager, then
                                // posts the refresh, which shows the empty text if it was the last
                                // one.
                                calllogsByAnalysisList.remove(calllogsByAnalysis);
                                calllogMgr.removeCalllogsByAnalysisByEntity(calllogsByAnalysis);
                                mHandler.sendEmptyMessage(MSG_WHAT_MNS_HIDEN_PROGRESS);
                                break;
                            default:
                                break;
                            }
                        }
                    }).setTitle(getResources().getString(R.string.operation))
                    .show();
        }
        // Handled when the menu shows, so the press does not also count as a tap that dials.
        return calllogsByAnalysis != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	//点击后延时显示顶部layout
    	mHandler.sendEmptyMessageDelayed(MSG_WHAT_TOPLAYOUT_SHOW, 400);
        CalllogsByAnalysis calllogsByAnalysis = null;
        ContactUser contactUser = null;
        // Compares exact classes, so an adapter of any other class leaves both items null and only
        // the digit field is cleared.
        if(parent.getAdapter().getClass().equals(CallLogByAnsAdapter.class)){
            calllogsByAnalysis = (CalllogsByAnalysis) byAnsAdapter.getItem(position);
        } else if (parent.getAdapter().getClass().equals(CallContactAdapter.class)) {
            contactUser = (ContactUser) cantactAdapter.getItem(position);
        }
        // A contact with a qz id mapped to its search number is called by that id; otherwise the
        // search number is dialled.
        if (calllogsByAnalysis == null && contactUser != null) {
        	if(!TextUtils.isEmpty(contactUser.getQzIdMapItem(contactUser.getSearchNumber()))){
        		application.getCallMgr().makeCallByCallerQzId(contactUser.getQzIdMapItem(contactUser.getSearchNumber()), this);
        	}else{
        		application.getCallMgr().makeCall(contactUser.getSearchNumber(), contactUser.getSearchNumber(),contactUser.getName(), this);
        	}
		} else if (calllogsByAnalysis != null && contactUser == null) {
			callBack(calllogsByAnalysis);
		}
        // Clearing the digits fires afterTextChanged, which calls changeContactData with an empty
        // filter and brings back the history view.
        digitsText.setText("");
    }

	/**
	 * Calls a record back, from a tap or the long-press menu. The log entry's qz id is only used
	 * when it belongs to a known friend; other entries are dialled by line number.
	 */
	private void callBack(CalllogsByAnalysis calllogsByAnalysis) {
		// Both conditions must hold to call by qz id: a non-empty id and a friend found for it.
		if(!TextUtils.isEmpty(calllogsByAnalysis.getQzId())&&application.getFriendMgr().getFriendByQzId(calllogsByAnalysis.getQzId())!=null){
			application.getCallMgr().makeCallByCallerQzId(calllogsByAnalysis.getQzId(), this);
		}else{
			application.getCallMgr().makeCall(calllogsByAnalysis.getLineNumber(),calllogsByAnalysis.getQzId(), calllogsByAnalysis.getName(), this);
		}
	}
    
    @Override
    public void onTrigger(int keyCode, int dialTone) {   
        // The tone is played before the key reaches the digit field.
        dialFeedback.giveFeedback(dialTone);
        keyPressed(keyCode);
    }
    
    private void keyPressed(int keyCode) {
        // A synthetic key-down makes the EditText insert or delete as if typed, which also fires
        // the TextWatcher and so the search.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitsText.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View v) {
       if (v.getId() == R.id.deleteButton) {
            keyPressed(KeyEvent.KEYCODE_DEL);
            // Delete gives DTMF tone D as feedback, since it has no digit of its own.
            dialFeedback.giveFeedback(ToneGenerator.TONE_DTMF_D);
        } else if (v.getId() == R.id.btn_clear) {
            // No dialog when there is nothing to clear; the dialog is handed mHandler and
            // MSG_WHAT_MNS_ALERT_CLEAR, the message whose case clears the records.
            if (calllogsByAnalysisList.size()>0) {
            	myAlertDialog= new MyAlertDialog(this,"确定清除通话记录","取消",mHandler,MSG_WHAT_MNS_ALERT_CLEAR);
            	myAlertDialog.show();
            }
        }
    }
    
    @Override
	protected void onResume() {
		// Re-reading the setting on each resume makes a changed dial tone preference apply without
		// recreating the activity.
		dialFeedback.setToneEnabled(qzAccountMgr.getQzIsBaseDialTone());
		super.onResume();
	}
    
    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        // Setting TYPE_KEYGUARD is what lets Android versions before 4.0 pass KEYCODE_HOME to
        // onKeyDown; later versions refuse a type change once the window is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        }
        super.onAttachedToWindow();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back closes the dial pad if it is shown; otherwise it sets the soft phone status to
        // false and opens the home screen instead of finishing. Both paths consume the key.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (dialpadLayout.isShown()) {
        		mHandler.sendEmptyMessage(MSG_WHAT_IPAD_CLOSE);
        	} else {
        		application.getCallMgr().changeSoftPhoneStatus(false);
        		Intent i = new Intent(Intent.ACTION_MAIN);
            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	i.addCategory(Intent.CATEGORY_HOME);
            	startActivity(i);
        	}
        } else if (KeyEvent.KEYCODE_HOME == keyCode) {
        	application.getCallMgr().changeSoftPhoneStatus(false);
        	Intent i = new Intent(Intent.ACTION_MAIN);
        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	i.addCategory(Intent.CATEGORY_HOME);
        	startActivity(i);
        } else {
            ret = super.onKeyDown(keyCode, msg);
        }
        return ret;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean ret = true;
        // Long-press on 0 types "+"; long-press on delete clears all digits and resets the
        // button's pressed look; other views are left unhandled.
        if (view.getId() == R.id.button0) {
            keyPressed(KeyEvent.KEYCODE_PLUS);
        } else if (view.getId() == R.id.deleteButton) {
            digitsText.setText("");
            deleteButton.setPressed(false);
        } else {
            ret = false;
        }
        return ret;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    public class CalllogListener implements CalllogMgrListener {
        @Override
        public void returnCalllogData() {
        	// Called when the manager has new data; refills the list and posts the refresh.
        	changeCalllogData();
        }
		@Override
		public void returnCalllogs(List<Calllogs> account_calllogList) {
			
		}
    }
    
    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	// Touching the digit field places a call to its number. A contact is looked up through the
    	// phone uid map: no contact dials the raw number, a contact with a qz id for this number
    	// calls by that id, and any other contact dials the number under the contact's name.
    	if (v.getId() == R.id.digitsText) {
    		String number = digitsText.getText().toString();
            if (!TextUtils.isEmpty(number)) {
            	String contactID = contactMgr.getNumberUidMatchContactIdMap().get(StringConvertUtil.getPhoneUid(number));
                ContactUser contactUser = contactMgr.getContactUserById(contactID);
                if (contactUser == null) {
                	application.getCallMgr().makeCall(number, number, number, this);
                } else {
                	 if (contactUser.getQzIdMap().size() > 0) {
                		 if (contactUser.getQzIdMapItem(number)!=null) {
                			 application.getCallMgr().makeCallByCallerQzId(contactUser.getQzIdMapItem(number), this);
                		 } else {
                			 application.getCallMgr().makeCall(number,  number, contactUser.getName(), this);
                		 }
     				} else {
     					application.getCallMgr().makeCall(number,  number, contactUser.getName(), this);
    				}
                }
                // Clearing the field means later MOVE and UP events of the same touch find it
                // empty and do nothing, so one touch places one call.
                digitsText.setText("");
                mHandler.sendEmptyMessage(MSG_WHAT_IPAD_CLOSE);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_TOPLAYOUT_SHOW, 400);
            }
    	} else {
    		// Touches on the lists go to the detector, whose onDown closes the dial pad.
    		detector.onTouchEvent(event);
    	}
		// Returning false leaves the event unconsumed, so the lists still scroll and receive item
		// clicks.
		return false;
	}
    
    class ContactListener implements ContactMgrListener{
		@Override
		public void returnContactData() {
			// Refreshes the contact view for the current digits whenever the contact data changes.
			changeContactData();
		}
    	
    }

}
