/*
 * Shows friends with a checkbox each and keeps their checked state in checkIfMap, keyed by Friend,
 * rather than in the row views. resetList seeds the map with false for a given list. getView adds
 * a false entry for any friend it shows that has none, and clicks write the box's state back.
 * setCheckAll and setCheckReverse change only entries already in the map, and the rows show the
 * new state only once the list is redrawn.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckFriendAdapter extends BaseAdapter {

	Context mContext;
	List<Friend> objects;
	private Map<Friend, Boolean> checkIfMap =new HashMap<Friend, Boolean>();
	FriendMgr friendMgr;

	public CheckFriendAdapter(Context context,List<Friend> objects) {
		this.mContext = context;
		this.objects = objects;	
		friendMgr =((UCPhoneApp)context.getApplicationContext()).getFriendMgr();
	}
	
	/**
	 * Clears all checked state and marks each friend in tempList unchecked; the displayed objects
	 * list itself is not replaced.
	 */
	public void resetList(List<Friend> tempList){
		checkIfMap.clear();
		for(Friend entityObj : tempList){
			checkIfMap.put(entityObj, false);
		}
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
			view = LayoutInflater.from(mContext).inflate(R.layout
					.invite_friend_item, null);
		}
		
		
		Friend entityObj = objects.get(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(entityObj.getName());
		
		CheckBox widgetCheckbox 
	        = (CheckBox)view.findViewById(R.id.widget_checkbox);
		widgetCheckbox.setTag(position);
		// A click listener is used instead of a checked-change listener, so the setChecked call
		// below, made while binding a recycled row, does not write into the map. The position tag
		// lets the listener find the friend for the row the box now belongs to.
		widgetCheckbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getTag()==null)return;
				int pos=(Integer)v.getTag();
				Friend fri=objects.get(pos);
				if(null!=fri){
					checkIfMap.put(fri, ((CheckBox)v).isChecked());
				}
			}
		});
    	// Friends not yet in the map default to unchecked and are added here, so later select-all
    	// and invert calls include them.
    	Boolean ifcheck=checkIfMap.get(entityObj);
		if(null==ifcheck){
			checkIfMap.put(entityObj, false);
			ifcheck=false;
		}
		widgetCheckbox.setChecked(ifcheck);
		
		ImageView headImage=(ImageView) view.findViewById(R.id.contactImage);
		friendMgr.bindImageView(headImage, entityObj.getAddrUid(), entityObj.getProfileImageUrl(), null, true);		
		
		return view;
	}

    public Map<Friend, Boolean> getCheckIfMap() {		
		return checkIfMap;
	}
    
    public void setCheckIfMap(Friend key,Boolean values) {		
		checkIfMap.put(key, values);
	}
    
    /**
     * Works only on keys already present. A friend never passed to resetList and never displayed
     * is not added or changed.
     */
    public void setCheckAll(boolean checked){
    	for (Map.Entry<Friend, Boolean> entityMap : checkIfMap.entrySet()) {
    		checkIfMap.put(entityMap.getKey(), checked);
		}
    }
    
    /**
     * Flips each stored value; for example, {A=true, B=false} becomes {A=false, B=true}.
     */
    public void setCheckReverse(){
    	for (Map.Entry<Friend, Boolean> entityMap : checkIfMap.entrySet()) {
    		checkIfMap.put(entityMap.getKey(), !entityMap.getValue());
		}
    }
    
}
