/*
 * Lists the accounts bound to one friend, each row showing an icon chosen by account type, the
 * account name and an enter button. It reuses the moreset_weibo_item row layout and reads straight
 * from the list it was given.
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

import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.weibocall.R;

import java.util.List;

public class FriendDetailWeiboAdapter extends BaseAdapter{
	Context mContext;
	List<FriendBoundAccount> boundAccountList;

	public FriendDetailWeiboAdapter(Context context,
                                    List<FriendBoundAccount> boundAccountList) {
		mContext = context;
		this.boundAccountList = boundAccountList;
	}

	// 返回数据的个数
	public int getCount() {
		return boundAccountList == null ? 0 : boundAccountList.size();
	}

	// 返回一个对象
	public Object getItem(int position) {
		// Gives null only when the list itself is null; any position outside the list still
		// reaches List.get and throws.
		return boundAccountList == null ? null : boundAccountList
				.get(position);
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
		FriendBoundAccount account = boundAccountList.get(position);

		// Only the types "addr", "sina", "tenc" and "ucms" set an icon; any other type sets none,
		// so a recycled row keeps the icon it showed before, and a null type throws on equals.
		ImageView weiboIco = (ImageView) view.findViewById(R.id.weibo_ico);
		Button weiboBtn = (Button) view.findViewById(R.id.weibo_btn);
		TextView weiboText = (TextView) view.findViewById(R.id.weibo_text);
		// 判断显示对应的微博图标
		if (account.getType().equals("addr")) { // 通讯录
			weiboIco.setImageResource(R.drawable.addr_logo);

		} else if (account.getType().equals("sina")) { // 新浪微博
			weiboIco.setImageResource(R.drawable.sina_logo);
		} else if (account.getType().equals("tenc")) { // 腾讯微博用户
			weiboIco.setImageResource(R.drawable.tent_logo);
		} else if (account.getType().equals("ucms")) { // 优麦微博用户
			weiboIco.setImageResource(R.drawable.ucm_logo);
		}
		// The button background is reset on every bind, so a recycled row never carries over
		// another look.
		weiboBtn.setBackgroundResource(R.drawable.can_go_in);
		// Address-book entries whose name contains "*" hide the button; type "addr" with name
		// "Li*" gives GONE, while "Li" or any non-addr type gives VISIBLE.
		if (account.getType().equals("addr")
				&& account.getName().contains("*")) { // 通讯录关联
			weiboBtn.setVisibility(View.GONE);
		} else {
			weiboBtn.setVisibility(View.VISIBLE);
		}
		// The name is shown as-is, including any "*" used to decide the button above.
		weiboText.setText(account.getName());
		return view;
	}
}
