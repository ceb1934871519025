/*
 * Settings screen made of four lists (media, network, friend-status push and system), each filled
 * with labels from string resources through BaseSetAdapter. Each container layout is resized to
 * fit all its rows. Tapping a row flips the checkbox inside that row's view and saves the new
 * state through QzAccountMgr. Some toggles also trigger a follow-up: a network info update, a
 * broadcast, or a notification refresh. Rows are identified by comparing their label text with the
 * resource strings, so the labels must differ from one another.
 */
package com.bellavia.weibocall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.util.PxDipChangeUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.BaseSetAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.constant.UCPhoneBroadcastConstants;

import java.util.ArrayList;
import java.util.List;

public class BasicSetActivity extends QzBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	// 全局数据对象
	UCPhoneApp application;
	
	QzAccountMgr qzAccountMgr;

	LinearLayout firstLayout;
	LinearLayout secondLayout;
	LinearLayout thirdLayout;
	LinearLayout forthLayout;
	
	ListView mediaSetList;
	ListView netSetList;
	ListView systemSetList;
	ListView stateSetList;
	
	Button baseSetBtnBack;

	BaseSetAdapter mediaSetAdapter;
	BaseSetAdapter netSetAdapter;
	BaseSetAdapter systemSetAdapter;
	BaseSetAdapter stateSetAdapter;
	
	/**
	 * Pixel height of one 48dp row, computed in onCreate before any list init uses it.
	 */
	int px = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_set);
		
		application = (UCPhoneApp) getApplication();
		qzAccountMgr = application.getAccountMgr();
		
		// Must run before the list init methods, because changeLayoutParams multiplies by this
		// value.
		px = PxDipChangeUtil.dpToPx(48,this);

		//初始化控件
		initView();

		// initView must run first, because each list init resizes a container layout that initView
		// looks up.
		initMediaSetList();
		initNetSetList();
		initStateSetList();
		initSystemSetList();

	}

	/**
	 * Height is px times rows plus 10. For example, px 96 (48dp at density 2) with four rows gives
	 * 394 pixels. The layout's existing params object is changed in place and returned.
	 */
	private LinearLayout.LayoutParams changeLayoutParams(int size,LinearLayout layout)
	{
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) layout.getLayoutParams();
		para.height = px * size + 10;
		para.width = LinearLayout.LayoutParams.FILL_PARENT;

		return para;
	}
	private void initView()
	{
		firstLayout = (LinearLayout)findViewById(R.id.firstLayout);
		secondLayout = (LinearLayout)findViewById(R.id.secondLayout);
		thirdLayout = (LinearLayout)findViewById(R.id.thirdLayout);
		forthLayout = (LinearLayout)findViewById(R.id.forthLayout);
		
		baseSetBtnBack = (Button)findViewById(R.id.baseSetBtn_back);

		baseSetBtnBack.setOnClickListener(this);
	}

	//初始化媒体设置listview
	private void initMediaSetList()
	{
		// The insertion order here is the row order on screen.
		List<String> objects = new ArrayList<String>();
		objects.add(getResources().getString(R.string.base_dial_tone));
		objects.add(getResources().getString(R.string.show_notifications_icon));
		objects.add(getResources().getString(R.string.base_get_msg_ring));
		objects.add(getResources().getString(R.string.base_get_msg_vibrator));
		
		mediaSetList = (ListView) findViewById(R.id.mediaSetList);
		mediaSetAdapter = new BaseSetAdapter(this, objects);
		mediaSetList.setAdapter(mediaSetAdapter);
		mediaSetList.setOnItemClickListener(this);
		firstLayout.setLayoutParams(changeLayoutParams(objects.size(),firstLayout));
	}
	
	//初始化网络设置
	private void initNetSetList()
	{
		List<String> objects = new ArrayList<String>();
		objects.add(getResources().getString(R.string.base_network));
		
		netSetList = (ListView) findViewById(R.id.netSetList);
		netSetAdapter = new BaseSetAdapter(this, objects);
		netSetList.setAdapter(netSetAdapter);
		netSetList.setOnItemClickListener(this);
		secondLayout.setLayoutParams(changeLayoutParams(objects.size(),secondLayout));
	}
	
	//初始化状态推送设置
	private void initStateSetList()
	{
		List<String> objects = new ArrayList<String>();
		objects.add(getResources().getString(R.string.push_friend_status));
		
		stateSetList = (ListView) findViewById(R.id.stateSetList);
		stateSetAdapter = new BaseSetAdapter(this, objects);
		stateSetList.setAdapter(stateSetAdapter);
		stateSetList.setOnItemClickListener(this);
		thirdLayout.setLayoutParams(changeLayoutParams(objects.size(),thirdLayout));
	}
	
	//初始化系统设置
	private void initSystemSetList()
	{
		List<String> objects = new ArrayList<String>();
		objects.add(getResources().getString(R.string.startup_auto_run));
		objects.add(getResources().getString(R.string.exit_alive_service));
		
		systemSetList = (ListView) findViewById(R.id.systemSetList);
		systemSetAdapter = new BaseSetAdapter(this, objects);
		systemSetList.setAdapter(systemSetAdapter);
		systemSetList.setOnItemClickListener(this);
		forthLayout.setLayoutParams(changeLayoutParams(objects.size(),forthLayout));
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.baseSetBtn_back)
		{
			finish();
		}
	}
	
	@Override
	//ListView中选项的点击事件
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row's label string, matched against the resource strings below.
		String baseName = (String) parent.getAdapter().getItem(position);
		
		// Expects the adapter's row layout to contain widget_checkbox; the checkbox state is the
		// only record of the setting on this screen.
		CheckBox widgetCheckbox = (CheckBox) view.findViewById(R.id.widget_checkbox);
		
		// Each branch inverts the checkbox first and then saves the checkbox's new state, so the
		// saved value is always the state after the toggle.
		if (baseName.equals(getResources().getString(R.string.base_dial_tone)))
		{
			if (widgetCheckbox.isChecked())
			{
				widgetCheckbox.setChecked(false);
			}
			else
			{
				widgetCheckbox.setChecked(true);
			}
			
			qzAccountMgr.setQzIsBaseDialTone(widgetCheckbox.isChecked());
		}
		else if (baseName.equals(getResources().getString(R.string.base_network)))
		{
			if (widgetCheckbox.isChecked())
			{
				widgetCheckbox.setChecked(false);
			}
			else
			{
				widgetCheckbox.setChecked(true);
			}
			
			qzAccountMgr.setQzIfAllowBaseNetwork(widgetCheckbox.isChecked());
			// Once the flag is saved, the network manager updates its network info.
			application.getNetworkMgr().networkInfoUpdate();
		}
		else if (baseName.equals(getResources().getString(R.string.push_friend_status)))
		{
			if (widgetCheckbox.isChecked())
			{
				widgetCheckbox.setChecked(false);
			}
			else
			{
				widgetCheckbox.setChecked(true);
			}
			
			qzAccountMgr.setQzIsPushFriendStatus(widgetCheckbox.isChecked());
			// Broadcasts the change so that other components listening for this action can react
			// to the new push setting.
			Intent intent = new Intent(UCPhoneBroadcastConstants.ACTION_FRIEND_PUSH_STATUS_CHANGE);
			sendBroadcast(intent);
		}
		else if (baseName.equals(getResources().getString(R.string.show_notifications_icon)))
		{
			if (widgetCheckbox.isChecked())
			{
				widgetCheckbox.setChecked(false);
			}
			else
			{
				widgetCheckbox.setChecked(true);
			}
			
			qzAccountMgr.setQzShowNotificationsIcon(widgetCheckbox.isChecked());
			// The notification is shown again so it reflects the saved icon setting.
			application.getNotificationMgr().showNotification();
		}
		else if (baseName.equals(getResources().getString(R.string.startup_auto_run)))
		{
			if (widgetCheckbox.isChecked())
			{
				widgetCheckbox.setChecked(false);
			}
			else
			{
				widgetCheckbox.setChecked(true);
			}
			
			// These two system settings are only saved; no other action follows on this screen.
			qzAccountMgr.setQzStartupAutoRun(widgetCheckbox.isChecked());
		}
		else if (baseName.equals(getResources().getString(R.string.exit_alive_service)))
		{
			if (widgetCheckbox.isChecked())
			{
				widgetCheckbox.setChecked(false);
			}
			else
			{
				widgetCheckbox.setChecked(true);
			}
			
			qzAccountMgr.setQzExitAliveService(widgetCheckbox.isChecked());
		}
		else if (baseName.equals(getResources().getString(R.string.base_get_msg_ring)))
		{
			if (widgetCheckbox.isChecked())
			{
				widgetCheckbox.setChecked(false);
			}
			else
			{
				widgetCheckbox.setChecked(true);
			}
			
			qzAccountMgr.setQzBaseGetMsgRing(widgetCheckbox.isChecked());
		}
		else if (baseName.equals(getResources().getString(R.string.base_get_msg_vibrator)))
		{
			if (widgetCheckbox.isChecked())
			{
				widgetCheckbox.setChecked(false);
			}
			else
			{
				widgetCheckbox.setChecked(true);
			}
			
			qzAccountMgr.setQzBaseGetMsgVibrator(widgetCheckbox.isChecked());
		}
	}
}
