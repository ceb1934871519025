/*
 * Adapter for a list of friend-authorization messages, one row per TalkMessage. Each row shows a
 * time relative to now, plus an icon, title and sentence chosen by the message's auth type
 * ("request" or "reply") and its reply type. The sentence joins the friend's name, which getView
 * wraps in brackets in place, with a resource string. Any other auth type shows an error text.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.weibocall.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ApplyFriendAdapter extends BaseAdapter {
	Context mContext;
	List<TalkMessage> objects;

	public ApplyFriendAdapter(Context context, List<TalkMessage> objects) {
		mContext = context;
		this.objects = objects;
	}

	@Override
	public int getCount() {

		// A null list yields zero rows, so getView, which reads the list without a null check, is
		// only reached when it is non-null.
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
			// A supplied convertView is reused, so a row can still carry visibility states set for
			// an earlier position.
			view = LayoutInflater.from(mContext).inflate(R.layout.apply_friend_item, null);
		}
		TalkMessage entityObj = objects.get(position);
		TextView typeName = (TextView) view.findViewById(R.id.typeName);
		TextView time = (TextView) view.findViewById(R.id.time);
		ImageView typeImage = (ImageView) view.findViewById(R.id.typeImage);
		ImageView imageGo = (ImageView) view.findViewById(R.id.image_go);
		TextView typeThing = (TextView) view.findViewById(R.id.type_thing);

		TextView nameString = (TextView) view.findViewById(R.id.name_string);
		TextView request_thing = (TextView) view.findViewById(R.id.request_thing);

		time.setText(getDataFormat(entityObj.getTime()));
		// The entity is modified in place and getView runs many times per item, so the "[" check
		// keeps the brackets from stacking: "Tom" becomes "[Tom]" once and stays so. A name that
		// already contains "[" is left unchanged.
		if (!TextUtils.isEmpty(entityObj.getFriendAuthName()) && !entityObj.getFriendAuthName().contains("[")) {
			entityObj.setFriendAuthName("[" + entityObj.getFriendAuthName() + "]");
		}

		// getFriendAuthType must be non-null, because equals is called on it directly.
		if (entityObj.getFriendAuthType().equals("request")) {
			// 好友申请
			typeThing.setVisibility(View.GONE);
			typeName.setText(mContext.getResources().getString(R.string.back_request_msg));
			typeImage.setImageResource(R.drawable.type_request);
			String replyType = "";
			// With no reply yet, the arrow shows and the status text is hidden. "agree", "refuse"
			// and "ignore" hide the arrow and show a parenthesized status. "agree_and_add" shows
			// both, and any other reply type hides the arrow and leaves the status empty.
			if (!TextUtils.isEmpty(entityObj.getFriendAuthReplyType())) {
				imageGo.setVisibility(View.INVISIBLE);
				if (entityObj.getFriendAuthReplyType().equals("agree")) {
					replyType = "(" + mContext.getResources().getString(R.string.back_request_agree_msg) + ")";
				} else if (entityObj.getFriendAuthReplyType().equals("refuse")) {
					replyType = "(" + mContext.getResources().getString(R.string.back_request_refuse_msg) + ")";
				} else if (entityObj.getFriendAuthReplyType().equals("ignore")) {
					replyType = "(" + mContext.getResources().getString(R.string.back_request_ignore_msg) + ")";
				} else if (entityObj.getFriendAuthReplyType().equals("agree_and_add")) {
					imageGo.setVisibility(View.VISIBLE);
					replyType = "(" + mContext.getResources().getString(R.string.back_request_add_msg) + ")";
				}
			} else {
				imageGo.setVisibility(View.VISIBLE);
			}
			request_thing.setText(replyType);
			if (!TextUtils.isEmpty(replyType)) {
				request_thing.setVisibility(View.VISIBLE);
			} else {
				request_thing.setVisibility(View.INVISIBLE);
			}
			nameString.setText(entityObj.getFriendAuthName() + mContext.getResources().getString(R.string.request_msg_string));

		} else if (entityObj.getFriendAuthType().equals("reply")) {
			// 好友回复
			request_thing.setVisibility(View.INVISIBLE);
			imageGo.setVisibility(View.INVISIBLE);
			typeImage.setImageResource(R.drawable.type_reply);
			typeName.setText(mContext.getResources().getString(R.string.back_reply_msg));
			// In the reply branch the reply type must be non-null. Only "refuse" shows the extra
			// typeThing label, and only "agree" and "agree_and_add" show the arrow.
			if (entityObj.getFriendAuthReplyType().equals("agree")) {
				imageGo.setVisibility(View.VISIBLE);
				nameString.setText(entityObj.getFriendAuthName() + mContext.getResources().getString(R.string.back_reply_agree_msg));
				typeThing.setVisibility(View.GONE);
			} else if (entityObj.getFriendAuthReplyType().equals("refuse")) {
				nameString.setText(entityObj.getFriendAuthName() + mContext.getResources().getString(R.string.back_reply_refuse_msg));
				typeThing.setVisibility(View.VISIBLE);
				typeThing.setText(mContext.getResources().getString(R.string.apply_refuse));
			} else if (entityObj.getFriendAuthReplyType().equals("ignore")) {
				nameString.setText(entityObj.getFriendAuthName() + mContext.getResources().getString(R.string.back_reply_ignore_msg));
				typeThing.setVisibility(View.GONE);
			} else if (entityObj.getFriendAuthReplyType().equals("agree_and_add")) {
				imageGo.setVisibility(View.VISIBLE);
				nameString.setText(entityObj.getFriendAuthName() + mContext.getResources().getString(R.string.back_reply_add_msg));
				typeThing.setVisibility(View.GONE);
			} else {
				nameString.setText(mContext.getResources().getString(R.string.back_error_msg));
				typeThing.setVisibility(View.GONE);
			}
		} else {
			imageGo.setVisibility(View.INVISIBLE);
			typeImage.setImageResource(R.drawable.type_reply);
			typeThing.setVisibility(View.VISIBLE);
			typeName.setText(mContext.getResources().getString(R.string.back_reply_msg));
			nameString.setText(mContext.getResources().getString(R.string.back_error_msg));

		}
		return view;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and picks the shortest label: the same calendar day gives the
	 * today prefix plus HH:mm, and the previous day of the same month gives the yesterday prefix
	 * plus HH:mm. Otherwise it gives MM-dd within the current year, or the full date for other
	 * years.
	 */
	private String getDataFormat(String time) {

		String formatTime = "";
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sDateFormat.parse(time);
			Date nowDate = new Date();
			if (date.getYear() == nowDate.getYear() && date.getMonth() == nowDate.getMonth() && date.getDate() == nowDate.getDate()) {
				formatTime = mContext.getResources().getString(R.string.today) + new SimpleDateFormat("HH:mm").format(date);
			} else if (date.getYear() == nowDate.getYear() && date.getMonth() == nowDate.getMonth() && date.getDate() == (nowDate.getDate() - 1)) {
				formatTime = mContext.getResources().getString(R.string.yesterday) + new SimpleDateFormat("HH:mm").format(date);
			} else if (date.getYear() == nowDate.getYear()) {
				formatTime = new SimpleDateFormat("MM-dd").format(date);
			} else {
				formatTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
			}
		} catch (Exception e) {
			// Any parse failure, including a null or malformed string, returns the input as given.
			formatTime = time;
		}
		return formatTime;

	}

}
