/*
 * Renders a list of settings titles as rows of the moreset_weibo_item layout and reuses recycled
 * row views. Each row shows its title and the fixed can_go_in button background. Its icon is
 * chosen by matching the title against localized string resources, and the title is stored as the
 * row's view tag.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.weibocall.R;

import java.util.List;

public class MoresetBaseSetAdapter extends BaseAdapter {

	/**
	 * Used both to inflate rows and to resolve the string and drawable resources that decide each
	 * icon.
	 */
	Context mContext;
	List<String> objects;
	
	public MoresetBaseSetAdapter(Context context, List<String> objects) {
		mContext = context;
		this.objects = objects;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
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
		
		// A recycled row is reused as is; text, background and icon are all overwritten below, so
		// nothing from an earlier title survives reuse.
		View itemview = convertView;
		if(null == itemview){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			itemview = inflater.inflate(R.layout.moreset_weibo_item, null);
		}
		
		String setTitle = objects.get(position);
		
		ImageView weiboIco = (ImageView)itemview.findViewById(R.id.weibo_ico);
		Button weiboBtn = (Button)itemview.findViewById(R.id.weibo_btn);
		TextView weiboText = (TextView)itemview.findViewById(R.id.weibo_text);
		weiboText.setText(setTitle);
		
		weiboBtn.setBackgroundResource(R.drawable.can_go_in);
		
		// Titles are compared with the current locale's strings, so a title that matches none of
		// them falls through to title_icon. The base settings and server address entries share
		// base_set_icon.
		if(setTitle.equals(mContext.getResources().getString(R.string.user_base_set)))
			weiboIco.setImageResource(R.drawable.base_set_icon);
		else if(setTitle.equals(mContext.getResources().getString(R.string.server_address_set)))
			weiboIco.setImageResource(R.drawable.base_set_icon);
		else if(setTitle.equals(mContext.getResources().getString(R.string.about_us)))
			weiboIco.setImageResource(R.drawable.title_icon);
		else if(setTitle.equals(mContext.getResources().getString(R.string.grade_msg)))
			weiboIco.setImageResource(R.drawable.grade_msg_icon);
		else if(setTitle.equals(mContext.getResources().getString(R.string.use_help)))
			weiboIco.setImageResource(R.drawable.use_help_img);
		else
			weiboIco.setImageResource(R.drawable.title_icon);
			
        // The tag holds the title, so code that receives the row view can tell which setting it
        // represents.
        itemview.setTag(setTitle);
		return itemview;
	}

}
