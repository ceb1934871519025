/*
 * Holds the signed-in user's friend list in memory, loads it from the local database, syncs it
 * with the server and announces changes by broadcast. Most public methods start an AsyncTask. Its
 * background step does database or HTTP work, and its onPostExecute runs on the main thread, where
 * it changes friendArrayData, re-sorts it with FriendComparator and calls the result listener.
 * initDAO must run before init or any task that uses dao. init loads the cached rows and then
 * starts a server sync. updateAppFriendData merges the sync's changes, and UpdateDataToDbTask
 * writes them back together with the new timestamp. Presence changes arrive from ChatClient
 * through onFriendStatusChanged.
 */
package com.bellavia.uc.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bellavia.uc.R;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.UCBroadcastConstants;
import com.bellavia.uc.database.dao.FriendDao;
import com.bellavia.uc.entity.ContactUser;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.FriendArray;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.FriendMgrListener;
import com.bellavia.uc.listener.InitFriendDataListener;
import com.bellavia.uc.listener.SendInviteListener;
import com.bellavia.util.FileUtil;
import com.bellavia.util.ImageUtil;
import com.bellavia.util.Pinyin;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * The constructor registers each instance with ChatClient as a friend status listener, so presence
 * updates reach onFriendStatusChanged for as long as it lives.
 */
public class FriendMgr implements ChatClient.FriendStatusListener{
	
	/** 上下文 */
	Context context;
	
	/** 应用层对象 */
	UCManagerApp application;
	
	/** 容器类对象 */
	private FriendArray friendArrayData;
	
	/** 数据库操作对象 */
	FriendDao dao;
	
	/** 返回结果接口 */
	FriendMgrListener resultListener;
	
	/** 返回结果接口 */
	InitFriendDataListener initFriendDataListener;
	
	/** SharePreference编辑器 */
	SharedPreferences.Editor edit;
	
	/** 是否已初始化列表 */
	private Boolean isDataInited;
	
	/** SearchActivity 是否已被销毁标志(是：true) */
	private Boolean isSearchActivityFinished;
	
	/** 帐号管理对象 */
	QzAccountMgr qzAccountMgr;
	
	/** sina微博小秘书图片 */
	Bitmap secretaryUserBitmap;
	
	/**
	 * Kept because the constructor registers this manager on it.
	 */
	ChatClient chatClient;
	/** 发送邀请接口 */
	SendInviteListener sendInviteListener;
	
	/**
	 * 构造函数
	 */
	public FriendMgr(UCManagerApp application) {
		super();
		this.context = application.getApplicationContext();
		this.application = application;
		this.qzAccountMgr = application.getAccountMgr();
		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		friendArrayData = new FriendArray();
		isDataInited = false;
		isSearchActivityFinished = false;
		
		// Registration happens on construction, so status callbacks can arrive before init has
		// loaded any friends; onFriendStatusChanged then finds no entry and does nothing.
		chatClient = application.getChatClient();
		chatClient.addFriendStatusListener(this);
	}
	
	/**
	 * 初始化数据库操作对象
	 */
	public void initDAO(String currentUserId) {
		// An empty or null id opens the DAO without a user id; otherwise the DAO is bound to that
		// user. InitFriendDataTask and GetBountAccListByQzIdTask use dao without a null check,
		// while the update, rename and clear tasks skip their writes when dao is null.
		if(TextUtils.isEmpty(currentUserId)) {
			dao = new FriendDao(context);
		} else {
			dao = new FriendDao(context, currentUserId);
		}
	}
	
	/**
	 * 初始化
	 */
	public void init(InitFriendDataListener initFriendDataListener) {
		initFriendData(initFriendDataListener);
	}
	
	/**
	 * 反初始化
	 */
	public void deinit() {
		// Nulling dao after close makes the later database tasks that check for null skip their
		// writes; the in-memory list is emptied by FriendArray.deinit.
		if(dao != null) {
			dao.close();
			dao = null;
		}
		friendArrayData.deinit();
	}
	
	/**
	 * 设置接口实例
	 * 
	 * @param listener 回调接口实例
	 */
	public void setResultListener(FriendMgrListener listener) {
		this.resultListener = listener;
	}
	
	/**
	 * 获取朋友列表数据
	 */
	public void initFriendData(InitFriendDataListener initFriendDataListener) {
		this.initFriendDataListener = initFriendDataListener;
		// The listener lives in a field, so a second call before the first load finishes replaces
		// the listener that both loads will notify.
		new InitFriendDataTask().execute();
	}
	
	/**
	 * 同步朋友列表数据
	 */
	public void synchroFriendDataTask() {
		// The task captures the account id, token and last friend timestamp on the main thread in
		// onPreExecute, so the sync uses the account state at the moment of this call.
		new SynchroFriendDataTask().execute();
	}
	
	/**
	 * 根据qzid刷新绑定帐号
	 * 
	 * @param qzId
	 */
	public void queryFriendBountAccountListByQzId(String qzId) {
		new GetBountAccListByQzIdTask().execute(qzId);
	}
	
	/**
	 * 更新全部朋友状态
	 */
	public void updateAllFriendsViews(boolean isUpdateFriendStatus){
		
		// With true, each friend's online flag is re-read from the application's status map before
		// sorting; with false the list is only re-sorted and both broadcasts are sent.
		if(isUpdateFriendStatus) {
			for (Friend entity : friendArrayData) {
				entity.setIsOnline(application.getStatusMapItem(entity.getQzId()));
			}
		}
		Collections.sort(friendArrayData, new FriendComparator());
		notifFriendStatusChanged();
		notifFriendListDataChanged();
	}
	
	public void sendInvite(String names,String uids,String body,SendInviteListener sendInviteListener){
		
		// Only one invite listener is held; SendMsgTask clears it after reporting, so with
		// overlapping sends the first result goes to the latest listener and a later result finds
		// none.
		this.sendInviteListener = sendInviteListener;
		
		// names and uids are semicolon-separated lists, and body is appended to each batch of
		// @names the task posts.
		new SendMsgTask().execute(names,uids,body);
		
				
	}
	/**
	 * 删除朋友
	 * 
	 * @param removeQzIdList 删除的朋友的qzid列表
	 */
	public void removeFriend(List<String> removeQzIdList) {
		// A null or empty list starts nothing, and no removal callback fires.
		if(removeQzIdList != null && removeQzIdList.size() > 0) {
			new RemoveFriendsTask().execute(removeQzIdList);
		}
	}
	
	/**
	 * 更新朋友备注名称
	 * 
	 * @param friendQzId 朋友id
	 * @param remarkName 朋友自定义名称（备注名）
	 */
	public void updateFriendRemark(String friendQzId, String remarkName) {
		// Both values must be non-empty, otherwise nothing is sent and no callback fires.
		if(!TextUtils.isEmpty(friendQzId) && !TextUtils.isEmpty(remarkName)) {
			new UpdateFriendRemarkTask().execute(friendQzId, remarkName);
		}
	}
	
	/**
	 * 删除所有朋友数据
	 */
	public void clearAllDbFriend() {
		// Deletes only the database rows; friendArrayData is not touched.
		new ClearAllDbFriendTask().execute();
	}
	
	/**
	 * 添加朋友
	 * 
	 * @param qzId 对方id
	 * @param name 对方名称
	 * @param reason 申请附言
	 */
	public void askForMakeFriend(String qzId, String name, String reason) {
		// Only qzId and name are checked; reason is passed on as given, empty or null.
		if(!TextUtils.isEmpty(qzId) && !TextUtils.isEmpty(name)) {
			new AskForMakeFriendTask().execute(qzId, name, reason);
		}
	}
	
	/**
	 * 搜索用户
	 * 
	 * @param typeCondition 类型条件
	 * @param uidCondition uid条件
	 * @param nameCondition 名称条件
	 * @param nextPosition 翻页
	 */
	public void searchUser(String typeCondition, String uidCondition, String nameCondition, String nextPosition) {
		// The four conditions go to the server unchanged; the result comes back through
		// returnSearchUsers.
		new SearchUsersTask().execute(typeCondition, uidCondition, nameCondition, nextPosition);
	}
	
	@Override
	public void onFriendStatusChanged(String qzId, boolean isOnline) {
		// The lookup uses the container's qzId map; an unknown qzId is ignored and no broadcast is
		// sent.
		Friend friend = friendArrayData.getFriendByQzIdFromMap(qzId);
		if(friend != null) {
			friend.setIsOnline(isOnline);
			// Re-sorting is needed because, when status push is active, FriendComparator puts
			// available friends ahead of the others.
			Collections.sort(friendArrayData, new FriendComparator());
			notifFriendStatusChanged();
			notifFriendListDataChanged();
		}
	}
	
	/**
	 * 通知朋友状态已改变
	 */
	public void notifFriendStatusChanged(){
		// The broadcast carries no extras; receivers read the new state back through
		// getFriendArray.
		Intent i = new Intent(UCBroadcastConstants.ACTION_FRIEND_STATUS_CHANGED);
		context.sendBroadcast(i);
	}
	
	/**
	 * 通知朋友列表页面更新
	 */
	public void notifFriendListDataChanged(){
		Intent i = new Intent(UCBroadcastConstants.ACTION_FRIEND_LIST_CHANGED);
		context.sendBroadcast(i);
	}
	
	/**
	 * 上传已注册用户信息
	 * 
	 * @param uid 用户id
	 * @param weiboType 帐号类型
	 */
	public void uploadRegedFriend(String uid, String weiboType) {
		// The type "addr" is answered locally with success; any other type is uploaded as an added
		// friend.
		new UploadRegedFriendTask().execute(uid, weiboType);
	}
	
	/**
	 * 小秘书用户对象
	 * 
	 * @return 小秘书朋友对象
	 */
	private FriendBoundAccount getSecretary(Context context) {
		// A new object is built from string resources on every call, with the account type fixed
		// to "sina".
		FriendBoundAccount secretary = new FriendBoundAccount();
		secretary.setType("sina");
		secretary.setQzId(context.getResources().getString(R.string.secretary_qzid));
		secretary.setName(context.getResources().getString(R.string.secretary_name));
		secretary.setProfileImageUrl("http://tp2.sinaimg.cn/2081595441/180/5597631328/0");
		secretary.setDetail(context.getResources().getString(R.string.secretary_description));
		secretary.setSex(context.getResources().getString(R.string.woman));
		secretary.setHostPage("http://www.homepage.example");
		secretary.setLocation(context.getResources().getString(R.string.secretary_location));
		return secretary;
	}

	/**
	 * 更新应用级朋友数据
	 * 
	 * @param updateList 更新的朋友列表
	 */
	private void updateAppFriendData(List<Friend> updateList) {
		// Applies the server's list of changes. An entry whose action is not "removed" replaces
		// any friend with the same qzId, and a "removed" entry deletes it. For example, [A
		// changed, B removed] with A already present removes the old A, adds the new A and removes
		// B if it exists, followed by a single sort at the end.
		Friend entity;
		for (int i = 0; i < updateList.size(); i++) {
			entity = updateList.get(i);
			// Every entry must carry a non-null action, since equals is called on it.
			if(!entity.getAction().equals("removed")) {//添加或更新
				Friend tempFriend = friendArrayData.getFriendByQzIdFromMap(entity.getQzId());
				// Removing the old entry before the add keeps at most one entry per qzId.
				if (tempFriend != null) {//首先移除已存在好友
					FileUtil.addLog("removeOld friend "+tempFriend.getQzId()+" || "+tempFriend.getName(), "DEBUG", FriendMgr.class,FriendMgr.class.getSimpleName(), null);
					friendArrayData.remove(tempFriend);
				}
				// The friend's address uid is matched to a local contact. When that contact has a
				// non-empty name that differs from the server name, the contact name wins and is
				// sent to the server as the remark. On success, UpdateFriendRemarkTask then also
				// renames the friend in memory and in the database.
				String contactId = application.getContactMgr().getNumberUidMatchContactIdMap().get(entity.getAddrUid());
				if(!TextUtils.isEmpty(contactId)){
					   ContactUser user = application.getContactMgr().getContactUserById(contactId);
				     if(user!=null&&!TextUtils.isEmpty(user.getName())&&!user.getName().equals(entity.getName())){
				    	 entity.setName(user.getName());
				    	 //将备注名上传到服务器
				    	 new UpdateFriendRemarkTask().execute(entity.getQzId(),entity.getName());
				     }
				}
			    	
				friendArrayData.add(entity);//添加朋友
				FileUtil.addLog("add friend "+entity.getQzId()+" || "+entity.getName(), "DEBUG", FriendMgr.class,FriendMgr.class.getSimpleName(), null);
			} else {//删除
				Friend temp = friendArrayData.getFriendByQzIdFromMap(entity.getQzId());
				if (temp != null) {
					FileUtil.addLog("remove friend "+temp.getQzId()+" || "+temp.getName(), "DEBUG", FriendMgr.class,FriendMgr.class.getSimpleName(), null);
					friendArrayData.remove(temp);
				}
			}
		}
		 // One sort after the whole batch rather than after each change.
		 Collections.sort(friendArrayData, new FriendComparator());
	}
	
	/**
	 * 根据手机号获取朋友
	 * 
	 * @param lineNumber 手机号
	 * @return 朋友对象
	 */
	public Friend getFirendByLineNumber(String lineNumber) {
		// lineNumber must be non-null. The configured secretary line number is redirected to the
		// secretary's friend entry, and any other number is looked up in the container.
		if(lineNumber.equals(context.getResources().getString(R.string.secretary_linenumber))) {
			return 	getFriendByQzId(context.getResources().getString(R.string.secretary_qzid));
		} else {
			return friendArrayData.getFirendByLineNumber(lineNumber);
		}
	}
	
	/**
	 * 根据第三方帐号地址获取qzid地址
	 * 
	 * @param weiboType 第三方账户类型
	 * @param weiboUid 第三方账户id
	 * @return qzid
	 */
	public String getQzIdByWeiBoAcc(String weiboType, String weiboUid) {
		return friendArrayData.getQzIdByBoundAcc(weiboType, weiboUid);
	}
	
	/**
	 * 获取朋友对象容器
	 * 
	 * @return 朋友对象容器
	 */
	public FriendArray getFriendArray() {
		return friendArrayData;
	}
	
	/**
	 * 取得是否已初始化列表
	 * 
	 * @return 是否已初始化列表
	 */
	public Boolean getIsDataInited() {
		return isDataInited;
	}
	
	/**
	 * 设置是否初始化朋友列表数据
	 * 
	 * @param isDataInited 设置是否初始化朋友列表数据
	 */
	public void setIsDataInited(Boolean isDataInited) {
		this.isDataInited = isDataInited;
	}
	
	/**
	 * 获取 SearchActivity 是否已被销毁标志(是：true)
	 * 
	 * @return SearchActivity 是否已被销毁标志(是：true)
	 */
	public Boolean getIsSearchActivityFinished() {
		return isSearchActivityFinished;
	}
	
	/**
	 * 设置 SearchActivity 是否已被销毁标志(是：true)
	 * 
	 * @param isSearchActivityFinished 设置 SearchActivity 是否已被销毁标志(是：true)
	 */
	public void setIsSearchActivityFinished(Boolean isSearchActivityFinished) {
		this.isSearchActivityFinished = isSearchActivityFinished;
	}
	
	/**
	 * 根据qzid取得朋友对象
	 * 
	 * @param qzId qzid
	 * @return 朋友对象
	 */
	public Friend getFriendByQzId(String qzId) {
		// A null or empty id returns null without any lookup.
		Friend friend = null;
		if(!TextUtils.isEmpty(qzId)) {
			friend = friendArrayData.getFriendByQzIdFromMap(qzId);
			// For the secretary id, the entry found in the list is given a fresh one-element
			// bound-account list and that account's image url, so the secretary entry is expected
			// to be present in friendArrayData.
			if(qzId.equals(context.getResources().getString(R.string.secretary_qzid))) {//如果是小秘书
				List<FriendBoundAccount> tempList = new ArrayList<FriendBoundAccount>();
				tempList.add(getSecretary(context));
				friend.setBoundAccountList(tempList);
				friend.setProfileImageUrl(tempList.get(0).getProfileImageUrl());
			}
		}
		return friend;
	}
	
	/**
	 * 回调初始化朋友数据成功
	 */
 public void callInitFriendDataSuccess(){
	 // Calls the same listener that the load task notifies, and does nothing when none is set.
	 if(initFriendDataListener != null){
		 initFriendDataListener.onInitFriendDataSuccess();
	 }
}
 	/**
 	 * 获得小秘书用户图片
 	 */
	public Bitmap getSecretaryUserBitmap(){
		// Decoded and rounded (radius 5) on first use only, then served from this field.
		if(secretaryUserBitmap==null){
			 secretaryUserBitmap = ImageUtil.createRoundedCornerBitmap(
					BitmapFactory.decodeResource(context.getResources(),  R.drawable.weibocaller),5f);
		}
		return secretaryUserBitmap;
	}
	
	/**
	 * Picks the avatar source in a fixed order: local contact photo first, then the image url,
	 * then background, which may be null. For example, an addrUid whose contact photo id is "37"
	 * gives contactPhotoId 37, which is greater than 0, so the contact photo is bound and imageUrl
	 * is ignored.
	 */
	public void bindImageView(ImageView imageView,String addrUid,String imageUrl,Bitmap background,boolean cached){
		long contactPhotoId =0;
		if(!TextUtils.isEmpty(addrUid)){
			String photoId = application.getContactMgr().getContactPhotoId(addrUid);
			if(!TextUtils.isEmpty(photoId)){
				// An id that parses to 0 or less falls through to the url branch.
				contactPhotoId = Long.parseLong(photoId);
			}
		}
		if(contactPhotoId>0){
			application.getProfileImageMgr().bindImageViewWithContact(imageView, contactPhotoId, background);
		}else{
			if(TextUtils.isEmpty(imageUrl)){
				if(background==null){
					imageView.setImageBitmap(null);
				}else{
					imageView.setImageBitmap(background);
				}
			}else{
				application.getProfileImageMgr().bindImageViewWihtUrl(imageView, imageUrl, background, cached);
			}
		}
	}
	/**
	 * Reloads one friend's bound accounts from the database and attaches them to the first friend
	 * in the list with that qzId.
	 */
	class GetBountAccListByQzIdTask extends AsyncTask<String, Object, Object> {
		
		String qzId;
		List<FriendBoundAccount> tempBoundAccList;
		
		@Override
		protected Object doInBackground(String... params) {
			qzId = params[0];
			tempBoundAccList = dao.queryFriendBountAccountListByQzId(qzId);
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Linear scan. When no friend matches, the loaded list is dropped, but the listener is
			// still notified.
			for (Friend entity : friendArrayData) {
				if(entity.getQzId().equals(qzId)) {
					entity.setBoundAccountList(tempBoundAccList);
					break;
				}
			}
			tempBoundAccList = null;
			if (resultListener != null) {
				resultListener.returnGetBountaccList();
			}
		}
	}
	
	/**
	 * 初始化朋友列表后台任务
	 */
	class InitFriendDataTask extends AsyncTask<Object, Object, Object> {

		List<Friend> tempFriendList;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Reads every cached friend off the main thread; onPostExecute then rebuilds the
			// in-memory list from it.
			tempFriendList = dao.queryAllFriendList();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clearing first makes the database contents replace the in-memory list rather than
			// add to it.
			friendArrayData.clear();
			for (Friend entity : tempFriendList) {
				// The online flag is not taken from the database but from the application's
				// current status map.
				entity.setIsOnline(application.getStatusMapItem(entity.getQzId()));
				friendArrayData.add(entity);
			}
			if(tempFriendList != null) {
				tempFriendList.clear();
				tempFriendList = null;
			}
			// Sorting happens before the sync starts; the sync later merges only changes into
			// these entries.
			Collections.sort(friendArrayData, new FriendComparator());
			//开始进行同步朋友接口调用和解析，并在调用后更新的数据
			new SynchroFriendDataTask().execute();
			notifFriendListDataChanged();
			if (initFriendDataListener != null) {
				initFriendDataListener.onInitFriendDataSuccess();
			}
			// The flag is set after the listener runs, so a listener that reads getIsDataInited
			// inside onInitFriendDataSuccess still sees false.
			isDataInited = true;
		}
	}
	
	/**
	 * 朋友排序比较器
	 */
	class FriendComparator implements Comparator<Friend> {

		@Override
		public int compare(Friend o1, Friend o2) {
			// The mode is chosen on every comparison. If the network is not allowed, the soft
			// phone is not registered, or friend status is not pushed, names are compared with a
			// Chinese-locale collator; otherwise only availability is compared.
			if(!application.getNetworkMgr().isNetworkAllowedNow()
					|| !application.getCallMgr().getIsSoftPhoneRegister()
					|| !application.getAccountMgr().getQzIsPushFriendStatus()) { // 离线或未注册或不推送朋友状态，按字母排序
				RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
				return collator.compare(o1.getName(), o2.getName());
			} else {
				// A friend counts as available when it is online or supports push. For example, o1
				// offline without push and o2 online gives 1, so o2 sorts first. Two friends in
				// the same state give 0, and Collections.sort, being stable, keeps their previous
				// order.
				if((!o1.getIsOnline() && !o1.getIsSupportPush()) 
						&& (o2.getIsOnline() || o2.getIsSupportPush())) { //o1离线,o2在线
					return 1;
				} else if((o1.getIsOnline() || o1.getIsSupportPush()) 
						&& (!o2.getIsOnline() && !o2.getIsSupportPush())) { //o1在线,o2离线
					return -1;
				} else {//两者状态相等
					return 0;
				}
			}
		}
	}
	
	/**
	 * 异步更新好友数据
	 */
	class SynchroFriendDataTask extends AsyncTask<Boolean, Object, Boolean> {
		
		List<Friend> tempFriendList;
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qzFriendTimestampTemp = "";
		
		@Override
		protected void onPreExecute() {
			// Account values are read on the main thread before the background request uses them.
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr().getQzCheckToken();
			qzFriendTimestampTemp = application.getAccountMgr().getQzFriendTimestamp();
		}
		
		@Override
		protected Boolean doInBackground(Boolean... arg0) {
			// The stored timestamp is sent so the server can return only the changes since the
			// last sync.
			RetMsg retMsg = application.getHttpMgr().friendGet(qzIdTemp, qzCheckTokenTemp, qzFriendTimestampTemp);
		
			// On success the message content is the new timestamp and the attached object is the
			// list of changed friends.
			if (retMsg.getMsgType().equals("success")) {
				qzFriendTimestampTemp = retMsg.getMsgContent();
				tempFriendList = (List<Friend>) retMsg.getObject();
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed or empty sync changes nothing and does not save the timestamp. Otherwise
			// the delta is merged into memory, contact registration flags and chat sessions are
			// refreshed, and the views are updated with fresh status. Only then does
			// UpdateDataToDbTask write the same list and store the new timestamp.
			if (result && tempFriendList != null && !tempFriendList.isEmpty()) {
				//更新应用级朋友数据
				updateAppFriendData(tempFriendList);
				//更新logContact数据是否注册状态
				application.getContactMgr().updateContactDataIsReg();
				//更新聊天列表好友状态
				application.getMessageMgr().UpdateTalkSessionFirendChange();
				//刷新朋友列表
				updateAllFriendsViews(true);
				//更新朋友到数据库
				new UpdateDataToDbTask(qzFriendTimestampTemp).execute(tempFriendList); 

				// Releases the task's reference after UpdateDataToDbTask has been handed the list.
				tempFriendList = null;
				System.gc();
			}
		}
	}
	
	class SendMsgTask extends AsyncTask<String, Object, Object>{
	   String namesTemp = "";
		String uidsTemp = "";
		String bodyTemp = "";
		
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qzWeiboUid = "";
		
		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr().getQzCheckToken();
			qzWeiboUid = application.getAccountMgr().getQzSinaWeiboUid();
		}

		@Override
		protected Object doInBackground(String... params) {
			try {
				uidsTemp = params[1];
				// Empty pieces are skipped, so "a;;b" yields the JSON array ["a","b"].
				final String[] uidArray= uidsTemp.split(";");
				final JSONArray array =new JSONArray();
				for(int i=0;i<uidArray.length;i++){
					if(!TextUtils.isEmpty(uidArray[i])){
						array.put(uidArray[i]);
					}
				}
				namesTemp = params[0];
				bodyTemp = params[2];
				final String[] nameArray=namesTemp.split(";");
				String atNames = "";
				// 将名字拼成 @名字 形式，长度达到上限或到最后一个时发送一次
				for(int i=0;i<nameArray.length;i++){
					if(!TextUtils.isEmpty(nameArray[i])){
							atNames = atNames+"@"+nameArray[i]+" ";
					}else{
						continue;
					}
					// A batch is sent once the accumulated text reaches 90 characters or the last
					// name is reached. For names "x;y", i=0 gives "@x " (length 3, not last), so
					// nothing is sent; i=1 gives "@x @y " at the last index, so "@x @y " plus body
					// is sent.
					if(atNames.length()>=90||i>=nameArray.length-1){
						application.getHttpMgr().sendInviteMsg(qzIdTemp, "1.3", qzCheckTokenTemp,atNames+bodyTemp);
						atNames = "";
					}
				}
				
				// Only the batch invitation's result becomes the task result; the per-batch
				// message calls' results are not checked.
				return	application.getHttpMgr().batchSendInvitation(qzIdTemp, "1.3", qzCheckTokenTemp, "sina",qzWeiboUid, array);
				
			} catch (Exception e) {
				// Any exception during splitting or sending makes the task report false.
				e.printStackTrace();
			
				return false;
			}
		}
			

		
		@Override
		protected void onPostExecute(Object result) {
			// doInBackground returns either the batch call's value or false, and both are unboxed
			// here.
			boolean ifsend = (Boolean)result;
			 if(sendInviteListener!=null){
				 
				 sendInviteListener.returnIfSend(ifsend);
			 }
	
			
			
			// Clearing makes each listener receive at most one result.
			sendInviteListener = null;
		}
		
	}	
		

	/**
	 * 将异步联网获得的朋友好友更新到数据库
	 */
	class UpdateDataToDbTask extends AsyncTask<List<Friend>, Object, Object> {
		
		String qzFriendTimestampTemp = "";  //时间戳
		
		public UpdateDataToDbTask(String qzFriendTimestampNew) {
			super();
			qzFriendTimestampTemp = qzFriendTimestampNew;
		}

		@Override
		protected Object doInBackground(List<Friend>... params) {
			// params[0] is the same change list the sync merged into memory.
			List<Friend> list = params[0];
			if(dao != null){
				dao.updateFriendsBatch(list);  
			}
			// The timestamp is saved after the batch write, whether or not dao was available.
			application.getAccountMgr().setQzFriendTimestamp(qzFriendTimestampTemp);
			return true;
		}
	}
	
	/**
	 * 删除朋友Task
	 *
	 */
	class RemoveFriendsTask extends AsyncTask<List<String>, Object, RetMsg> {
		
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String deviceIdTemp = "";
		
		/**
		 * 初始化调用
		 */
		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr().getQzCheckToken();
			deviceIdTemp = application.getAccountMgr().getDeviceId();
		}
		
		/**
		 * 后台执行一些耗时的方法
		 */
		@Override
		protected RetMsg doInBackground(List<String>... params) {
			// params[0] is the list of friend qzIds to remove, passed straight to the server.
			RetMsg retMsg = application.getHttpMgr().friendRemove(qzIdTemp, qzCheckTokenTemp, deviceIdTemp, params[0]);
			
			qzIdTemp = null;
			qzCheckTokenTemp = null;
			deviceIdTemp = null;
			
			return retMsg;
		}
		
		@Override
		protected void onPostExecute(RetMsg result) {
			// On success a full sync pulls the server's new list instead of removing friends
			// locally; the listener receives the result even when it is null or a failure.
			if (result != null && result.getMsgType().equals("success")) {
				//调用同步朋友接口
				new SynchroFriendDataTask().execute();
			}	
			if (resultListener != null) {
				resultListener.returnRemoveFriends(result);
			}
		}
	}
	
	/**
	 * 更新朋友名称到数据库Task
	 *
	 */
	class UpdateFriendNameToDbTask extends AsyncTask<String, Object, Object> {
		
		@Override
		protected Object doInBackground(String... params) {
			if(dao != null){
				// params[0] is the friend's qzId and params[1] the new name.
				dao.updateFriendName(params[0], params[1]);
			}
			
			return null;
		}
	}
	
	/**
	 * 更新朋友备注Task
	 *
	 */
	class UpdateFriendRemarkTask extends AsyncTask<String, Object, RetMsg> {
		
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String deviceIdTemp = "";
		
		String friendQzId = "";
		String friendRemarkName = "";
		
		/**
		 * 初始化调用
		 */
		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr().getQzCheckToken();
			deviceIdTemp = application.getAccountMgr().getDeviceId();
		}
		
		/**
		 * 后台执行一些耗时的方法
		 */
		@Override
		protected RetMsg doInBackground(String... params) {
			// Kept in fields so onPostExecute can apply the same values once the server accepts
			// them.
			friendQzId = params[0];
			friendRemarkName = params[1];
			RetMsg retMsg = application.getHttpMgr().friendUpdateRemark(qzIdTemp, qzCheckTokenTemp, deviceIdTemp, friendQzId, friendRemarkName);
			
			return retMsg;
		}
		
		@Override
		protected void onPostExecute(RetMsg result) {
			// On success the friend's name and pinyin head-character code are updated, and the
			// same name is also set on the entry returned by the container's qzId map.
			if(result != null && result.getMsgType().equals("success")) {
				for (Friend entity : friendArrayData) {
					if(entity.getQzId().equals(friendQzId)) {
						entity.setName(friendRemarkName);
						entity.setChineseNameCode(Pinyin.getPinYinHeadChar(friendRemarkName, context));
						friendArrayData.getFriendByQzIdFromMap(friendQzId).setName(friendRemarkName);
						break;
					}
				}
				
				// Re-sorting here matters only in name mode, where the comparator orders by name.
				Collections.sort(friendArrayData, new FriendComparator());
				
				//更新会话的名称
				application.getMessageMgr().UpdateTalkSessionFirendChange();
				
				//更新朋友列表界面
				notifFriendListDataChanged();
				
				//更新进本地数据库
				result.setMsgContent(friendRemarkName);
				// The database is written after the memory update. The result passed to the
				// listener has its content replaced by the new name.
				new UpdateFriendNameToDbTask().execute(friendQzId, friendRemarkName);
			}
			
			// The listener is called for failures and null results as well.
			if (resultListener != null) {
				resultListener.returnUpdateFriendRemark(result);
			}
		}
	}
	
	/**
	 * 删除所有朋友数据
	 *
	 */
	class ClearAllDbFriendTask extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected Object doInBackground(Object... params) {
			if(dao != null){
				// Runs only when a DAO is open; otherwise the task completes without effect.
				dao.deleteAllFriend();
			}
			
			return null;
		}
	}
	
	/**
	 * 添加朋友Task
	 *
	 */
	class AskForMakeFriendTask extends AsyncTask<String, Object, RetMsg> {
		
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		
		/**
		 * 初始化调用
		 */
		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr().getQzCheckToken();
		}
		
		/**
		 * 后台执行一些耗时的方法
		 */
		@Override
		protected RetMsg doInBackground(String... params) {
			// params are, in order, the target qzId, the target name and the request message.
			RetMsg retMsg = application.getHttpMgr().makeFriend(qzIdTemp, qzCheckTokenTemp,  params[0], params[1], params[2]);
			
			return retMsg;
		}
		
		@Override
		protected void onPostExecute(RetMsg result) {
			// No local state changes; the caller handles the server's reply.
			if (resultListener != null) {
				resultListener.returnAskForMakeFriend(result);
			}
		}
	}
	
	/**
	 * 上传已注册第三方用户信息Task
	 * 
	 */
	class UploadRegedFriendTask extends AsyncTask<String, Object, RetMsg> {

		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qzSinaWeiboUidTemp = "";
		String deviceIdTemp = "";
		
		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr().getQzCheckToken();
			qzSinaWeiboUidTemp = application.getAccountMgr().getQzSinaWeiboUid();
			deviceIdTemp = application.getAccountMgr().getDeviceId();
		}
		
		@Override
		protected RetMsg doInBackground(String... params) {
			// For the "addr" type a fresh RetMsg marked success is returned without any network
			// call, and onPostExecute still starts a sync because of it.
			RetMsg retMsg = new RetMsg();
			String uid = params[0];
			String type = params[1];
			//通讯录类型直接返回成功
			if(type.equals("addr")) {
				retMsg.setMsgType("success");
			} else {
				List<Map<String, String>> uidAndNameMapList = new ArrayList<Map<String, String>>();
				Map<String, String> uidAndNameMap = new HashMap<String, String>();
				// The request carries a single entry, the uid marked with action "added".
				uidAndNameMap.put("uid", uid+"");
				uidAndNameMap.put("act", "added");
				uidAndNameMapList.add(uidAndNameMap);
				
				// The request uses the account's bound uid under the type "sina", together with
				// the device id captured in onPreExecute.
				retMsg = application.getHttpMgr().friendUpdate(qzIdTemp, qzCheckTokenTemp, "sina", qzSinaWeiboUidTemp, deviceIdTemp, uidAndNameMapList, false, false);
				
				uidAndNameMapList.clear(); 
				uidAndNameMap.clear(); 
			}
			
			return retMsg;
		}
		
		@Override
		protected void onPostExecute(RetMsg result) {
			// A successful upload triggers a sync so the new friend appears through the usual
			// merge path.
			if (result != null && result.getMsgType().equals("success")) {
				//调用同步朋友接口
				new SynchroFriendDataTask().execute();
			}	
		}
	}
	
	/**
	 * 搜索用户Task
	 * 
	 */
	class SearchUsersTask extends AsyncTask<String, Object, RetMsg> {

		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		
		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr().getQzCheckToken();
		}
		
		@Override
		protected RetMsg doInBackground(String... params) {
			// The parameter order must match searchUser: type, uid, name, then the paging
			// position.
			String type = params[0];
			String uid = params[1];
			String name = params[2];
			String nextPositon = params[3];
			
			RetMsg retMsg = application.getHttpMgr().searchUser(qzIdTemp, qzCheckTokenTemp, type, uid, name, nextPositon);
			
			qzIdTemp = null;
			qzCheckTokenTemp = null;

			return retMsg;
		}
		
		@Override
		protected void onPostExecute(RetMsg result) {
			// The result, which may be null or a failure, is passed through unchanged; no local
			// state is updated.
			if (resultListener != null) {
				resultListener.returnSearchUsers(result);
			}
		}
	}
	

}
