/*
 * Supplies the five cells of the bottom navigation grid, pairing an icon array and a title array
 * by position. The selected index, network state, new-message flag and pad mode are kept in fields
 * that getView reads on every bind. SetFocus, SetNetWork and setNewMns store their value and call
 * notifyDataSetChanged, while setIpadShow and resetImageIdByIndex only store it. Position 0 can
 * swap its icon for pad mode, position 3 carries the new-message badge and position 4 the network
 * badge.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellavia.uc.constant.WeiBoCallConstants;
import com.bellavia.weibocall.R;

/**
 * 底部导航栏Adapter
 */
public class ImageAdapter extends BaseAdapter {

	Context myContext;

	private int itemBgId; // 背景图片ID
	private int itemBgNumalId; // 背景图片ID
	
	/**
	 * Starts with index 2, the third cell, selected.
	 */
	private int oldItemClick = 2; // 一开始聚焦图片的下标

	/**
	 * getView compares this with two constants; any other value shows the unavailable badge.
	 */
	private int netGetType = WeiBoCallConstants.NET_TYPE_WIFI_OR_3G; //记录网络状态
	
	/**
	 * Non-zero asks for the badge on cell 3; getView sets it back to 0 whenever it hides that
	 * badge.
	 */
	private int newMns = 0;//表示是否有新消息
	
	private int ipadShow = 0;//0：手机模式，1：pad模式
	// 初始化图片
	private Integer[] mImageIds = { R.drawable.gd_record_main,
			R.drawable.gd_contacts_main, R.drawable.gd_friend_main,
			R.drawable.gd_mns_main, R.drawable.gd_set_main };
	/**
	 * Must match mImageIds in length, because getCount uses mImageIds while getView indexes both
	 * arrays by the same position.
	 */
	private Integer[] mTitleIds = { R.string.gd_record_title,
			R.string.gd_contacts_title, R.string.gd_friend_title,
			R.string.gd_mns_title, R.string.gd_set_title };

	public ImageAdapter(Context c) {
		myContext = c;
		itemBgId = R.drawable.gd_item_bg;
		itemBgNumalId = R.drawable.gd_item_bg_numal;
	}

	/**
	 * Replaces one icon id without redrawing; an index outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void resetImageIdByIndex(int iID, int index) {
		if(mImageIds != null){
			mImageIds[index] = iID;
		}
	}
	
	// 返回数据的个数
	public int getCount() {
		return mImageIds.length;
	}

	// 返回一个对象
	public Object getItem(int position) {
		return position;
	}

	// 返回Item的id
	public long getItemId(int position) {
		return position;
	}

	// 这个方法返回一个View被显示在指定的位置。
	// 我们可以从这个View中得到Layout，然后通过findViewById()方法来获得里面的TextView和ImageView
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// 获得布局加载器
			LayoutInflater inflater = LayoutInflater.from(myContext);
			// 将布局文件拆成view对象
			view = inflater.inflate(R.layout.home_grid_view_item, null);
		} else
			view = convertView;

		// 得到布局文件
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.grItemLayout);
		// Only the cell equal to oldItemClick gets the selected background; every other cell is
		// reset to the normal one.
		if (position == oldItemClick) {
			layout.setBackgroundResource(itemBgId); // 获得焦点
		} else {
			layout.setBackgroundResource(itemBgNumalId); // 释放焦点
		}

		ImageView image = (ImageView) view.findViewById(R.id.grItemImage);
		// In pad mode cell 0 uses a fixed icon, so a change made through resetImageIdByIndex at
		// index 0 shows only in phone mode.
		if(position == 0){
			if(ipadShow == 0)
				image.setImageResource(mImageIds[0]);
			else
				image.setImageResource(R.drawable.gd_record_main_close);
		}else
		    image.setImageResource(mImageIds[position]);
		
		ImageView imageTitle = (ImageView) view.findViewById(R.id.image_title);
		// Cell 4 hides its badge for WIFI_OR_3G, shows the GPS badge for MOBILE_2G and shows the
		// unavailable badge otherwise.
		if(position == 4){
			if (netGetType == WeiBoCallConstants.NET_TYPE_WIFI_OR_3G) {
				imageTitle.setVisibility(View.INVISIBLE);
			}else if (netGetType == WeiBoCallConstants.NET_TYPE_MOBILE_2G) {// 当前有网，位置信息不可用
				imageTitle.setBackgroundResource(R.drawable.gd_net_gps_img);
				imageTitle.setVisibility(View.VISIBLE);
			}else {// 网络不可用
				imageTitle.setBackgroundResource(R.drawable.gd_net_dial_unable_img);
				imageTitle.setVisibility(View.VISIBLE);
			}
		}else if(position == 3){
			// 有新消息且未选中该项时显示提示，否则隐藏并清零
			if (newMns != 0 && oldItemClick != 3) {
				imageTitle.setBackgroundResource(R.drawable.new_mns);
				imageTitle.setVisibility(View.VISIBLE);
			}else{
				// Hiding also clears the flag: after setNewMns(1) with cell 2 selected the badge
				// shows; SetFocus(3) redraws and clears it; going back with SetFocus(2) shows no
				// badge until setNewMns is called again.
				imageTitle.setVisibility(View.INVISIBLE);
				newMns = 0;
			}
		}else{
			imageTitle.setVisibility(View.INVISIBLE);
		}

		// 文字标题
		TextView grTextTitle = (TextView) view.findViewById(R.id.grTextTitle);
		grTextTitle.setText(mTitleIds[position]);
		return view; // 返回一个View
	}
	

	/**
	 * Returns the current icon id stored at the index, not the pad-mode replacement.
	 */
	public Integer getcheckedImageIDPostion(int theindex) {
		return mImageIds[theindex];
	}
	
	/**
	 * Takes effect only at the next redraw, since it does not call notifyDataSetChanged.
	 */
	public void setIpadShow(boolean ifIpadShow) {
		if (ifIpadShow) {
			ipadShow = 1;
		}else{
			ipadShow = 0;
		}
	}
	
	/**
	 * Moves the selected background to the given cell and redraws at once.
	 */
	public void SetFocus(int index) {
		oldItemClick = index;
		notifyDataSetChanged();
	}

	public int getOldItemClick() {
		return oldItemClick;
	}

	public void SetNetWork(int netWorkState) {
		this.netGetType = netWorkState;
		notifyDataSetChanged();
	}

	public void setNewMns(int newMns) {
		this.newMns = newMns;
		notifyDataSetChanged();
	}

}
