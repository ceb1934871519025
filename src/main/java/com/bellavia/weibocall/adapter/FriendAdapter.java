/*
 * Feeds a list view with one row per Friend, showing the name, a call button and an avatar. When
 * search mode is on, part of the name is colored using the highlight start and length stored on
 * each Friend. Each getView decides whether the call button is active by asking the UCPhoneApp's
 * network, call and account managers. A click reads the row position back from the button's tag
 * and passes that friend's QzId to the call manager.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.List;

/**
 * 好友adapter
 */
public class FriendAdapter extends BaseAdapter{
	Context mContext;
	List<Friend> objects;
	UCPhoneApp qzWeiBoCallApp;
	/**
	 * Search mode flag changed only through setIfsearch; it does not refresh the list, so rows
	 * already on screen keep their look until they are bound again.
	 */
	boolean ifsearch = false;

	public FriendAdapter(Context context, List<Friend> objects) {
		mContext = context;
		this.objects = objects;
		// The Context's application object must be a UCPhoneApp, or this cast throws
		// ClassCastException.
		qzWeiBoCallApp = (UCPhoneApp) context.getApplicationContext();
	}

	// 返回数据的个数
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	// 返回一个对象
	public Object getItem(int position) {
		// A position at or past the end gives null instead of an exception; a negative position
		// still reaches List.get and throws.
		if (objects == null || position >= objects.size())
			return null;
		else
			return objects.get(position);
	}

	// 返回Item的id
	public long getItemId(int position) {
		// The row id is the position itself, so ids move whenever items are inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// 获得布局加载器
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// 将布局文件拆成view对象
			view = inflater.inflate(R.layout.friend_item, null);
		} else
			view = convertView;

		// 取出对象
		Friend entityObj = objects.get(position);

		// 设置名称，搜索时高亮匹配部分
		TextView name = (TextView) view.findViewById(R.id.name);
		// The name is highlighted only when search mode is on, the match length is positive and
		// the start falls inside the name; for "Alice" with begin 1 and count 2, end is 3 and "li"
		// is colored.
		if (entityObj.getHeightCount() > 0 && ifsearch
				&& entityObj.getHeightBegin() < entityObj.getName().length()) {
			SpannableString sp = new SpannableString(entityObj.getName());
			int begin = entityObj.getHeightBegin();
			int end = begin + entityObj.getHeightCount();
			sp.setSpan(new ForegroundColorSpan(0xffff9900), begin,
					end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			name.setText(sp);
		} else {
			name.setText(entityObj.getName());
		}

		Button statusImage_call = (Button) view.findViewById(R.id.statusImage_call);
		
		// The button is disabled if the network is not allowed now, if the soft phone is not
		// registered, or if push friend status is on and this friend neither supports push nor is
		// online.
		if(!qzWeiBoCallApp.getNetworkMgr().isNetworkAllowedNow()||!qzWeiBoCallApp.getCallMgr().getIsSoftPhoneRegister()||
				(qzWeiBoCallApp.getAccountMgr().getQzIsPushFriendStatus()&&(!entityObj.getIsSupportPush()&&!entityObj.getIsOnline())) ){
			statusImage_call.setEnabled(false);
			statusImage_call.setBackgroundResource(R.drawable.call_offline);
		}else{
			statusImage_call.setEnabled(true);
			statusImage_call.setBackgroundResource(R.drawable.button_call);
			// The position goes into the tag so the listener finds the friend at click time;
			// recycled views get a new tag on each bind through this branch.
			statusImage_call.setTag(position);
			statusImage_call.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(v.getTag() != null){
						int pos = (Integer)v.getTag();
						// The friend is looked up in the current list when the click happens, not
						// when the row was bound.
						Friend fri = objects.get(pos);
						if (fri != null) {
							qzWeiBoCallApp.getCallMgr().makeCallByCallerQzId(fri.getQzId(), mContext);
						}
						
					}
					
				}
				
			});
		}

		ImageView headImage = (ImageView) view.findViewById(R.id.contactImage);
		// The avatar is bound from the address uid and profile image URL through the shared friend
		// manager.
		qzWeiBoCallApp.getFriendMgr().bindImageView(headImage,
				entityObj.getAddrUid(), 
				entityObj.getProfileImageUrl(), 
				null,
				true);
		
		return view;
	}

	public boolean isIfsearch() {
		return ifsearch;
	}

	public void setIfsearch(boolean ifsearch) {
		this.ifsearch = ifsearch;
	}

}
