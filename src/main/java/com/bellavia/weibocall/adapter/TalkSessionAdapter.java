/*
 * Renders the conversation-session list with avatar, name, last message preview, unread count and
 * a relative last time. In delete mode each row shows a checkbox, and forDelPosition marks the
 * single checked row, which swaps its time for a delete button. Pressing that button builds a
 * MSG_WHAT_MNS_DEL message carrying the row position and shows a SystemAlertDialog with a
 * confirmation text chosen by the session label. The dialog is handed that message and the handler
 * set through setHandler. Avatars come from bundled logos for system and add-friend sessions and
 * from FriendMgr for friend sessions.
 */
package com.bellavia.weibocall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.TalkSession;
import com.bellavia.uc.manager.FriendMgr;
import com.bellavia.util.ImageUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.activity.TalkMnsActivity;
import com.bellavia.weibocall.application.UCPhoneApp;
import com.bellavia.weibocall.widgets.SystemAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TalkSessionAdapter extends BaseAdapter {

	Context mContext;
	List<TalkSession> objects;
	/**
	 * Taken from the application object, so the app's Application class must be UCPhoneApp or the
	 * constructor throws a ClassCastException.
	 */
	private FriendMgr friendMgr;
	/**
	 * Passed to the confirmation dialog; it stays null until setHandler is called.
	 */
	private Handler mHandler;
	 boolean goDel=false;
	 /**
	  * Position of the row whose delete checkbox is checked, or -1 for none. Because it holds a
	  * single index, checking one row unchecks any other when the list is redrawn.
	  */
	 int forDelPosition=-1;

	public TalkSessionAdapter(Context context, List<TalkSession> objects) {
		mContext = context;
		this.objects = objects;
		friendMgr=((UCPhoneApp) context.getApplicationContext()).getFriendMgr();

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

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused, so every visual state below, including listeners and
		// visibility, is set again on each call.
		View itemview = convertView;
		if (null == itemview) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			itemview = inflater.inflate(R.layout.talkmns_sesson_item, null);
		}
		TalkSession talkSession = objects.get(position);
		ImageView forpic = (ImageView) itemview.findViewById(R.id.forpic);
		CheckBox forDelPic=(CheckBox) itemview.findViewById(R.id.for_del_pic);
		 Button delBtn=(Button) itemview.findViewById(R.id.del_btn);
		 TextView forTime =(TextView) itemview.findViewById(R.id.for_last_time);
		 // Only the marked row shows the delete button and a checked box, and its time is hidden.
		 // Every other row is reset to unchecked with its time shown.
		 if(forDelPosition!=position){
			 delBtn.setVisibility(View.GONE);
			forDelPic.setChecked(false);
			forTime.setVisibility(View.VISIBLE);
		 }else{
			 delBtn.setVisibility(View.VISIBLE);
			 forDelPic.setChecked(true);
			 forTime.setVisibility(View.GONE);
		 }
		 // Tapping the checkbox stores this row as the marked one, or clears the mark, then
		 // redraws the list so the previously marked row loses its delete button.
		 forDelPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = ((CheckBox)v).isChecked();
					if(!isChecked){
						forDelPosition=-1;
					}else{
						forDelPosition=position;
					}
			       notifyDataSetChanged();
				}
			});
		 // The tag lets the click handler look up the session by position when it runs.
		 delBtn.setTag(position);
		 delBtn.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				  if(v.getTag()!=null){
					  int pos=(Integer) v.getTag();
					  TalkSession tkSen=objects.get(pos);
					  if(tkSen!=null){
				            Message message = new Message();
				            message.what=TalkMnsActivity.MSG_WHAT_MNS_DEL;
				            Bundle data=new Bundle();
				            data.putInt("position", position);
				            message.setData(data);
				            // The system and apply session labels get fixed confirmation texts,
				            // and any other label is inserted into the friend text.
				            String confirmText="";
				            if(tkSen.getLabelName().equals(mContext.getResources().getString(R.string.msg_system))){
				            	confirmText=mContext.getResources().getString(R.string.to_del_system_mns);
				            }else if(tkSen.getLabelName().equals(mContext.getResources().getString(R.string.msg_apply))){
				            	confirmText=mContext.getResources().getString(R.string.to_del_apply_mns);
				            }else{
				            	confirmText=mContext.getResources().getString(R.string.to_del_friend_mns, tkSen.getLabelName());
				            }
				            SystemAlertDialog confirmDialog=new SystemAlertDialog(mContext, mHandler, TalkMnsActivity.MSG_WHAT_MNS_DEL, 
				            		            confirmText, 
				            		            mContext.getResources().getString(R.string.cancel),
				            		            mContext.getResources().getString(R.string.ok),
				            		            message);
				            confirmDialog.show();
				    
					  }
				  }
			   }
			  });
		  // With delete mode off, the checkbox and delete button are hidden whatever
		  // forDelPosition holds.
		  if(this.goDel){
			  forDelPic.setVisibility(View.VISIBLE);
	        }else{
	        	forDelPic.setVisibility(View.GONE);
	        	delBtn.setVisibility(View.GONE);
	        }
			

		TextView forName = (TextView) itemview.findViewById(R.id.for_name);

		Bitmap tempBitmap = null;
		
		// Type "0" uses the system logo and "1" the add-friend logo. Any other type leaves
		// tempBitmap null and loads a friend avatar instead.
		if(talkSession.getType().equals("0"))
			tempBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.system_logo);
		else if(talkSession.getType().equals("1"))
			tempBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.addfriend_logo);

		if(tempBitmap == null){
			// The friend is looked up by the session uid; when none is found the image is cleared
			// so a recycled row does not keep an earlier avatar.
			Friend friend = friendMgr.getFriendByQzId(talkSession.getUid());
		
			if(null != friend){
				friendMgr.bindImageView(forpic, friend.getAddrUid(),
						friend.getProfileImageUrl(), null, true);
			}			
			else{
				forpic.setImageBitmap(null);
			}
		}
		else{
			// The bundled logo is drawn with rounded corners of radius 5, and the decoded source
			// bitmap is then recycled.
			Bitmap bitmap = ImageUtil.createRoundedCornerBitmap(
					tempBitmap, 5);
			forpic.setImageBitmap(bitmap);
			if(null != tempBitmap && !tempBitmap.isRecycled())
				tempBitmap.recycle();
		}
		forName.setText(talkSession.getLabelName());

		
		TextView forNoReadNum = (TextView) itemview
				.findViewById(R.id.for_no_read_num);
		// The count is always written but shown only when above zero; INVISIBLE keeps the badge's
		// space so the row layout does not shift.
		forNoReadNum.setText("" + (talkSession.getUnReadMsgCount()));
		forTime.setText(this.getDataFormat(talkSession.getLastTime()));

		if (talkSession.getUnReadMsgCount() > 0)
			forNoReadNum.setVisibility(View.VISIBLE);
		else
			forNoReadNum.setVisibility(View.INVISIBLE);

		TextView forBody = (TextView) itemview.findViewById(R.id.forbody);
		forBody.setText(talkSession.getLastContent());

		return itemview;
	}
 public void setGoDel(boolean goDel){
	 this.goDel=goDel;
 }

 /**
  * Parses "yyyy-MM-dd HH:mm:ss" into a short label. Today gives the today string plus "HH:mm", and
  * the previous day within the same month gives the yesterday string plus "HH:mm". Any other day
  * this year gives "MM-dd", and older or unparsable values come back unchanged. For example, 14:20
  * yesterday gives the yesterday string followed by "14:20".
  */
 private String getDataFormat(String time){
		
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									
			Date date = sf.parse(time);
			Date nowDate = new Date();
			
			if((date.getYear() == nowDate.getYear())
					&& (date.getMonth() == nowDate.getMonth())
					&& (date.getDate() == nowDate.getDate())){
				
				SimpleDateFormat sftemp = new SimpleDateFormat("HH:mm");
				time = mContext.getResources().getString(R.string.today)+sftemp.format(date);
			}
			else if((date.getYear() == nowDate.getYear())
					&& (date.getMonth() == nowDate.getMonth())
					&& (date.getDate() == (nowDate.getDate() - 1))){
				
				
				SimpleDateFormat sftemp = new SimpleDateFormat("HH:mm");
				time = mContext.getResources().getString(R.string.yesterday)+sftemp.format(date);
			}
			else if(date.getYear() == nowDate.getYear()){
				SimpleDateFormat sftemp = new SimpleDateFormat("MM-dd");
				time = sftemp.format(date);
			}
			
		
		} catch (Exception e) {
			
		}
		
       return time;		
 }

	/**
	 * Lets the owner set or clear the marked row, with -1 meaning none; the change shows once the
	 * list is redrawn.
	 */
	public void setForDelPosition(int forDelPosition) {
		this.forDelPosition = forDelPosition;
	}
     
}
