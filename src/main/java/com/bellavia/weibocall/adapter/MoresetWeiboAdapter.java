/*
 * Renders account-binding rows from string maps keyed by the WEIBO_*_KEY constants. The icon key
 * doubles as the row type: "addr" produces a phone-number row. Any other value produces a
 * microblog row whose icon comes from "sina" or "tenc" and whose buttons depend on the bind state.
 * Every row is inflated fresh and tagged with its WEIBO_TEXT_KEY value.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.weibocall.R;
import com.bellavia.weibocall.activity.SinaAuthActivity;

import java.util.List;
import java.util.Map;

public class MoresetWeiboAdapter extends BaseAdapter {

	/**
	 * Keys each row map must supply: WEIBO_ICON_KEY holds the row type and WEIBO_TEXT_KEY the
	 * shown text. WEIBO_BTN_KEY is compared with WEIBO_BIND, and any other value takes the unbound
	 * path.
	 */
	public static final String WEIBO_ICON_KEY = "weiboIco";
	public static final String WEIBO_TEXT_KEY = "weiboText";
	public static final String WEIBO_BTN_KEY = "weiboBtn";
	
	public static final String WEIBO_BIND = "bind";
	public static final String WEIBO_UNBIND = "unbind";
	
	protected Context mContext;
	protected List<Map<String, String>> objects;
	
    public MoresetWeiboAdapter(Context context, List<Map<String, String>> objects) {
		this.mContext = context;
		this.objects = objects;
	}
	
	@Override
	public int getCount() {
		return null == objects ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return null == objects ? null : objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Map<String, String> setItem = objects.get(position);
		// A map without WEIBO_ICON_KEY yields null here, and the equals call below then throws a
		// NullPointerException.
		final String weiboType = setItem.get(MoresetWeiboAdapter.WEIBO_ICON_KEY);
		
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// convertView is ignored and a new row is inflated on every call, because rows of two
		// layouts share the list and a recycled view could have the other layout.
		View itemview = null;
		
		if(weiboType.equals("addr")){
			itemview = inflater.inflate(R.layout.moreset_weibo_addr_item, null);
			ImageView weiboIco = (ImageView)itemview.findViewById(R.id.weibo_ico);
			Button weiboBtn = (Button)itemview.findViewById(R.id.weibo_btn);
			Button weiboBandBtn = (Button)itemview.findViewById(R.id.weibo_band_btn);
			TextView weiboText = (TextView)itemview.findViewById(R.id.weibo_text);
			TextView numberText = (TextView)itemview.findViewById(R.id.number_text);
			
			weiboIco.setImageResource(R.drawable.android_phone);
			// The phone row keeps the button's space with INVISIBLE but drops the band button
			// entirely; its label is fixed and the number comes from WEIBO_TEXT_KEY.
			weiboBtn.setVisibility(View.INVISIBLE);
			weiboBandBtn.setVisibility(View.GONE);
			weiboText.setText(mContext.getResources().getString(R.string.mobile_phone));
			numberText.setText(setItem.get(MoresetWeiboAdapter.WEIBO_TEXT_KEY));
		}
		else{
			itemview = inflater.inflate(R.layout.moreset_weibo_item, null);
			ImageView weiboIco = (ImageView)itemview.findViewById(R.id.weibo_ico);
			Button weiboBtn = (Button)itemview.findViewById(R.id.weibo_btn);
			Button weiboBandBtn = (Button)itemview.findViewById(R.id.weibo_band_btn);
			TextView weiboText = (TextView)itemview.findViewById(R.id.weibo_text);
			
	        // Types other than "sina" and "tenc" keep the layout's default icon.
	        if(weiboType.equals("sina"))
	        	weiboIco.setImageResource(R.drawable.sina_logo);
	        else if(weiboType.equals("tenc"))
	        	weiboIco.setImageResource(R.drawable.tent_logo);
	        
	        // When bound, only weiboBtn shows and the band button's listener is cleared. Otherwise
	        // the band button shows, and on a "sina" row tapping it starts SinaAuthActivity from
	        // the adapter's context. A map without WEIBO_BTN_KEY throws here.
	        if(setItem.get(MoresetWeiboAdapter.WEIBO_BTN_KEY).equals(MoresetWeiboAdapter.WEIBO_BIND)){
		        weiboBtn.setVisibility(View.VISIBLE);
		        weiboBandBtn.setVisibility(View.GONE);
		        weiboBandBtn.setOnClickListener(null);
	        }
	        else{
		        weiboBtn.setVisibility(View.GONE);
		        weiboBandBtn.setVisibility(View.VISIBLE);
		        
		        weiboBandBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(weiboType.equals("sina")){
				        	Intent intent = new Intent(mContext, SinaAuthActivity.class);
				        	mContext.startActivity(intent);
				        }
				        else if(weiboType.equals("tenc")){
				        	
				        }
					}
		        	
		        });
	        }
	        weiboText.setText(setItem.get(MoresetWeiboAdapter.WEIBO_TEXT_KEY));
		}
        
        // Both row kinds are tagged with their WEIBO_TEXT_KEY value, which for the phone row is
        // the number.
        itemview.setTag(setItem.get(MoresetWeiboAdapter.WEIBO_TEXT_KEY));
		return itemview;
	}

}
