/*
 * Shows friend or followed accounts with a name, avatar and checkbox for choosing whom to invite.
 * Choices are kept in checkIfMap, keyed by FriendBoundAccount, so they follow the account instead
 * of the row. resetList clears the map, marks the given accounts unchecked and records their
 * number; getView fills gaps and the checkbox listener writes clicks. setCheckAll and
 * setCheckReverse rewrite every stored entry without refreshing the list.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 好友或关注用户来源的邀请adapter
 */
public class InviteFriendAdapter extends BaseAdapter{
	Context mContext;
	List<FriendBoundAccount> objects;
	/**
	 * Holds the size of the last list passed to resetList; it is 0 until then.
	 */
	int totalCount = 0;
	int newCount = 0;
	/**
	 * Matching relies on FriendBoundAccount's equals and hashCode.
	 */
	private Map<FriendBoundAccount, Boolean> checkIfMap = new HashMap<FriendBoundAccount, Boolean>();
	UCPhoneApp application;

	public InviteFriendAdapter(Context context, List<FriendBoundAccount> objects) {
		mContext = context;
		this.objects = objects;
		application = (UCPhoneApp) context.getApplicationContext();
	}

	// 返回数据的个数
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	// 返回一个对象
	public Object getItem(int position) {
		return objects == null ? null : objects.get(position);
	}

	// 返回Item的id
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With three accounts, totalCount becomes 3 and the map holds those three, each false; the
	 * shown list is left unchanged, and a null tempList throws NullPointerException.
	 */
	public void resetList(List<FriendBoundAccount> tempList) {
		totalCount = tempList.size();
		checkIfMap.clear();
		for (
				Iterator<FriendBoundAccount> iterator = tempList.iterator();iterator.hasNext();					
				) {
			FriendBoundAccount entityObj = iterator.next();
			checkIfMap.put(entityObj, false);
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// 获得布局加载器
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// 将布局文件拆成view对象
			view = inflater.inflate(R.layout.invite_friend_item, null);
		} else
			view = convertView;

		// 取出对象
		FriendBoundAccount entityObj = objects.get(position);

		// 设置名称
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(entityObj.getName());

		CheckBox widgetCheckbox = (CheckBox) view.findViewById(R.id.widget_checkbox);
		widgetCheckbox.setTag(position);
		// The listener stores the box's state after the click toggled it, for the account found at
		// the tagged position.
		widgetCheckbox.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(arg0.getTag() != null){
					int pos = (Integer)arg0.getTag();
					FriendBoundAccount friBA = objects.get(pos);
					if (friBA != null) {
						checkIfMap.put(friBA, ((CheckBox)arg0).isChecked());
					}
				}
			}
			
		});
		// An account missing from the map is added as unchecked, and setChecked does not fire the
		// click listener, so binding writes nothing more.
		Boolean ifcheck = checkIfMap.get(entityObj);
		if (ifcheck == null) {
			checkIfMap.put(entityObj, false);
			ifcheck = false;
		}
		widgetCheckbox.setChecked(ifcheck);

		ImageView headImage = (ImageView) view.findViewById(R.id.contactImage);
		// The avatar comes from the profile URL with no address uid, and the app's default detail
		// bitmap is passed in.
		application.getFriendMgr().bindImageView(headImage,
				null, 
				entityObj.getProfileImageUrl(), 
				application.getDefaultDetailBitmap(),
				false);

		return view;
	}

	/**
	 * Returns the live map, so callers see each click as soon as it happens.
	 */
	public Map<FriendBoundAccount, Boolean> getCheckIfMap() {
		return checkIfMap;
	}

	public void setCheckIfMap(FriendBoundAccount key, boolean values) {
		checkIfMap.put(key, values);
	}

	public void setCheckAll(boolean checked) {
		for (Iterator<?> iterator = checkIfMap.entrySet().iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<FriendBoundAccount, Boolean> entityMap = (Map.Entry<FriendBoundAccount, Boolean>) iterator.next();
			// Overwriting existing keys during entrySet iteration is not a structural change, so
			// the loop runs without ConcurrentModificationException.
			checkIfMap.put(entityMap.getKey(), checked);
		}
	}

	public void setCheckReverse() {
		for (Iterator<?> iterator = checkIfMap.entrySet().iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<FriendBoundAccount, Boolean> entityMap = (Map.Entry<FriendBoundAccount, Boolean>) iterator.next();
			// Reverses each choice, so a map of {A=false} becomes {A=true}.
			checkIfMap.put(entityMap.getKey(), !entityMap.getValue());
		}
	}

}
