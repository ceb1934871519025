/*
 * Renders system notifications from a list of TalkMessage entries in reused system_msg_item rows.
 * Each row shows the message time and content, plus a label and icon picked from the message's
 * new-register weibo type. Address-book and sina registrations get their own labels with the
 * friend-add icon, and anything else is shown as a plain system message.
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

import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {

	Context mContext;
	List<TalkMessage> objects;
	
    public SystemMsgAdapter(Context context, List<TalkMessage> objects) {
		mContext = context;
		this.objects = objects;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return null == objects ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return null == objects ? null : objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        // Recycled rows are reused; time, content, label and icon are all reset below, so nothing
        // from an earlier message lingers.
        View itemview = convertView;
		if(null == itemview){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			itemview = inflater.inflate(R.layout.system_msg_item, null);
		}
		
		TalkMessage entityObj = objects.get(position);
		
		TextView time = (TextView)itemview.findViewById(R.id.system_time);
		ImageView typeImage = (ImageView)itemview.findViewById(R.id.typeImage);
		TextView typeName = (TextView)itemview.findViewById(R.id.typeName);
		TextView content = (TextView)itemview.findViewById(R.id.system_msg_content);

		time.setText(entityObj.getTime());
		content.setText(entityObj.getContent());
		String weiboType = entityObj.getNewRegisterWeiboType();
		
		// TextUtils.isEmpty covers both null and empty strings. A message without a registration
		// type therefore gets the plain system label and logo, the same as an unknown type in the
		// final branch.
		if(TextUtils.isEmpty(weiboType)){
	        typeName.setText(mContext.getResources().getString(R.string.msg_system));
	        typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.system_normal_logo));
		}
		else if(weiboType.equals("addr")){
	        // "addr" and "sina" share the friend-add icon and differ only in the label string.
	        typeName.setText(mContext.getResources().getString(R.string.system_addr_msg));
	        typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.system_friend_add));
		}
		else if(weiboType.equals("sina")){
	        typeName.setText(mContext.getResources().getString(R.string.system_sina_msg));
	        typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.system_friend_add));
		}
		else{
	        typeName.setText(mContext.getResources().getString(R.string.msg_system));
	        typeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.system_normal_logo));
		}
		
		return itemview;
	}

}
