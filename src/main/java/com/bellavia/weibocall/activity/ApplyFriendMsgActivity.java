/*
 * Shows a friend-request message passed in the launching intent and sends the user's reply to it.
 * onCreate reads the "TalkMessage" extra into plain string fields, binds the views, then fills in
 * the name and request text. If the message carries a detail JSON string, it is parsed into a
 * Friend, and a background task fetches the friend's head image to replace the placeholder
 * drawable. Each reply button builds a fresh TalkMessage from the stored uid, session uid and
 * message id plus a reply type, hands it to MessageMgr and closes the screen.
 */
package com.bellavia.weibocall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.uc.manager.MessageMgr;
import com.bellavia.util.AsyncImageLoader;
import com.bellavia.util.FileUtil;
import com.bellavia.weibocall.R;
import com.bellavia.weibocall.application.UCPhoneApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友申请消息操作Activity
 */
public class ApplyFriendMsgActivity extends QzBaseActivity implements View.OnClickListener
{
	
	UCPhoneApp application;
	
	MessageMgr messageMgr;
	
	TalkMessage talkMessage;
	
	Button btnBack, btnDetail;
	
	/**
	 * Start as empty strings and are overwritten in initIntentData from the message getters.
	 */
	String name = "", uid = "", content = "", msgid = "", qzId = "";
	
	ImageView headImage;
	TextView nameText;
	EditText reuqestEditText;
	
	Button checkbtn_add, checkbtn_agree, checkbtn_ignore, checkbtn_refuse;
	
	/**
	 * Only assigned when the message has a non-empty detail JSON string; otherwise it stays null
	 * and the detail button passes a null "Friend" extra.
	 */
	Friend friend;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_friend_msg_main);
		
		// The image task is started inside initIntentData, before the views exist. Its
		// onPostExecute runs on the main thread only after onCreate returns, so headImage is bound
		// by then, and the placeholder set in initViewData is replaced rather than overwriting the
		// download.
		initIntentData();
		initView();
		initViewData();
	}
	
	/**
	 * 初始化intent数据
	 */
	private void initIntentData()
	{
		
		application = (UCPhoneApp)this.getApplication();
		messageMgr = application.getMessageMgr();
		
		talkMessage = (TalkMessage)getIntent().getSerializableExtra("TalkMessage");
		
		// A missing extra falls back to an empty TalkMessage, so the getter calls below have an
		// object to run on.
		if (talkMessage == null)
		{
			talkMessage = new TalkMessage();
		}
		
		name = talkMessage.getFriendAuthName();
		uid = talkMessage.getUid();
		content = talkMessage.getContent();
		msgid = talkMessage.getFriendAuthMsgId();
		qzId = talkMessage.getSessionUid();
		
		String friendAuthDetailJsonStr = talkMessage.getFriendAuthDetailJsonStr();
		
		if (!TextUtils.isEmpty(friendAuthDetailJsonStr))
		{
			// jsonStrToFriend returns a Friend even when parsing fails. The profile image URL is
			// only present if the "acc" array produced an account with an image.
			friend = jsonStrToFriend(friendAuthDetailJsonStr);
			if (!TextUtils.isEmpty(friend.getProfileImageUrl()))
			{
				new LoadHeadImgTask().execute(friend.getProfileImageUrl());
			}
			
		}
		
	}
	
	private void initView()
	{
		btnBack = (Button)findViewById(R.id.second_btn_back);
		btnDetail = (Button)findViewById(R.id.btn_detail);
		headImage = (ImageView)findViewById(R.id.head_image);
		nameText = (TextView)findViewById(R.id.name_text);
		reuqestEditText = (EditText)findViewById(R.id.reuqest_edit_text);
		
		checkbtn_add = (Button)findViewById(R.id.checkbtn_add);
		checkbtn_agree = (Button)findViewById(R.id.checkbtn_agree);
		checkbtn_ignore = (Button)findViewById(R.id.checkbtn_ignore);
		checkbtn_refuse = (Button)findViewById(R.id.checkbtn_refuse);
		
		checkbtn_add.setOnClickListener(this);
		checkbtn_agree.setOnClickListener(this);
		checkbtn_ignore.setOnClickListener(this);
		checkbtn_refuse.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnDetail.setOnClickListener(this);
		
		// Disabled so the request text cannot be edited; the scrolling movement method still lets
		// long text scroll.
		reuqestEditText.setEnabled(false);
		reuqestEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	private void initViewData()
	{
		headImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.detial_normal));
		nameText.setText(name);
		reuqestEditText.setText(content);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.checkbtn_add)
		{
			toApplyTalkMessage("agree_and_add");
		}
		else if (v.getId() == R.id.checkbtn_agree)
		{
			toApplyTalkMessage("agree");
		}
		else if (v.getId() == R.id.checkbtn_ignore)
		{
			toApplyTalkMessage("ignore");
		}
		else if (v.getId() == R.id.checkbtn_refuse)
		{
			toApplyTalkMessage("refuse");
		}
		else if (v.getId() == R.id.second_btn_back)
		{
			finish();
		}
		else if (v.getId() == R.id.btn_detail)
		{
			Intent intent = new Intent(ApplyFriendMsgActivity.this, FriendDetailActivity.class);
			intent.putExtra("Friend", friend);
			startActivity(intent);
		}
	}
	
	/**
	 * The reply carries only the ids and the reply type; for example, the refuse button sends
	 * "refuse". The screen finishes straight after handing the reply to MessageMgr, without
	 * waiting for any result.
	 */
	private void toApplyTalkMessage(String friendAuthReplyType)
	{
		TalkMessage talkMessage = new TalkMessage();
		talkMessage.setUid(uid);
		talkMessage.setSessionUid(qzId);
		talkMessage.setFriendAuthReplyType(friendAuthReplyType);
		talkMessage.setFriendAuthMsgId(msgid);
		
		messageMgr.toApplyFriendTalkMessage(talkMessage);
		
		finish();
	}
	
	/**
	 * Reads the keys "q", "ln" and "acc", skipping any that are absent. Any exception is logged
	 * and the partly filled Friend is still returned.
	 */
	private Friend jsonStrToFriend(String jsonString)
	{
		Friend friend = new Friend();
		try
		{
			JSONObject qzObj = new JSONObject(jsonString);
			if (qzObj.has("q"))
			{
				friend.setQzId(qzObj.getString("q"));
			}
			if (qzObj.has("ln"))
			{
				friend.setLineNumber(qzObj.getString("ln"));
			}
			if (qzObj.has("acc"))
			{
				List<FriendBoundAccount> accList = jsonToFriendBoundAccList(friend, qzObj.getString("acc"));
				// The bound list is only set when at least one array entry had a "t" key.
				if (accList.size() > 0)
				{
					friend.setBoundAccountList(accList);
				}
			}
			
		}
		catch (Exception e)
		{
			FileUtil.addLog(e.toString(), "ERROR", ApplyFriendMsgActivity.class, "ApplyFriendMsgActivity", e);
		}
		
		return friend;
	}
	
	/**
	 * Only elements with a "t" key become accounts. "p" is read as a string and parsed again as
	 * its own JSON object. For each type group, a later account overwrites the name and image kept
	 * from an earlier one.
	 */
	private List<FriendBoundAccount> jsonToFriendBoundAccList(Friend entity, String jsonString)
	{
		List<FriendBoundAccount> accList = new ArrayList<FriendBoundAccount>();
		
		try
		{
			JSONArray accArray = new JSONArray(jsonString);
			String addrName = "";
			String addrImgUrl = "";
			String sinaName = "";
			String sinaImgUrl = "";
			String otherName = "";
			String otherImgUrl = "";
			
			for (int j = 0; j < accArray.length(); j++)
			{
				JSONObject accObj = accArray.getJSONObject(j);
				FriendBoundAccount acc = new FriendBoundAccount();
				acc.setQzId(entity.getQzId());
				if (accObj.has("t"))
				{
					String type = accObj.getString("t");
					acc.setType(type);
					
					if (accObj.has("u"))
					{
						acc.setUid(accObj.getString("u"));
					}
					
					if (accObj.has("p"))
					{
						JSONObject profile = new JSONObject(accObj.getString("p"));
						if (profile.has("n"))
						{
							acc.setName(profile.getString("n"));
						}
						
						if (profile.has("img"))
						{
							acc.setProfileImageUrl(profile.getString("img"));
						}
						
						if (profile.has("desc"))
						{
							acc.setDetail(profile.getString("desc"));
						}
						
						if (profile.has("sex"))
						{
							acc.setSex(profile.getString("sex"));
						}
						
						if (profile.has("hp"))
						{
							acc.setHostPage(profile.getString("hp"));
						}
						
						if (profile.has("loc"))
						{
							acc.setLocation(profile.getString("loc"));
						}
						
					}
					
					// Every type other than "addr" and "sina" shares the "other" slot.
					if (type.equals("addr"))
					{
						addrName = acc.getName();
						addrImgUrl = acc.getProfileImageUrl();
					}
					else if (type.equals("sina"))
					{
						sinaName = acc.getName();
						sinaImgUrl = acc.getProfileImageUrl();
					}
					else
					{
						otherName = acc.getName();
						otherImgUrl = acc.getProfileImageUrl();
					}
					
					accList.add(acc);
				}
			}
			
			// 设置头像：微博--》其他--》通讯录
			if (!TextUtils.isEmpty(sinaImgUrl))
			{
				entity.setProfileImageUrl(sinaImgUrl);
			}
			else
			{
				// For example, with an empty sina URL, other URL "x" and addr URL "y", the image
				// becomes "x".
				if (!TextUtils.isEmpty(otherImgUrl))
				{
					entity.setProfileImageUrl(otherImgUrl);
				}
				else
				{
					if (!TextUtils.isEmpty(addrImgUrl))
					{
						entity.setProfileImageUrl(addrImgUrl);
					}
				}
			}
			
			// 设置名称：微博--》其他--》通讯录
			if (!TextUtils.isEmpty(sinaName))
			{
				entity.setName(sinaName);
			}
			else
			{
				if (!TextUtils.isEmpty(otherName))
				{
					entity.setName(otherName);
				}
				else
				{
					if (!TextUtils.isEmpty(addrName))
					{
						entity.setName(addrName);
					}
				}
			}
			
		}
		catch (JSONException e)
		{
			// On a JSON error, the list holds the accounts parsed so far. The name and image
			// fallbacks are skipped, because they run after the loop.
			FileUtil.addLog(e.toString(), "ERROR", ApplyFriendMsgActivity.class, "ApplyFriendMsgActivity", e);
		}
		
		return accList;
	}
	
	/**
	 * Downloads the head image off the main thread; a null result leaves the placeholder in place.
	 */
	class LoadHeadImgTask extends AsyncTask<String, Object, Bitmap>
	{
		@Override
		protected Bitmap doInBackground(String... params)
		{
			String profileImageUrl = params[0];
			Bitmap bitmap = null;
			
			if (!TextUtils.isEmpty(profileImageUrl))
			{
				AsyncImageLoader imageLoader = new AsyncImageLoader();
				bitmap = imageLoader.loadImageFromUrl(profileImageUrl, false);
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result)
		{
			
			if (result != null)
			{
				headImage.setImageBitmap(result);
			}
		}
		
	}
	
}
