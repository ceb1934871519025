/*
 * Adapter that lists setting names, each with a checkbox showing the setting's current value.
 * getView matches the row text against string resources and reads the matching flag from the
 * application's account manager. A name matching no resource leaves the checkbox untouched, so on
 * a reused row it keeps its earlier state.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.List;

public class BaseSetAdapter extends BaseAdapter {
	Context mContext;
	UCPhoneApp qzWeiBoCallApp;
	List<String> setList;
	Boolean checked;

	public BaseSetAdapter(Context context, List<String> objects) {
		mContext = context;
		// The application context must be a UCPhoneApp, or this cast fails during construction.
		qzWeiBoCallApp = (UCPhoneApp) context.getApplicationContext();
		setList = objects;
	}

	@Override
	public int getCount() {

		return setList == null ? 0 : setList.size();
	}

	@Override
	public Object getItem(int position) {
		return setList == null ? null : setList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The list is read without a null check; only getCount guards against null, which means
		// zero rows.
		String baseName = setList.get(position);
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.base_set_item, null);
		}
		TextView baseNameText = (TextView) view.findViewById(R.id.baseName);
		baseNameText.setText(baseName);
		CheckBox widgetCheckbox = (CheckBox) view.findViewById(R.id.widget_checkbox);
		// Matching is exact string equality with the localized resource text, so the names in the
		// list must come from these same resources.
		if (baseName.equals(mContext.getResources().getString(R.string.base_dial_tone))) {
			widgetCheckbox.setChecked(qzWeiBoCallApp.getAccountMgr().getQzIsBaseDialTone());
		} else if (baseName.equals(mContext.getResources().getString(R.string.base_network))) {
			widgetCheckbox.setChecked(qzWeiBoCallApp.getAccountMgr().getQzIfAllowBaseNetwork());
		} else if (baseName.equals(mContext.getResources().getString(R.string.push_friend_status))) {
			widgetCheckbox.setChecked(qzWeiBoCallApp.getAccountMgr().getQzIsPushFriendStatus());
		} else if (baseName.equals(mContext.getResources().getString(R.string.show_notifications_icon))) {
			widgetCheckbox.setChecked(qzWeiBoCallApp.getAccountMgr().getQzShowNotificationsIcon());
		} else if (baseName.equals(mContext.getResources().getString(R.string.startup_auto_run))) {
			widgetCheckbox.setChecked(qzWeiBoCallApp.getAccountMgr().getQzStartupAutoRun());
		} else if (baseName.equals(mContext.getResources().getString(R.string.exit_alive_service))) {
			widgetCheckbox.setChecked(qzWeiBoCallApp.getAccountMgr().getQzExitAliveService());
		} else if (baseName.equals(mContext.getResources().getString(R.string.base_get_msg_ring))) {
			widgetCheckbox.setChecked(qzWeiBoCallApp.getAccountMgr().getQzBaseGetMsgRing());
		} else if (baseName.equals(mContext.getResources().getString(R.string.base_get_msg_vibrator))) {
			widgetCheckbox.setChecked(qzWeiBoCallApp.getAccountMgr().getQzBaseGetMsgVibrator());
		}
		return view;
	}

}
