/*
 * Builds rows for choosing a friend to message: the name with an optional search highlight, an
 * avatar, and a send icon that shows whether the friend can receive. The friend manager is fetched
 * once in the constructor and used for every avatar. Search mode is switched through setIfsearch
 * and read on each getView.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.List;

/**
 * 好友adapter
 */
public class FriendSendMsnAdapter extends BaseAdapter{
	Context mContext;
	List<Friend> objects;
	/**
	 * Cached from the UCPhoneApp in the constructor, so the Context's application must be a
	 * UCPhoneApp.
	 */
	FriendMgr friendMgr;
	boolean ifsearch = false;

	public FriendSendMsnAdapter(Context context, List<Friend> objects) {
		mContext = context;
		this.objects = objects;
		friendMgr = ((UCPhoneApp) context.getApplicationContext()).getFriendMgr();
	}

	// 返回数据的个数
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	// 返回一个对象
	public Object getItem(int position) {
		// Null only when the list is null; an out-of-range position goes to List.get and throws.
		return objects == null ? null : objects.get(position);
	}

	// 返回Item的id
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// 获得布局加载器
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// 将布局文件拆成view对象
			view = inflater.inflate(R.layout.friend_send_mns_item, null);
		} else
			view = convertView;

		// 取出对象
		Friend entityObj = objects.get(position);

		// 设置名称，搜索时高亮匹配部分
		TextView name = (TextView) view.findViewById(R.id.name);
		// Highlight needs search mode and a positive match length; begin 0 with count 3 on "Zhang"
		// colors "Zha".
		if (entityObj.getHeightCount() > 0 && ifsearch) {
			SpannableString sp = new SpannableString(entityObj.getName());
			int begin = entityObj.getHeightBegin();
			int end = begin + entityObj.getHeightCount();
			sp.setSpan(new ForegroundColorSpan(0xffff9900), begin,
					end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			name.setText(sp);
		} else {
			name.setText(entityObj.getName());
		}

		// The avatar is bound from the address uid and profile URL.
		ImageView headImage = (ImageView) view.findViewById(R.id.contactImage);
		friendMgr.bindImageView(headImage,
				entityObj.getAddrUid(), 
				entityObj.getProfileImageUrl(), 
				null,
				true);
		
		ImageView mnsImage = (ImageView) view.findViewById(R.id.send_mns_img);
		// The off icon is shown only when the friend neither supports push nor is online; either
		// flag being true gives the normal send icon.
		if(!entityObj.getIsSupportPush() && !entityObj.getIsOnline()){
			mnsImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.send_mns_off));
		}else{
			mnsImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.send_mns));
		}
		
		return view;
	}

	public boolean isIfsearch() {
		return ifsearch;
	}

	public void setIfsearch(boolean ifsearch) {
		this.ifsearch = ifsearch;
	}

}
