/*
 * Shows the device contacts from the application's ContactMgr in a sectioned list with a search
 * box that filters by name, by the name code from getChineseNameCode, or by phone-number digits.
 * Every refresh goes through the main-thread handler. Typing in the search box, a
 * ContactMgrListener callback and initData each post CHANG_DATA_WHAT, which refilters the shared
 * contactUserList, recomputes sections, redraws and closes the progress dialog. Friend-status
 * broadcasts only trigger a redraw. Taps open ContactDetailActivity by contact id, and long
 * presses offer detail, the system contact editor or a delete entry.
 */
package com.bellavia.weibocall.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.listener.ContactMgrListener;
import com.bellavia.uc.manager.ContactMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.ContactAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactActivity extends ListActivity implements  AdapterView.OnItemClickListener,View.OnClickListener,AdapterView.OnItemLongClickListener{
	
	private static final int CHANG_DATA_WHAT=0;
	private static final int SHOW_PROGRESS_WHAT=1;
	private static final int STATUS_CHANGE_WHAT = 2;
	private static final int ITEM_LONG_CLICK_DETAIL_INDEX = 0;
	private static final int ITEM_LONG_CLICK_MODIFY_INDEX = 1;
	private static final int ITEM_LONG_CLICK_DELETE_INDEX = 2;
	UCPhoneApp qzWeiBoCallApp;
	EditText searchEditText;
	Button btnSearchClear;
	Button inviteBtn;
	ListView listView;
	/**
	 * The same list object is handed to the adapter and refilled in place by searchData, so the
	 * adapter always sees the current filter result.
	 */
	List<ContactUser> contactUserList=new ArrayList<ContactUser>();
	ContactAdapter  adapter;
	ContactMgr contactMgr;
	Listener listener;
	MyProgressDialog dialog;
	BroadcastReceiver statueBroadcastReceiver;
	/**
	 * Built while the activity is constructed on the main thread, so every message below is
	 * handled on the UI thread. Messages posted during onCreate wait until onCreate returns, which
	 * means the views and adapter exist by the time they are handled.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANG_DATA_WHAT:
				// Upper-cases the keyword, so name and code matching is done against the
				// upper-case form of what was typed.
				String keyword=searchEditText.getText().toString().toUpperCase();
				searchData(keyword);
				// Sections must be recomputed after the list is refilled and before the redraw, or
				// the headers would point at stale positions.
				adapter.setSecTionsPosition();
				adapter.notifyDataSetChanged();
				if (dialog!=null && dialog.isShowing()) {
					dialog.cancel();
					dialog.dismiss();
				}
				break;
			case SHOW_PROGRESS_WHAT:   
				dialog.show();
				break;
			case STATUS_CHANGE_WHAT:
				adapter.notifyDataSetChanged();
				break;
			}
			
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_main_layout);
		initEntity();
		initBroadcastReceiver();
		initView();
		initListView();
		initData();
		
	}
	
	private void initListView() {
		 listView = (ListView) findViewById(android.R.id.list);
		 adapter=new ContactAdapter(this, contactUserList);
		 // The list is still empty here. Real sections are computed on the first CHANG_DATA_WHAT.
		 adapter.setSecTionsPosition();
		 listView.setAdapter(adapter);              
		 listView.setOnItemClickListener(this);  
		 listView.setOnItemLongClickListener(this);
		 // Both gradient stops use the same colour, so the divider is a flat grey line, one pixel
		 // high as set next.
		 listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xFFC3C3C3,0xFFC3C3C3 }));
		 listView.setDividerHeight(1);
	}
	
	
	
	
	/**
	 * Must run before initData: the dialog has to exist before SHOW_PROGRESS_WHAT is handled, and
	 * the listener must be registered so a later data callback can trigger the refresh.
	 */
	private  void initEntity(){
		listener= new Listener();
		dialog=new MyProgressDialog(this, R.style.progressStyle, getResources().getString(R.string.progress_text));
		handler.sendEmptyMessage(SHOW_PROGRESS_WHAT);
		qzWeiBoCallApp=(UCPhoneApp) getApplication();
		contactMgr = qzWeiBoCallApp.getContactMgr();
		contactMgr.setResultListener(listener);
	}
	
	
	/**
	 * If the manager has no data yet, nothing is posted here. Listener.returnContactData posts the
	 * refresh later, and the progress dialog stays up until then.
	 */
	private void initData() {
		if (contactMgr.getIsDataInited()) {
			  handler.sendEmptyMessage(CHANG_DATA_WHAT);
		}
	}


	/**
	 * An empty keyword restores the full list and turns search mode off. Otherwise each contact is
	 * tested in turn against its name, then its name code, then its numbers. The first match
	 * stores the highlight start and length on the shared ContactUser. For example, keyword "AN"
	 * in name "JOHN ANDERS" sets start 5 and length 2.
	 */
	private void searchData(String keyword){
		if (!TextUtils.isEmpty(keyword)) {
			adapter.setIfsearch(true);
			List<ContactUser> listSon=new ArrayList<ContactUser>();
			for(int i=0;i<contactMgr.getContactList().size();i++){
				ContactUser entity=contactMgr.getContactList().get(i);
				if (!TextUtils.isEmpty(entity.getName())) {
					// Clears any number left from an earlier number search, so a name or code
					// match is not shown with a stale number.
					entity.setSearchNumber("");
					if (entity.getName().contains(keyword)) {
						entity.setHeightBegin(entity.getName().indexOf(keyword));
						entity.setHeightCount(keyword.length());
						listSon.add(entity);
					}else if(!TextUtils.isEmpty(entity.getChineseNameCode()) &&entity.getChineseNameCode().contains(keyword)){
						entity.setHeightBegin(entity.getChineseNameCode().indexOf(keyword));
						entity.setHeightCount(keyword.length());
						listSon.add(entity);
					}else {
						// digits-only keywords of two or more characters are matched against phone numbers
						Matcher matcher=pattern.matcher(keyword);
						if (matcher.matches()&& keyword.length()>1){
							// Stops at the first number that contains the digits and records it
							// for display. Numbers that do not match reset the highlight to zero.
							for (String num:entity.getNumberList()) {
								if (num.contains(keyword)) {
									entity.setHeightBegin(num.indexOf(keyword));
									entity.setHeightCount(keyword.length());
									entity.setSearchNumber(num);
									listSon.add(entity);
									break;
								}else{
									entity.setHeightBegin(0);
									entity.setHeightCount(0);
								}
							}
						} else {
							entity.setHeightBegin(0);
							entity.setHeightCount(0);
						}
					}
				}
					
			}
			// Contacts with an empty name are skipped entirely, even when one of their numbers
			// would match.
			contactUserList.clear();
			contactUserList.addAll(listSon);
		} else {
			contactUserList.clear();
			contactUserList.addAll(contactMgr.getContactList());
			adapter.setIfsearch(false);
		}
		
	}
	
	
	private void initBroadcastReceiver(){
		statueBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handler.sendEmptyMessage(STATUS_CHANGE_WHAT);
			}};
			// Unregistered in onDestroy, which pairs with this registration made in onCreate.
			registerReceiver(statueBroadcastReceiver, new IntentFilter(UCBroadcastConstants.ACTION_FRIEND_STATUS_CHANGED)); 
	}
	
	private void initView() {
		btnSearchClear=(Button) findViewById(R.id.contact_btn_search_clear);
		inviteBtn=(Button) findViewById(R.id.contact_btn_invite);
		inviteBtn.setOnClickListener(this);
		btnSearchClear.setOnClickListener(this);
		searchEditText=(EditText) findViewById(R.id.contact_searchText);
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
						
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 // Each edit, including the clear button setting empty text, reruns the whole
				 // filter through the handler.
				 handler.sendEmptyMessage(CHANG_DATA_WHAT);
			}
		});
	}
	

	/**
	 * A field initialiser, so it is compiled at construction, before any search runs. Because it
	 * uses *, only the keyword.length() check stops a single digit from being matched against
	 * numbers.
	 */
	Pattern pattern=Pattern.compile("[0-9]*");
    class Listener implements  ContactMgrListener{

		@Override
		public void returnContactData() {
		 handler.sendEmptyMessage(CHANG_DATA_WHAT); 			
		}   
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ContactUser contactUser=(ContactUser) adapter.getItem(position);
		Intent intent=new Intent(this, ContactDetailActivity.class);
		intent.putExtra("ContactId", contactUser.getContactId());
		startActivity(intent);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
        final ContactUser contactUser=(ContactUser) adapter.getItem(position);
        new AlertDialog.Builder(this).setItems(R.array.contact_user_opt_items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case ITEM_LONG_CLICK_DETAIL_INDEX:
					Intent intent=new Intent(ContactActivity.this, ContactDetailActivity.class);
					intent.putExtra("ContactId", contactUser.getContactId());
					startActivity(intent);
					break;
				case ITEM_LONG_CLICK_MODIFY_INDEX:
					// Opens the platform contact editor for this contact through the contacts
					// provider URI built from its id.
					Intent changeIntrent=new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + contactUser.getContactId())); 
					ContactActivity.this.startActivity(changeIntrent);
					break;
				case ITEM_LONG_CLICK_DELETE_INDEX:
					
					break;
				}
			}
		}).setTitle(getResources().getString(R.string.operation)).show();
		// Consumed, so releasing the finger does not also open the contact.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.contact_btn_invite) {
			Intent intent=new Intent(this, InviteContactsActivity.class );
			startActivity(intent);
		}else if(v.getId()==R.id.contact_btn_search_clear){
			searchEditText.setText("");
		}
		
	}
	
	@Override
	protected void onResume() {
		findViewById(R.id.contact_topLayOut).requestFocus();
		super.onResume();
	}

	
	public void onAttachedToWindow() {
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}
	
	// Back and home keys send the user to the home screen instead of closing the activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK || KeyEvent.KEYCODE_HOME == keyCode) {
			// Turns the soft-phone status off before launching the home screen. Returning true
			// below keeps the default back handling from finishing this activity.
			qzWeiBoCallApp.getCallMgr().changeSoftPhoneStatus(false);
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			System.gc();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


@Override
	protected void onDestroy() {
		unregisterReceiver(statueBroadcastReceiver);
		super.onDestroy();
	}
}
