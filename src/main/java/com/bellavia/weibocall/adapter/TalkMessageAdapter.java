/*
 * Renders a chat conversation in which each TalkMessage becomes a receive or send bubble. Its time
 * is shortened relative to now, and its body gets web and email links. A checked state kept per
 * message backs the delete checkboxes, which show only while goDel is on. resetList,
 * setCheckIfMap, setCheckAll and setGoDel change that state, but none of them redraws the list, so
 * rows reflect changes only on the next getView.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.util.LinkifyUtil;
import com.bellavia.weibocall.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkMessageAdapter extends BaseAdapter {

	
	Context mContext;
	List<TalkMessage> objects ;
	/**
	 * Delete-mode flag read in getView; a change takes effect when rows are next drawn.
	 */
	boolean goDel=false;
    /**
     * Checked state per message, kept apart from the views because rows are inflated anew on every
     * call. A message missing from the map is added as unchecked when it is first drawn.
     */
    private Map<TalkMessage,Boolean> checkIfMap=new HashMap<TalkMessage,Boolean>();
	public TalkMessageAdapter(Context context, List<TalkMessage> objects) {
		mContext = context;
		this.objects = objects;
	}
	/**
	 * Replaces every checked state with an unchecked entry for each message in tempList; objects,
	 * the list rows are drawn from, is not changed.
	 */
	public void resetList(List<TalkMessage> tempList){
		this.checkIfMap.clear();
		for(TalkMessage entityObj:tempList){
			this.checkIfMap.put(entityObj,false);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TalkMessage talkMessage = objects.get(position);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// convertView is not reused: the layout depends on the message direction, so each row is
		// inflated to match its own message.
		View itemview = null;
		
		if(talkMessage.getMsgDirect() == TalkMessage.MESSAGE_RECEIVE.intValue()){
			itemview = inflater.inflate(R.layout.talkmns_message_receive_layout,null);
		}
		else{
			itemview = inflater.inflate(R.layout.talkmns_message_send_layout,null);
		}
					
		TextView mns_time = (TextView) itemview.findViewById(R.id.mns_time);
		mns_time.setText(this.getDataFormat(talkMessage.getTime()));
		TextView mns_body = (TextView) itemview.findViewById(R.id.mns_body);
		mns_body.setText(talkMessage.getContent());
		// Runs after setText, so the links are added to this message's body.
		LinkifyUtil.addLinks(mns_body, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        CheckBox widgetCheckbox=(CheckBox) itemview.findViewById(R.id.for_del_pic);
        Boolean ifcheck=this.checkIfMap.get(talkMessage);
        if(ifcheck==null){
        	this.checkIfMap.put(talkMessage, false);
        	ifcheck=false;
        }
        widgetCheckbox.setChecked(ifcheck);
        
        if(this.goDel){
        	widgetCheckbox.setVisibility(View.VISIBLE);
        }else{
        	widgetCheckbox.setVisibility(View.GONE);
        }

		return itemview;
	}
	@Override
	public int getCount() {
		// Unlike the other adapters, this has no null check, so objects must be set.
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
  public void setGoDel(boolean goDel){
	  this.goDel=goDel;
  }

  /**
   * Parses "yyyy-MM-dd HH:mm:ss" and shortens it. A time from today keeps only "HH:mm:ss", for
   * example 09:05:30. One from an earlier day this year becomes "MM-dd HH:mm:ss". Older times, and
   * strings that fail to parse, are returned unchanged.
   */
  private String getDataFormat(String time){
				
			try {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										
				Date date = sf.parse(time);
				Date nowDate = new Date();
				
				if((date.getYear() == nowDate.getYear())
						&& (date.getMonth() == nowDate.getMonth())
						&& (date.getDate() == nowDate.getDate())){
					SimpleDateFormat sftemp = new SimpleDateFormat("HH:mm:ss");
					time = sftemp.format(date);
				}
				else if(date.getYear() == nowDate.getYear()){
					SimpleDateFormat sftemp = new SimpleDateFormat("MM-dd HH:mm:ss");
					time = sftemp.format(date);
			
				}
				
			
			} catch (Exception e) {
				
			}
			
        return time;		
  }
  

  public Map<TalkMessage, Boolean> getCheckIfMap() {
		return checkIfMap;
	}

	public void setCheckIfMap(TalkMessage entityObj,boolean values) {
		this.checkIfMap.put(entityObj, values);
	}

	/**
	 * Only messages already in the map are updated; a message not yet drawn or reset is absent and
	 * is still drawn unchecked, even after setCheckAll(true).
	 */
	public void setCheckAll(boolean checked){
		for(Map.Entry<TalkMessage, Boolean> entityMap:this.checkIfMap.entrySet()){
			this.checkIfMap.put(entityMap.getKey(), checked);
		}
	}
}
