/*
 * Lists contacts with a name, a phone number line, a photo and a call button, and also serves as
 * the list's SectionIndexer. setSecTionsPosition must run after the list is set or reordered: it
 * records where each run of first characters starts and sorts those characters with a
 * Chinese-locale collator into sections. While ifsearch is on, getView colours the matched part of
 * the search number or the name. The call button appears for contacts with entries in their id
 * map. It is live when the application's network, call and account managers report at least one
 * entry callable, and the same test runs again at click time to choose whom to call.
 */
package com.bellavia.weibocall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.entity.Friend;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	Context mContext;
	List<ContactUser> objects;
	/**
	 * Maps each section's first character to the list position where that character's run starts.
	 */
	HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	// 索引：各联系人名字的首字符
	String[] sections;
	UCPhoneApp application;

	/**
	 * Chinese-locale ordering used to sort the section characters.
	 */
	RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
	
	public ContactAdapter(Context context,List<ContactUser> objects) {
		this.mContext = context;
		this.objects = objects;	
		this.application=(UCPhoneApp)context.getApplicationContext();
	}
	
	/**
	 * Set through setIfsearch; when true, getView highlights the match range.
	 */
	boolean ifsearch=false;
	
	public void setSecTionsPosition(){
		// Starts as "#", the same key used for contacts without a name. Because of that, a run of
		// unnamed contacts at the very start of the list produces no "#" entry.
		String prevFirstChar="#";		
		alphaIndexer.clear();
		for (int i = 0, size = objects.size(); i < size; i++) {  
            ContactUser c = objects.get(i);  
            String firstChar;
            if(TextUtils.isEmpty(c.getName())){
            	firstChar="#";
            }else{
	            firstChar=c.getName().substring(0, 1); 
            }
            // Only the first index of each run is stored. If a character reappears after a
            // different run, put replaces its earlier index. For example, names "An", "Al", "Bo"
            // give A→0 and B→2.
            if(!prevFirstChar.equals(firstChar)){
            	alphaIndexer.put(firstChar, i); 
            }
            prevFirstChar=firstChar;
        }
		Set<String> sectionLetters = alphaIndexer.keySet();
        // 将set转换为list,以使用Collections.sort方法进行排序   
        List<String> sectionList = new ArrayList<String>(sectionLetters);

        // sections stays null until this method has run, so getSections and getPositionForSection
        // depend on it being called first.
        Collections.sort(sectionList,collator);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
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
			view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
		}
		
		ContactUser entityObj = objects.get(position);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView phonNumber= (TextView) view.findViewById(R.id.phone_number);
		// With a search active and a matched number present, the number is shown with the match
		// range coloured and the name is left plain. For example, begin 2 and count 3 colour
		// characters 2 to 4.
		if(!TextUtils.isEmpty(entityObj.getSearchNumber())&&ifsearch){
    		SpannableString sp = new SpannableString(entityObj.getSearchNumber());
    		int begin=entityObj.getHeightBegin();
    		int end=begin+entityObj.getHeightCount();
    		sp.setSpan(new ForegroundColorSpan(0xffff9900), begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    		phonNumber.setText(sp);
    		name.setText(entityObj.getName());
		}else{
	    	// Otherwise the name is coloured, but only when there is a match and its start lies
	    	// inside the name.
	    	if(entityObj.getHeightCount()>0&&ifsearch&&entityObj.getHeightBegin()<entityObj.getName().length()){
	    		SpannableString sp = new SpannableString(entityObj.getName());
	    		int begin=entityObj.getHeightBegin();
	    		int end=begin+entityObj.getHeightCount();
	    		sp.setSpan(new ForegroundColorSpan(0xffff9900), begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	    		name.setText(sp);		//设置内容				
	    	}else{
		    	name.setText(entityObj.getName());
	    	}    	

			// Shows the first number, with an ellipsis added when the contact has more than one
			// number; with no numbers the field is emptied.
			if(entityObj.getNumberList().size()==1){
	    		phonNumber.setText(entityObj.getNumberList().get(0));
	    	}else if(entityObj.getNumberList().size()>1){
	    		phonNumber.setText(entityObj.getNumberList().get(0)+"……");
	    	}else{
	    		phonNumber.setText("");
	    	}
    	}
		
		Button statusImage_call=(Button) view.findViewById(R.id.statusImage_call);
		// The position tag lets the listener find the contact for whichever row the recycled
		// button now belongs to.
		statusImage_call.setTag(position);
		boolean isonline=false;
		if(entityObj.getQzIdMap().size()>0){
			statusImage_call.setVisibility(View.VISIBLE);
			for(Map.Entry<String,String> entityMap:entityObj.getQzIdMap().entrySet()){
				Friend friend=application.getFriendMgr().getFriendByQzId(entityMap.getValue());
				// An entry counts as online only when the network is allowed now and the soft
				// phone is registered. On top of that, one of these must hold: push friend status
				// is off, the application's status map flags the entry's value, or the matching
				// friend supports push.
				if(application.getNetworkMgr().isNetworkAllowedNow()&&application.getCallMgr().getIsSoftPhoneRegister()&&(!application.getAccountMgr().getQzIsPushFriendStatus()||application.getStatusMapItem(entityMap.getValue())||(friend!=null&&friend.getIsSupportPush()))){
					isonline=true;
					break;
				}
			}
			if(isonline){
				statusImage_call.setBackgroundResource(R.drawable.button_call);
				statusImage_call.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						if(v.getTag()==null)return;
						int pos=(Integer)v.getTag();
						// At click time the test is repeated for each entry and the matching keys
						// are collected. One match calls straight away, several open a picker
						// listing the keys, and none does nothing.
						final ContactUser cusr=objects.get(pos);
						if(cusr!=null){
							final List<String> numberOnlineList=new ArrayList<String>();
							for(Map.Entry<String,String> entityMap:cusr.getQzIdMap().entrySet()){
								Friend friend=application.getFriendMgr().getFriendByQzId(entityMap.getValue());
								if(application.getNetworkMgr().isNetworkAllowedNow()&&application.getCallMgr().getIsSoftPhoneRegister()&&(!application.getAccountMgr().getQzIsPushFriendStatus()||application.getStatusMapItem(entityMap.getValue())||(friend!=null&&friend.getIsSupportPush()))){
									numberOnlineList.add(entityMap.getKey());
								}
							}
							if(numberOnlineList.size()==1){
								// The chosen key is mapped back through getQzIdMapItem to get the
								// value passed to makeCallByCallerQzId.
								application.getCallMgr().makeCallByCallerQzId(cusr.getQzIdMapItem(numberOnlineList.get(0)),mContext);
							}else if(numberOnlineList.size()>1){
								final String[] nums=numberOnlineList.toArray(new String[numberOnlineList.size()]);
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setItems(nums, new DialogInterface.OnClickListener() {									
									@Override
									public void onClick(DialogInterface dialog, int which) {										
										application.getCallMgr().makeCallByCallerQzId(cusr.getQzIdMapItem(nums[which]),mContext);
									}
								});
								builder.show();
							}
						}
					}
				});
			}else{
				statusImage_call.setBackgroundResource(R.drawable.call_offline);
				// The listener is cleared so a recycled button does not keep calling the contact
				// it showed before.
				statusImage_call.setOnClickListener(null);
			}
		}else{
			statusImage_call.setVisibility(View.INVISIBLE);
		}		
		
		ImageView headImage=(ImageView) view.findViewById(R.id.contactImage);
		application.getContactMgr().bindImageView(headImage, entityObj.getPhotoId(),application.getDefaultBitmap());	
		return view;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {  
        // Section indexes past the end are clamped to the last section, and the stored start
        // position is unboxed on return.
        if(section >= sections.length){  
            section = sections.length - 1;  
        }  
        return alphaIndexer.get(sections[section]);  
    }

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	/**
	 * Replaces the application object used for manager lookups, which the constructor otherwise
	 * takes from the context.
	 */
	public void setQzWeiBoCallApp(UCPhoneApp qzWeiBoCallApp) {
		this.application = qzWeiBoCallApp;
	}

	public boolean isIfsearch() {
		return ifsearch;
	}

	public void setIfsearch(boolean ifsearch) {
		this.ifsearch = ifsearch;
	}	

}
