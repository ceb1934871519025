package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.List;

/**
 * 搜索用户结果adapter. Shows the activity's own list, which the activity refills while paging.
 */
public class SearchFriendsAdapter extends BaseAdapter {
	Context mContext;
	List<Friend> objects;
	UCPhoneApp application;

	public SearchFriendsAdapter(Context context, List<Friend> objects) {
		mContext = context;
		this.objects = objects;
		application = (UCPhoneApp) context.getApplicationContext();
	}

	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	public Object getItem(int position) {
		if (objects == null || position >= objects.size())
			return null;
		else
			return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.addfriend_search_item, null);
		}

		Friend entityObj = objects.get(position);
		TextView name = (TextView) view.findViewById(R.id.invitefriendName);
		name.setText(entityObj.getName());

		ImageView headImage = (ImageView) view.findViewById(R.id.addfriendImage);
		application.getFriendMgr().bindImageView(headImage,
				entityObj.getAddrUid(),
				entityObj.getProfileImageUrl(),
				null,
				true);
		return view;
	}
}
