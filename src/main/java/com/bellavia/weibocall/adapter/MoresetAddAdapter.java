/*
 * Lists add or import entries, each described by a string map with the keys "addIco" and
 * "addText". The icon is picked from addIco, and the text is both shown and stored as the row
 * view's tag. Rows reuse the moreset_weibo_item layout.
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
import java.util.Map;

public class MoresetAddAdapter extends BaseAdapter{
	Context mContext;
	/**
	 * Each map must carry "addIco"; if the key is missing, get returns null and the equals call
	 * below throws NullPointerException.
	 */
	List<Map<String, String>> objects;

	public MoresetAddAdapter(Context context,
			List<Map<String, String>> objects) {
		mContext = context;
		this.objects = objects;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// 获得布局加载器
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// 将布局文件拆成view对象
			view = inflater.inflate(R.layout.moreset_weibo_item, null);
		} else
			view = convertView;

		// 取出对象
		Map<String, String> map = objects.get(position);

		// Only "Add", "Load", "Addr", "Sina" and "Tent" set an icon; any other value sets none, so
		// a recycled row keeps its previous icon.
		ImageView weiboIco = (ImageView) view.findViewById(R.id.weibo_ico);
		Button weiboBtn = (Button) view.findViewById(R.id.weibo_btn);
		TextView weiboText = (TextView) view.findViewById(R.id.weibo_text);
		// 设置图标
		if (map.get("addIco").equals("Add")) {
			weiboIco.setImageResource(R.drawable.set_add_friend);
		} else if (map.get("addIco").equals("Load")) {
			weiboIco.setImageResource(R.drawable.addr_logo);
		}else if (map.get("addIco").equals("Addr")) {
			weiboIco.setImageResource(R.drawable.mns_to_send_logo);
		} else if (map.get("addIco").equals("Sina")) { // 新浪微博
			weiboIco.setImageResource(R.drawable.sina_logo);
		} else if (map.get("addIco").equals("Tent")) { // 腾讯微博用户
			weiboIco.setImageResource(R.drawable.tent_logo);
		}
		// The button background is set again on every bind, keeping recycled rows the same.
		weiboBtn.setBackgroundResource(R.drawable.can_go_in);
		weiboText.setText(map.get("addText"));
		// The row's tag is its text, so a click handler can tell the rows apart by that string.
		view.setTag(map.get("addText"));

		return view;
	}
}
