/*
 * Lets the user pick a friend to message. The list starts as a copy of FriendMgr's friend array,
 * and each edit of the search box filters that copy in place and refreshes the adapter. Tapping a
 * friend opens TalkMessageActivity with the friend's qzId as session uid and closes this picker.
 */
package com.bellavia.weibocall.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.FriendSendMsnAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送消息好友界面
 * 
 * 
 */
public class FriendSendMnsActivity extends QzBaseListActivity implements OnItemClickListener,
															OnClickListener{
	EditText searchEditText;
	Button btnSearchClear, btnBack;
	ListView listView;
	
	FriendSendMsnAdapter friendAdapter;
	List<Friend> friendsList;
	UCPhoneApp application;
	FriendMgr friendMgr;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.friend_send_mns_layout);
        application = (UCPhoneApp)getApplication();
        friendMgr = application.getFriendMgr();
        initView();
        // A separate list lets searchData clear and refill the adapter's data without emptying
        // FriendMgr's own array.
        friendsList = new ArrayList<Friend>();
        friendsList.addAll(friendMgr.getFriendArray());
        initListView();
	}
	 
	private void initListView() {
		listView = (ListView)findViewById(android.R.id.list);
		friendAdapter = new FriendSendMsnAdapter(this, friendsList);
		listView.setAdapter(friendAdapter);
		// Two identical colours give a solid grey divider, drawn 1 pixel high.
		int[] colors = {0xFFC3C3C3, 0xFFC3C3C3};
		listView.setDivider(new GradientDrawable(Orientation.RIGHT_LEFT, colors));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
	}

	private void initView() {
		btnSearchClear = (Button) findViewById(R.id.friend_btn_search_clear);
		btnBack = (Button) findViewById(R.id.checkbtn_back);
		btnSearchClear.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.friend_searchText);
		searchEditText.addTextChangedListener(new TextWatcher() {
	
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
				// The query is upper-cased before matching, and String.contains is case-sensitive,
				// so only upper-case text in names or name codes can match.
				String str = searchEditText.getText().toString().toUpperCase();
				searchData(str);
				friendAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.checkbtn_back){
			FriendSendMnsActivity.this.finish();
		}else if(v.getId() == R.id.friend_btn_search_clear){
			// Clearing the text fires afterTextChanged, which restores the full list.
			searchEditText.setText("");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Friend entity = (Friend) friendAdapter.getItem(position);
		Intent showMsgIntent = new Intent(this, TalkMessageActivity.class);
		showMsgIntent.putExtra("sessionUid", entity.getQzId());
		showMsgIntent.putExtra("name", entity.getName());
		startActivity(showMsgIntent);
		// The picker closes once the chat is opened, so back returns to the screen before it.
		FriendSendMnsActivity.this.finish();
	}
	
	/**
	 * 按输入的数据筛选好友列表
	 * @param str
	 */
	private void searchData(String str){
		if(!TextUtils.isEmpty(str)){
			List<Friend> listSon = new ArrayList<Friend>();
			for(int i = 0; i < friendMgr.getFriendArray().size(); i++){
				Friend entity = friendMgr.getFriendArray().get(i);
				if(!TextUtils.isEmpty(entity.getName())){
					if(entity.getName().contains(str)){
						entity.setHeightBegin(entity.getName().indexOf(str));
						entity.setHeightCount(str.length());
						listSon.add(entity);
					}else if(!TextUtils.isEmpty(entity.getChineseNameCode()) && 
							entity.getChineseNameCode().contains(str)){
						entity.setHeightBegin(entity.getChineseNameCode().indexOf(str));
						entity.setHeightCount(str.length());
						listSon.add(entity);
					}else{
						entity.setHeightBegin(0);
						entity.setHeightCount(0);
					}
				}
			}
			friendsList.clear();
			friendsList.addAll(listSon);
			friendAdapter.setIfsearch(true);
		}else{
			friendsList.clear();
			friendsList.addAll(friendMgr.getFriendArray());
			// An empty query restores every friend and turns highlighting off in the adapter.
			friendAdapter.setIfsearch(false);
		}
	}
}
