/*
 * Binds a list of call records to call_log_item rows, one record per row. getView reuses a
 * recycled row when it is given one. It fills in the duration through formatDuration and shows the
 * call time, with a "today" prefix for calls from the current day and a month-day prefix for older
 * calls. It picks an icon and a label from the record's call type. The list is held by reference.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.Calllogs;
import com.bellavia.weibocall.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<Calllogs> objects;
	
	public CallLogAdapter(Context context,List<Calllogs> objects) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout.call_log_item, null);
		}
		
		// getView reads objects directly, so it relies on the list being non-null whenever
		// getCount reports rows.
		Calllogs entity = objects.get(position);
		TextView pastTime=(TextView) view.findViewById(R.id.pastTime);
		TextView calltype=(TextView)view.findViewById(R.id.calltype);
		TextView calltime=(TextView)view.findViewById(R.id.calltime);
		ImageView typeImage=(ImageView)view.findViewById(R.id.typeImage);
		pastTime.setText(formatDuration(entity.getDuration()));
		
		Date old=new Date(entity.getDate());
		Date now=new Date();
		SimpleDateFormat sdf;
		// Same-day calls are detected by comparing day of month, month and year with Date's
		// local-time getters. A call from earlier today shows the today label followed by HH:mm,
		// while a call from any other day shows MM-dd HH:mm.
		if(old.getDate()==now.getDate()&&old.getMonth()==now.getMonth()&&old.getYear()==now.getYear()){
			sdf=new SimpleDateFormat(mContext.getString(R.string.today)+" HH:mm");
		}else{
			sdf=new SimpleDateFormat("MM-dd HH:mm");
		}
		calltime.setText(sdf.format(old));
		// Only the outgoing and incoming types get their own icon and label; every other type
		// falls through to the missed icon and label.
		if (entity.getType() == CallLog.Calls.OUTGOING_TYPE) {
			typeImage.setImageResource(R.drawable.call_log_header_outgoing_call);
			calltype.setText(mContext.getResources().getString(R.string.callout));
		}else {
			if(entity.getType() == CallLog.Calls.INCOMING_TYPE){
				typeImage.setImageResource(R.drawable.call_log_header_incoming_call);
				calltype.setText(mContext.getResources().getString(R.string.callin));
			}else{
				typeImage.setImageResource(R.drawable.call_log_header_missed_call);
				calltype.setText(mContext.getResources().getString(R.string.nocall));
			}
		}
		return view;
	}
		
	/**
	 * Splits a count of seconds into whole minutes and leftover seconds for the duration format
	 * resource. For example, 125 gives minutes 2 and seconds 5, while 45 skips the branch and
	 * gives 0 and 45.
	 */
	protected String formatDuration(long elapsedSeconds) {
        long minutes = 0;
        long seconds = elapsedSeconds;

        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        return mContext.getString(R.string.callDetailsDurationFormat, minutes, seconds);
    }
}
