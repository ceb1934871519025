/*
 * Shows the phone's invite contacts as a checkable list, filters it as the user types, and sends
 * the checked contacts' names and numbers to SendInviteActivity. onCreate fills contactUserList
 * from contactMgr.GetInviteContactData() and hands that same list to the adapter. searchData later
 * rebuilds this list in place and calls resetList. The adapter's check map holds the selection,
 * and the submit button and the invite menu item both read it. Row clicks and the check-all and
 * cancel menu items are what write to it.
 */
package com.bellavia.weibocall.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.manager.ContactMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.InviteContactAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 邀请通讯录联系人
 */
public class InviteContactsActivity extends QzBaseListActivity  implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * 通知Handler修改数据的what的参数 CHANG_DATA_WHAT
	 */
	private static final int CHANG_DATA_WHAT = 0;
	/**
	 * 通知Handler显示加载 progressDialog的what的参数 SHOW_PROGRESS_WHAT
	 */
	private static final int SHOW_PROGRESS_WHAT = 1;

	/**
	 * 返回键
	 */
	Button invitebtn_back;
	/**
	 * 确认提交按钮
	 */
	Button invitebtn_sumbit;
	/**
	 * 取消搜索按钮
	 */
	Button contact_btn_search_clear;
	/**
	 * 搜索框
	 */
	EditText contact_searchText;
	/**
	 * listview
	 */
	ListView listView;
	/**
	 * 邀请适配器
	 */
	InviteContactAdapter contactAdapter;
	/**
	 * 联系人管理类
	 */
	ContactMgr contactMgr;
	/**
	 * 联系人List
	 */
	List<ContactUser> contactUserList = new ArrayList<ContactUser>();
	/**
	 * app
	 */
	UCPhoneApp application;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANG_DATA_WHAT:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初期加载方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_contact_main);
		// 获得context环境
		application = (UCPhoneApp) getApplication();
		// 获得联系人管理类
		contactMgr = application.getContactMgr();
		// 初期化页面控件
		invitebtn_back = (Button) findViewById(R.id.invitebtn_back);
		invitebtn_sumbit = (Button) findViewById(R.id.invitebtn_sumbit);
		contact_btn_search_clear = (Button) findViewById(R.id.contact_btn_search_clear);
		contact_searchText = (EditText) findViewById(R.id.contact_searchText);
		contact_searchText
				.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					// The text is upper-cased before matching, so a match needs the same case in
					// the name or in the name code. Clearing the box with the clear button also
					// runs this path with an empty string.
					public void afterTextChanged(Editable s) {
						String str = contact_searchText.getText()
								.toString().toUpperCase();// 获得搜索框输入的文字，并转化为大写
						searchData(str);// 开始进行搜索
						contactAdapter.notifyDataSetChanged();// 适配器数据改变
					}
				});
		listView = (ListView) findViewById(android.R.id.list);// 获得listview对象
		listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0xFFC3C3C3, 0xFFC3C3C3 }));// 设置listview的分割线
		listView.setDividerHeight(1);// 设置listview的分割线高度

		invitebtn_back.setOnClickListener(this);
		invitebtn_sumbit.setOnClickListener(this);
		contact_btn_search_clear.setOnClickListener(this);

		// The adapter is built on this same list object, so searchData's clear and addAll change
		// what the list shows without creating a new list.
		contactUserList.addAll(contactMgr.GetInviteContactData());// 从联系人管理类中获取联系人数据给联系人数组
		contactAdapter = new InviteContactAdapter(this, contactUserList);// 实例化适配器
		contactAdapter.resetList(contactUserList);// 重置适配器的数据
		listView.setAdapter(contactAdapter);// 设置listview的适配器
		listView.setOnItemClickListener(this);// 设置listview的点击事件
	}

	/**
	 * 搜索对应事件
	 * @param str 搜索关键字
	 */
	private void searchData(String str) {
		// A non-empty key filters the list and turns on the adapter's search mode. An empty key
		// restores the full invite list and turns search mode off.
		if (!TextUtils.isEmpty(str)) {// 判断关键字不能为空
			contactAdapter.setIfsearch(true);// 把适配器的状态设置为搜索
			List<ContactUser> listSon = new ArrayList<ContactUser>();	//把搜到的数据放进这个LIST中
			// The filter scans contactMgr.getContactList(). The empty-key branch reloads from
			// GetInviteContactData() instead.
			for (int i = 0; i < contactMgr.getContactList().size(); i++) {  //将搜索得到的用户信息存储下来
				ContactUser entity = contactMgr.getContactList().get(i);
				if (!TextUtils.isEmpty(entity.getName())) {	//判断人名是否为空
					// The display name is tried first, and the name code only if the name has no
					// match. For a name code "ABCD" and key "BC", the highlight begins at 1 with a
					// count of 2.
					if (entity.getName().contains(str)) {//判断人名中是否包含关键字，有的话开始数据暂存和高亮
						// The highlight start and length are written onto the ContactUser objects
						// held by contactMgr. They stay set on those objects after the search
						// ends.
						entity.setHeightBegin(entity.getName().indexOf(str));// 获得对应字符出现的位置
						entity.setHeightCount(str.length());// 获得高亮的长度
						listSon.add(entity);// 把对应的联系人信息添加到联系人List中
					} else if (entity.getChineseNameCode().contains(str)) {// 判断名字编码中是否包含关键字
						entity.setHeightBegin(entity.getChineseNameCode().indexOf(str));// 获得对应字符出现的位置
						entity.setHeightCount(str.length());// 获得高亮的长度
						listSon.add(entity);// 把对应的联系人信息添加到联系人List中
					} else {// 当名字中没有包含关键字时
						entity.setHeightBegin(0);// 不需要高亮
						entity.setHeightCount(0);
					}
				}

			}
			// The old contents are cleared only after the scan is done, because listSon is built
			// from contactMgr's list and not from this one.
			contactUserList.clear();// 清空之间的数据
			contactUserList.addAll(listSon);// 把搜到的数据放进去
			contactAdapter.resetList(contactUserList);// 重置适配器的数据
		} else {
			contactUserList.clear();
			contactUserList.addAll(contactMgr.GetInviteContactData());
			contactAdapter.resetList(contactUserList);
			contactAdapter.setIfsearch(false);// 把适配器的状态设置为非搜索
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.invitebtn_back) {
			finish();
		} else if (v.getId() == R.id.invitebtn_sumbit) {
			// Each checked contact adds its name and number followed by a comma. Two checked
			// contacts "A"/"1" and "B"/"2" give "A,B," and "1,2,". The order is whatever order the
			// adapter's map iterates in.
			String names = "";
			String numbers = "";
			Map<ContactUser, Boolean> checkMap = contactAdapter.getCheckIfMap();
			for (Map.Entry<ContactUser, Boolean> entityMap : checkMap.entrySet()) {
				if (entityMap.getValue()) {
					names += entityMap.getKey().getName() + ",";
					numbers += entityMap.getKey().getNumbers() + ",";
				}
			}
			// Both strings stay empty when nothing is checked, so no activity is started in that
			// case.
			if (!TextUtils.isEmpty(names) && !TextUtils.isEmpty(numbers)) {
				Intent intent = new Intent(this, SendInviteActivity.class);
				intent.putExtra("names", names);
				intent.putExtra("numbers", numbers);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.contact_btn_search_clear){
			// Setting the text to empty fires afterTextChanged, which restores the full list.
			contact_searchText.setText("");
		}
	}

	/**
	 * 点击保存CheckBox的状态
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's checkbox is flipped straight away so the user sees the change. The adapter's
		// map is then updated to the same value, because that map is what submit and the invite
		// menu read.
		CheckBox cb = (CheckBox) view.findViewById(R.id.widget_checkbox);
		boolean ischecked = cb.isChecked();
		cb.setChecked(!ischecked);

		//记录CheckBox的状态
		ContactUser entityObj = (ContactUser) contactAdapter.getItem(position);
		contactAdapter.setCheckIfMap(entityObj, !ischecked);
		return;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();// 获得菜单对象
		inflater.inflate(R.menu.menu_check, menu);// 把菜单实例化
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_check_all) {
			// Check-all and cancel change only the adapter's state, so notifyDataSetChanged is
			// needed to redraw the visible checkboxes.
			contactAdapter.setCheckAll(true);// 全选
			contactAdapter.notifyDataSetChanged();// 重置
			return true;
		} else if (item.getItemId() == R.id.menu_invite) {
			// This builds the same comma-joined strings as the submit button and applies the same
			// empty check before starting SendInviteActivity.
			String names = "";
			String numbers = "";
			Map<ContactUser, Boolean> checkMap = contactAdapter.getCheckIfMap();
			for (Map.Entry<ContactUser, Boolean> entityMap : checkMap.entrySet()) {
				if (entityMap.getValue()) {
					names += entityMap.getKey().getName() + ",";
					numbers += entityMap.getKey().getNumbers() + ",";
				}
			}
			if (!TextUtils.isEmpty(names) && !TextUtils.isEmpty(numbers)) {
				Intent intent = new Intent(this, SendInviteActivity.class);
				intent.putExtra("names", names);
				intent.putExtra("numbers", numbers);
				startActivity(intent);
			}
			return true;
		} else if (item.getItemId() == R.id.menu_check_cancel) {
			contactAdapter.setCheckAll(false);
			contactAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
