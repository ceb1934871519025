/*
 * Shows contacts with a name, number, avatar and checkbox for choosing whom to invite. The choices
 * live in checkIfMap, keyed by the ContactUser object rather than by row, so they survive
 * scrolling and view reuse. resetList seeds the map as unchecked, getView adds any contact it has
 * not seen, checkbox clicks write the clicked state, and setCheckAll and setCheckReverse rewrite
 * every stored entry. getCheckIfMap hands callers the live map.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.ContactUser;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录邀请adapter
 */
public class InviteContactAdapter extends BaseAdapter{
	Context mContext;
	List<ContactUser> objects;
	/**
	 * HashMap matching depends on ContactUser's equals and hashCode; getView's lookup and the
	 * click listener's write both use the objects from the shown list.
	 */
	private Map<ContactUser, Boolean> checkIfMap = new HashMap<ContactUser, Boolean>();
	UCPhoneApp application;
	
	boolean ifsearch = false;

	public InviteContactAdapter(Context context, List<ContactUser> objects) {
		application = (UCPhoneApp) context.getApplicationContext();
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

	/**
	 * Clears every earlier choice, then marks each contact in tempList unchecked; it does not
	 * replace the shown list, and a null tempList throws NullPointerException.
	 */
	public void resetList(List<ContactUser> tempList) {
		checkIfMap.clear();
		for (
				Iterator<ContactUser> iterator = tempList.iterator();iterator.hasNext();					
				) {
			ContactUser entityObj = iterator.next();
			checkIfMap.put(entityObj, false);
		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			// 获得布局加载器
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// 将布局文件拆成view对象
			view = inflater.inflate(R.layout.invite_contact_item, null);
		} else
			view = convertView;

		// 取出对象
		ContactUser entityObj = objects.get(position);
		
		// 设置名称和号码
		TextView name = (TextView) view.findViewById(R.id.name);
        TextView phonNumber = (TextView)view.findViewById(R.id.phone_number);
        
        // Same highlight rule as the other lists: begin 2 with count 2 on "Wang Li" colors "ng".
        if (entityObj.getHeightCount() > 0 && ifsearch) {
        	SpannableString sp = new SpannableString(entityObj.getName());
			int begin = entityObj.getHeightBegin();
			int end = begin + entityObj.getHeightCount();
			sp.setSpan(new ForegroundColorSpan(0xffff9900), begin,
					end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			name.setText(sp);            	
		} else {
			name.setText(entityObj.getName());
		}
		// The number text is whatever getNumbers returns for this contact.
		phonNumber.setText(entityObj.getNumbers());

		CheckBox widgetCheckbox = (CheckBox) view.findViewById(R.id.widget_checkbox);
		// The tag holds this row's position and is rewritten on each bind, so a recycled checkbox
		// points at its new contact.
		widgetCheckbox.setTag(position);
		// isChecked is read after the click has toggled the box, so the stored value is the state
		// the user now sees.
		widgetCheckbox.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(arg0.getTag() != null){
					int pos = (Integer)arg0.getTag();
					ContactUser cusr = objects.get(pos);
					if (cusr != null) {
						checkIfMap.put(cusr, ((CheckBox)arg0).isChecked());
					}
				}
			}
			
		});
		// A contact not yet in the map is stored as false, so the map grows to hold every contact
		// that has been displayed.
		Boolean ifcheck = checkIfMap.get(entityObj);
		if (ifcheck == null) {
			checkIfMap.put(entityObj, false);
			ifcheck = false;
		}
		// setChecked does not fire the OnClickListener, so binding a row never writes back into
		// the map.
		widgetCheckbox.setChecked(ifcheck);

		ImageView headImage = (ImageView) view.findViewById(R.id.contactImage);
		// The avatar is bound from the contact's photo id through the contact manager.
		application.getContactMgr().bindImageView(headImage,
				entityObj.getPhotoId(), 
				null);

		return view;
	}

	/**
	 * Returns the live map, not a copy; changes made through it show on the next redraw.
	 */
	public Map<ContactUser, Boolean> getCheckIfMap() {
		return checkIfMap;
	}

	public void setCheckIfMap(ContactUser key, Boolean values) {
		checkIfMap.put(key, values);
	}

	public void setCheckAll(boolean checked) {
		// Putting an existing key only replaces its value, which is not a structural change, so
		// iterating entrySet while doing it does not throw ConcurrentModificationException; the
		// list is not refreshed here.
		for (Iterator<?> iterator = checkIfMap.entrySet().iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<ContactUser, Boolean> entityMap = (Map.Entry<ContactUser, Boolean>) iterator.next();
			checkIfMap.put(entityMap.getKey(), checked);
		}
	}

	public void setCheckReverse() {
		for (Iterator<?> iterator = checkIfMap.entrySet().iterator(); iterator.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<ContactUser, Boolean> entityMap = (Map.Entry<ContactUser, Boolean>) iterator.next();
			// Flips each stored choice: {A=true, B=false} becomes {A=false, B=true}.
			checkIfMap.put(entityMap.getKey(), !entityMap.getValue());
		}
	}

	public boolean isIfsearch() {
		return ifsearch;
	}

	public void setIfsearch(boolean ifsearch) {
		this.ifsearch = ifsearch;
	}

	
}
