/*
 * Shows one contact, found by the "ContactId" extra through the application's ContactMgr, with its
 * photo, name and a list of its phone numbers. If no contact is found, a 100 ms delayed handler
 * message shows a toast and closes the screen. Contacts with no entries in getQzIdMap get an
 * invite panel. Others get free-call and free-message buttons that use the map's keys as choices
 * and its values as the call or session target. Whenever a button has more than one candidate, a
 * picker dialog is shown first, and with none it does nothing.
 */
package com.bellavia.weibocall.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.manager.HttpMgr;
import com.bellavia.uc.manager.QzAccountMgr;
import com.bellavia.util.PxDipChangeUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.adapter.ContactNumberAdapter;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDetailActivity  extends QzBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {
   
	private static final int MSG_TO_FINISH_ACTIVITY = 0;
	
	protected ListView numberListView;
	
	Button btnBack;
	Button freeCallBtn;
	Button freeMnsBtn;
	Button inviteBtn;
	protected UCPhoneApp qzWeiBoCallApp;
	
	ImageView headImage;
	TextView nameText;
	
	RelativeLayout inviteLayout;
	LinearLayout qzCallLayout;
	
	protected LinearLayout numberListLayout;
	
	HttpMgr httpMgr;
	QzAccountMgr accountMgr;
	
	protected ContactNumberAdapter  numberAdapter;
	ContactUser contactUser;
	/**
	 * A missing extra is normalised to an empty string so the lookup never receives null.
	 */
	String ContactId="";
	/**
	 * Row height in pixels for the number list, set from 48 dp in onCreate before initView and
	 * initNumberListView use it.
	 */
	int px=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_card);
		qzWeiBoCallApp =(UCPhoneApp) getApplication();
		ContactId = getIntent().getStringExtra("ContactId");
		if(TextUtils.isEmpty(ContactId)){
			ContactId="";
		}
		contactUser = qzWeiBoCallApp.getContactMgr().getContactUserById(ContactId);
		
		httpMgr=qzWeiBoCallApp.getHttpMgr();
		accountMgr=qzWeiBoCallApp.getAccountMgr();
		// Must be set before initNumberListView, which multiplies it by the number count.
		px=PxDipChangeUtil.dpToPx(48, this);
		initView();
		headImage.setImageBitmap(qzWeiBoCallApp.getDefaultDetailBitmap());
		if(contactUser!=null){
			if (!TextUtils.isEmpty(contactUser.getPhotoId())) {
				qzWeiBoCallApp.getContactMgr().bindImageView(headImage, contactUser.getPhotoId() ,qzWeiBoCallApp.getDefaultDetailBitmap());
			}
			nameText.setText(contactUser.getName());
			// An empty map means no number is linked to an in-app id, so the contact can only be
			// invited.
			if (contactUser.getQzIdMap().size()==0) {
				inviteLayout.setVisibility(View.VISIBLE);
				qzCallLayout.setVisibility(View.GONE);
			}else {
				inviteLayout.setVisibility(View.GONE);
				qzCallLayout.setVisibility(View.VISIBLE);
			}
			initNumberListView();
		}else{
			// Only this path posts MSG_TO_FINISH_ACTIVITY.
			handler.sendEmptyMessageDelayed(MSG_TO_FINISH_ACTIVITY, 100);
		}
	}
	
	
	
	
	private void initView() {
		btnBack=(Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		freeCallBtn =(Button) findViewById(R.id.free_call_btn);
		freeCallBtn.setOnClickListener(this);
		freeMnsBtn =(Button) findViewById(R.id.free_mns_btn);
		freeMnsBtn.setOnClickListener(this);
		headImage=(ImageView) findViewById(R.id.head_image);
		nameText=(TextView) findViewById(R.id.name_text);
		
		inviteLayout=(RelativeLayout) findViewById(R.id.inviteLayout);
		inviteBtn=(Button) findViewById(R.id.invite_btn);
		inviteBtn.setOnClickListener(this);
		
		qzCallLayout=(LinearLayout) findViewById(R.id.qzCallLayout);
		numberListLayout=(LinearLayout) findViewById(R.id.numberListLayout);
		numberListView=(ListView) findViewById(R.id.numberList);
		
		
	}
	
	/**
	 * Builds one map per phone number, with key "accountNumber" for the number and "type" for the
	 * value looked up in the manager's number-type map. It then sizes the container to fit every
	 * row.
	 */
	private void initNumberListView() {
		List<Map<String, Object>> numberList=new ArrayList<Map<String,Object>>();
		Map<String, Integer> numberTypeMap=qzWeiBoCallApp.getContactMgr().getNumberTypeMap();
		for (int i = 0; i < contactUser.getNumberList().size(); i++) {
			String number=contactUser.getNumberList().get(i);
			Map<String, Object> map =new HashMap<String, Object>();
			map.put("accountNumber", number);
			map.put("type", numberTypeMap.get(number));
			numberList.add(map);
		}
		LinearLayout.LayoutParams numberListPara=(LinearLayout.LayoutParams) numberListLayout.getLayoutParams();
		// The height is the number count times the row height plus 10. For example, 3 numbers with
		// px at 96 give 3*96+10 = 298 pixels.
		numberListPara.height=numberList.size()*px+10;
		numberListPara.width=LinearLayout.LayoutParams.FILL_PARENT;
		numberListLayout.setLayoutParams(numberListPara);		
		initContactNumberAdapter(numberList);
	}
	
	/**
	 * Protected, so subclasses can supply another adapter. It is called after the container height
	 * is set and then makes the list visible.
	 */
	protected void initContactNumberAdapter(List<Map<String, Object>> numberList) {
		numberAdapter =new ContactNumberAdapter(this, numberList);
		numberListView.setAdapter(numberAdapter);
		numberListLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId()==R.id.btn_back) {
			finish();
		} else if (v.getId()==R.id.invite_btn) {
			// With exactly one number the invite opens directly. With more, the chosen array entry
			// is sent, and with none the tap is ignored.
			final String[] nums = contactUser.getNumberList().toArray(new String[contactUser.getNumberList().size()]);
			if (nums.length==1) {
				Intent intent =new Intent(ContactDetailActivity.this, SendInviteActivity.class);
				intent.putExtra("names", contactUser.getName());
				intent.putExtra("numbers", nums[0]);
				startActivity(intent);
			} else if(nums.length>1){
				new AlertDialog.Builder(this).setItems(nums, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent =new Intent(ContactDetailActivity.this, SendInviteActivity.class);
						intent.putExtra("names", contactUser.getName());
						intent.putExtra("numbers", nums[which]);
						startActivity(intent);
					}
				}).show();
			}
		}else if (v.getId()==R.id.free_call_btn) {
			// The map keys label the choices, and getQzIdMapItem(key) gives the id that is called.
			final String[] numbers = contactUser.getQzIdMap().keySet().toArray(new String[contactUser.getQzIdMap().size()]);
			if (numbers.length==1) {
				qzWeiBoCallApp.getCallMgr().makeCallByCallerQzId(contactUser.getQzIdMapItem(numbers[0]) , this);
			} else if(contactUser.getQzIdMap().size()>1){
				new AlertDialog.Builder(this).setItems(numbers, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						qzWeiBoCallApp.getCallMgr().makeCallByCallerQzId( contactUser.getQzIdMapItem(numbers[which]) , ContactDetailActivity.this);
					}
				}).show();
			}
		} else if(v.getId()==R.id.free_mns_btn){
			// The message screen receives the map value for the chosen key as its session id,
			// together with the contact name.
			final String[] numbers = contactUser.getQzIdMap().keySet().toArray(new String[contactUser.getQzIdMap().size()]);
			if (numbers.length==1) {
				Intent messageIntent=new Intent(this, TalkMessageActivity.class);
				messageIntent.putExtra("sessionUid", contactUser.getQzIdMap().get(numbers[0]));
				messageIntent.putExtra("name", contactUser.getName());
				startActivity(messageIntent);
			} else if(contactUser.getQzIdMap().size()>1){
				new AlertDialog.Builder(this).setItems(numbers, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent messageIntent=new Intent(ContactDetailActivity.this, TalkMessageActivity.class);
						messageIntent.putExtra("sessionUid", contactUser.getQzIdMap().get(numbers[which]));
						messageIntent.putExtra("name", contactUser.getName());
						startActivity(messageIntent);
					}
				}).show();
			}
		}
		
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
    private Handler handler =new Handler(){
    	
    	// Shows the load-failure toast and closes the screen. Any other message is ignored.
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case MSG_TO_FINISH_ACTIVITY:
				Toast.makeText(ContactDetailActivity.this, getResources().getString(R.string.to_get_contact_faild), Toast.LENGTH_SHORT).show();
				finish();
				break;

			default:
				break;
			} 
    	};
    	
    };
	
}
