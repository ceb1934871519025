/*
 * Lets the user pick several friends from the app's friend list and hands the choice back to the
 * calling screen. onCreate wires the buttons, copies FriendMgr's friends into friendList and binds
 * them to a CheckFriendAdapter on the ListActivity's built-in list. A row tap flips that row's
 * check box and records the new state in the adapter's map. The OK button reads that map and
 * returns the names and qzIds with RESULT_OK, while back and cancel close without setting a
 * result.
 */
package com.bellavia.weibocall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.CheckFriendAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择好友列表
 */
public class CheckFriendActivity extends QzBaseListActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	 UCPhoneApp application;
	 FriendMgr friendMgr;
	 
	 Button checkbtnBack;
	 Button checkbtnOk;
	 Button checkbtnCancel;
	 ListView listView;

	 CheckFriendAdapter friendAdapter;
	 /**
	  * Filled once in initData; the adapter is built over this list.
	  */
	 List<Friend> friendList = new ArrayList<Friend>();
	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.check_friend_main);

		application = (UCPhoneApp) getApplication();
		friendMgr = application.getFriendMgr();
		
		initView();
		initData();
		// initData must run before initListView so the adapter starts out with the friends already
		// loaded.
		initListView();
	}

	private void initView() {
		checkbtnBack = (Button) this.findViewById(R.id.checkbtn_back);
		checkbtnOk = (Button) this.findViewById(R.id.checkbtn_ok);
		checkbtnCancel = (Button) this.findViewById(R.id.checkbtn_cancel);
		
		checkbtnBack.setOnClickListener(this);
		checkbtnOk.setOnClickListener(this);
		checkbtnCancel.setOnClickListener(this);
	}

	//初始化数据
	private void initData() {
		friendList.addAll(friendMgr.getFriendArray());
	}

	//设置listView
	private void initListView() {
		listView = (ListView) this.findViewById(android.R.id.list);
		friendAdapter = new CheckFriendAdapter(CheckFriendActivity.this,
				friendList);
		friendAdapter.resetList(friendList);

		listView.setAdapter(friendAdapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.checkbtn_back){
			finish();
		}else if(v.getId() == R.id.checkbtn_ok){
			// Each checked friend appends its name and its qzId, each ending in ';', in the map's
			// iteration order; checked A (id 1) and B (id 2) give "A;B;" and "1;2;", and nothing
			// checked gives two empty strings.
			String addfriendname = "";
			String qzIdS = "";
			
			Map<Friend, Boolean> map = friendAdapter.getCheckIfMap();
			for ( Map.Entry<Friend, Boolean> entityMap : map.entrySet()) { 
				if(entityMap.getValue()){
					addfriendname += entityMap.getKey().getName()+";";
					qzIdS += entityMap.getKey().getQzId()+";";
				}
		    } 
			
			Intent backIntent = new Intent();  
            Bundle b = new Bundle();  
            b.putString("addfriendname", addfriendname);  
            b.putString("qzIdS", qzIdS);  
            backIntent.putExtras(b); 
            setResult(RESULT_OK, backIntent);  
    		finish(); 
    		
		}else if(v.getId() == R.id.checkbtn_cancel){
			// With no setResult call, the caller receives RESULT_CANCELED and no data.
			finish();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's check box is flipped by hand, and the same new value is stored for the friend
		// at this position, keeping the adapter's map in step with what is on screen.
		CheckBox cb = (CheckBox) view.findViewById(R.id.widget_checkbox);
		boolean ischecked = cb.isChecked();
		cb.setChecked(!ischecked);
		
		Friend entityObj = (Friend) friendAdapter.getItem(position);
		friendAdapter.setCheckIfMap(entityObj, !ischecked);
	}
}
