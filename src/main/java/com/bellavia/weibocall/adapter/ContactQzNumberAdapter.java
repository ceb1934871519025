/*
 * Shows one row per map, with a number and a status icon. It stores each row's type and line
 * number as view tags so a click handler can read them from the row itself.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.weibocall.R;

import java.util.List;
import java.util.Map;

public class ContactQzNumberAdapter extends BaseAdapter {

	/**
	 * Row types read from each map's "type" entry: CALL rows show the online or offline call icon,
	 * and MNS rows show a send icon.
	 */
	public static final int CALL = 0;
	public static final int MNS = 1;
	
	Context mContext;
	List<Map<String, Object>> objects;
	
	public ContactQzNumberAdapter(Context context, List<Map<String, Object>> objects) {
		this.mContext = context;
		this.objects = objects;		
	}

	@Override
	public int getCount() {
		return (objects == null) ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return (objects == null) ? null : objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R
					.layout.contact_qznumber_item, null);
		}
		
		Map<String, Object> map = objects.get(position);
		String accountNumber = (String) map.get("accountNumber");
		String linenumber = (String) map.get("linenumber");
		// type and status are unboxed in the comparisons below, so every map needs a type, and
		// CALL rows also need a status.
		Boolean status = (Boolean) map.get("status");
		Integer type = (Integer) map.get("type");

		TextView numberView = (TextView) view.findViewById(R.id.qzNumber);
		numberView.setText(accountNumber);
		
		ImageView statusImg = (ImageView) view.findViewById(R.id.qzStatusImage);
		// Types other than CALL and MNS leave the icon untouched, so a recycled row keeps whatever
		// icon it last showed.
		if(type == CALL){
			if (status) {				
				statusImg.setImageResource(R.drawable.detial_btn_call_online);
	        }else{
	        	statusImg.setImageResource(R.drawable.detial_btn_call_offline);
	        }
		} else if (type == MNS) {
			statusImg.setImageResource(R.drawable.send_mns);
		}
		// The tags are keyed by view ids, so readers call getTag with R.id.qzStatusImage for the
		// type and R.id.qzNumber for the line number.
		view.setTag(R.id.qzStatusImage, type) ;
		view.setTag(R.id.qzNumber, linenumber) ;
		return view;
	}
}
