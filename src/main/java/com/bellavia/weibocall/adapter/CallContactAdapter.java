/*
 * Adapter for contact rows showing the name, a phone number that can be highlighted during search,
 * a call button and a photo. The button's look depends on whether any of the contact's linked ids
 * counts as reachable. The ifsearch flag, set through its setter, switches the highlight on and
 * off.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.entity.Friend;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallContactAdapter extends BaseAdapter {
	Context mContext;
	List<ContactUser> objects;
	UCPhoneApp application;
	boolean ifsearch = false;

	public CallContactAdapter(Context context, List<ContactUser> objects) {
		mContext = context;
		this.objects = objects;
		this.application = (UCPhoneApp) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects == null ? null : objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
		}
		ContactUser entityObj = objects.get(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(entityObj.getName());
		TextView phonNumber = (TextView) view.findViewById(R.id.phone_number);
		// The search number is filled from the contact's numbers in place, so a number shows even
		// when no search ran.
		if (TextUtils.isEmpty(entityObj.getSearchNumber()))
			entityObj.setSearchNumber(entityObj.getNumbers());
		// The highlight covers heightCount characters from heightBegin in opaque orange. For
		// example, begin 3 and count 4 colour characters 3 through 6. begin + count must not
		// exceed the string's length, or setSpan throws.
		if (entityObj.getHeightCount() > 0 && ifsearch) {
			SpannableString sp = new SpannableString(entityObj.getSearchNumber());
			int begin = entityObj.getHeightBegin();
			int end = begin + entityObj.getHeightCount();
			sp.setSpan(new ForegroundColorSpan(0xFFFF9900), begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			phonNumber.setText(sp);
		} else {
			phonNumber.setText(entityObj.getSearchNumber());
		}
		Button statusImage_call = (Button) view.findViewById(R.id.statusImage_call);
		boolean isonline = false;
		// getQzIdMap must be non-null. A contact with no linked ids gets an invisible button that
		// still takes its space.
		if (entityObj.getQzIdMap().size() > 0) {
			statusImage_call.setVisibility(View.VISIBLE);
			Iterator iter = entityObj.getQzIdMap().entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entityMap = (Map.Entry) iter.next();
				Friend friend = application.getFriendMgr().getFriendByQzId((String) entityMap.getValue());
				// An id counts as reachable only when the network is allowed and the soft phone is
				// registered. In addition, friend-status push must be off, the id's status map
				// entry must be true, or the friend must support push. One reachable id is enough
				// to mark the button online.
				if (application.getNetworkMgr().isNetworkAllowedNow() && application.getCallMgr().getIsSoftPhoneRegister()
						&& (!application.getAccountMgr().getQzIsPushFriendStatus() || application.getStatusMapItem((String) entityMap.getValue())
								|| (friend != null && friend.getIsSupportPush()))) {
					isonline = true;
				}
			}
			if (isonline) {
				statusImage_call.setBackgroundResource(R.drawable.call_normal);
			} else {
				statusImage_call.setBackgroundResource(R.drawable.call_offline);
			}
		} else {
			statusImage_call.setVisibility(View.INVISIBLE);
		}

		ImageView headImage = (ImageView) view.findViewById(R.id.contactImage);
		application.getContactMgr().bindImageView(headImage, entityObj.getPhotoId(), null);
		return view;
	}

	/**
	 * Replaces the application instance taken from the context in the constructor; later getView
	 * calls use the new one.
	 */
	public void setQzWeiBoCallApp(UCPhoneApp qzWeiBoCallApp) {
		this.application = qzWeiBoCallApp;
	}

	public boolean isIfsearch() {
		return ifsearch;
	}

	/**
	 * Takes effect for rows drawn after the change; rows already on screen keep their current
	 * highlighting.
	 */
	public void setIfsearch(boolean ifsearch) {
		this.ifsearch = ifsearch;
	}

}
