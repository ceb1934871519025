/*
 * Binds grouped call-log entries to call_log_by_ans_item rows, each showing a name, a call-type
 * icon, a repeat count and the entry's time. Each row's detail button opens
 * CalllogContactDetailActivity for that entry. It passes the entry's id, QzId, name and line
 * number, plus whether the friend manager knows the contact. Friend lookups go through the
 * application's friend manager, taken once in the constructor from the context's application
 * object, which must be a UCPhoneApp.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.CalllogsByAnalysis;
import com.bellavia.uc.entity.Friend;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.activity.CalllogContactDetailActivity;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallLogByAnsAdapter extends BaseAdapter {

	Context mContext;
	List<CalllogsByAnalysis> objects;
	/**
	 * Count at which the "(n)" suffix is hidden, so an entry with this count shows only the name.
	 */
	private static Integer COUNTCALLSFORSHOW=1;
	UCPhoneApp qzWeiBoCallApp;
	
	
	public CallLogByAnsAdapter(Context context, List<CalllogsByAnalysis> objects) {
		this.mContext = context;
		this.objects = objects;	
		qzWeiBoCallApp=(UCPhoneApp)context.getApplicationContext();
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
			view = LayoutInflater.from(mContext).inflate(R.layout.call_log_by_ans_item, null);
		}
		
		CalllogsByAnalysis entity = objects.get(position);
		TextView byansname=(TextView) view.findViewById(R.id.byansname);
		ImageView byanstypeImage=(ImageView)view.findViewById(R.id.byanstypeImage);
		TextView byanscount=(TextView)view.findViewById(R.id.byanscount);
		TextView byanscalltime=(TextView)view.findViewById(R.id.byanscalltime);
		Button byansdetial=(Button)view.findViewById(R.id.byansdetial);
		// A null result from the friend manager marks the entry as a stranger. The click listener
		// below captures that flag and sends it as "YES" or "NO" under "StrangerContact".
		Friend friend=qzWeiBoCallApp.getFriendMgr().getFriendByQzId(entity.getQzId());
		boolean isStranger;
		if(null==friend){
			isStranger=true;
		}else{
			isStranger=false;
		}
		// The position is stored as the button's tag so the listener can look the entry up when
		// clicked. A fresh listener replaces the old one each time a recycled row is rebound.
		byansdetial.setTag(position);
		byansdetial.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getTag()==null)return;
				int pos=(Integer)v.getTag();
				CalllogsByAnalysis calllog=objects.get(pos);
				Intent intent=new Intent(mContext,CalllogContactDetailActivity.class);
				intent.putExtra("anasisd_id", calllog.getId());
				intent.putExtra("qzID", calllog.getQzId());
				intent.putExtra("name", calllog.getName());
				intent.putExtra("lineNumber", calllog.getLineNumber());
				if(isStranger){
					intent.putExtra("StrangerContact", "YES");
				}else{
					intent.putExtra("StrangerContact", "NO");
				}
				mContext.startActivity(intent);
			}
		});
		// Missed calls get a red name, and all other types get a black one. Any type that is
		// neither missed nor incoming is shown with the outgoing icon.
		if (entity.getType() == CallLog.Calls.MISSED_TYPE) {
			byanstypeImage.setImageResource(R.drawable.call_log_header_missed_call);
			byansname.setTextColor(mContext.getResources().getColor(R.color.red));
		}else {
			if(entity.getType()==CallLog.Calls.INCOMING_TYPE){
				byanstypeImage.setImageResource(R.drawable.call_log_header_incoming_call);
			}else {
				byanstypeImage.setImageResource(R.drawable.call_log_header_outgoing_call);
			}
			byansname.setTextColor(mContext.getResources().getColor(R.color.text_black));
		}
		
		byansname.setText(entity.getName());
		// For example, a count of 3 prints "(3)" after the name, while a count of 1 leaves the
		// field empty.
		if(entity.getCountCalls()==COUNTCALLSFORSHOW){
			byanscount.setText("");
		}else{
			byanscount.setText("("+entity.getCountCalls()+")");
		}
		Date old=new Date(entity.getDate());
		Date now=new Date();
		SimpleDateFormat sdf;
		// This is the same day check as in CallLogAdapter: entries from today show the today label
		// and HH:mm, and older entries show MM-dd HH:mm.
		if(old.getDate()==now.getDate()&&old.getMonth()==now.getMonth()&&old.getYear()==now.getYear()){
			sdf=new SimpleDateFormat(mContext.getString(R.string.today)+" HH:mm");
		}else{
			sdf=new SimpleDateFormat("MM-dd HH:mm");
		}
		byanscalltime.setText(sdf.format(old));
		return view;
	}
}
