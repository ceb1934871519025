/*
 * Shows a contact's phone numbers, one row per map in the list, each with the number and a home,
 * mobile, work or other label. Each map is read through its "accountNumber" string and its "type"
 * Integer, which holds one of the contacts provider's Phone.TYPE values.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellavia.weibocall.R;

import java.util.List;
import java.util.Map;

public class ContactNumberAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<Map<String, Object>> objects;
	
	public ContactNumberAdapter(Context context,List<Map<String, Object>> objects) {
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
			view = LayoutInflater.from(mContext).inflate(R.layout
					.contact_number_item, null);
		}
		
		Map<String, Object> map = objects.get(position);
		String accountNumber = (String) map.get("accountNumber");
		Integer type = (Integer) map.get("type");

		TextView numberTypeView = (TextView) view.findViewById(R.id.itemTitle);
		TextView numberView = (TextView) view.findViewById(R.id.number);
		numberView.setText(accountNumber);
		// A missing type and any type other than home, mobile or work both get the "other" label.
		// For example, a type of Phone.TYPE_MOBILE shows the mobile label, while null shows the
		// other label.
		if(type != null){
			switch (type){
			case Phone.TYPE_HOME:
				numberTypeView.setText(R.string.phone_type_home);
				break;
			case Phone.TYPE_MOBILE:
				numberTypeView.setText(R.string.phone_type_mobile);
				break;
			case Phone.TYPE_WORK:
				numberTypeView.setText(R.string.phone_type_work);
				break;
			default:
				numberTypeView.setText(R.string.phone_type_other);
				break;
			}
		} else {
			numberTypeView.setText(R.string.phone_type_other);
		}
		return view;
	}
}
