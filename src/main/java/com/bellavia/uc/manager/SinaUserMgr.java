/*
 * Handles the Sina Weibo side of the user's accounts. Each public method starts a new AsyncTask,
 * which calls the Weibo API through WeiboHttpMgr, the app server through the application's HTTP
 * manager, or both. The results are then written to the account manager, trigger a friend data
 * sync, or go as a RetMsg to the registered listener. The shared Weibo instance gets its access
 * token from the stored OAuth2 token when this object is built, and again only when
 * resetWeiboToken is called. Server-bound tasks copy the account identifiers in onPreExecute on
 * the UI thread and send those copies.
 */
package com.bellavia.uc.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.bellavia.uc.R;
import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.listener.SinaUserMgrListener;
import com.bellavia.util.FileUtil;
import com.weibo.entity.User;
import com.weibo.entity.WeiboHttpMgr;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 
 * 新浪帐号管理器
 * 
 */
public class SinaUserMgr {

	Context context;

	UCManagerApp application;

	SharedPreferences.Editor edit;

	/**
	 * Instance from Weibo.getInstance(); the token set on it here is what every WeiboHttpMgr
	 * created in this class uses.
	 */
	Weibo weibo;

	/**
	 * Receives the results of GetSinaFriendsTask and GetSinaFriendsHasCallTask; while it is null,
	 * those results are dropped.
	 */
	SinaUserMgrListener sinaUserMgrListener;

	public SinaUserMgr(UCManagerApp uCManagerApp) {

		this.context = uCManagerApp.getApplicationContext();

		this.application = uCManagerApp;

		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

		weibo = Weibo.getInstance();

		// The token is read once here, so a token stored later is only used after resetWeiboToken
		// is called.
		AccessToken accessToken = new AccessToken(application.getAccountMgr()
				.getQzSinaAccessOauth2Token(), "YOUR_SINA_APP_SECRET");

		weibo.setAccessToken(accessToken);

	}

	/**
	 * Call after the stored Sina OAuth2 token changes, so that tasks started afterwards send the
	 * new token.
	 */
	public void resetWeiboToken() {

		AccessToken accessToken = new AccessToken(application.getAccountMgr()
				.getQzSinaAccessOauth2Token(), "YOUR_SINA_APP_SECRET");

		weibo.setAccessToken(accessToken);
	}

	/**
	 * Registers every bilateral Weibo friend with the server as "added", then syncs friend data if
	 * the server reports success.
	 */
	public void uploadSinaFriends() {

		UploadSinaFriendsTask uploadSinaFriendsTask = new UploadSinaFriendsTask();

		uploadSinaFriendsTask.execute();

	}

	/**
	 * 刷新新浪帐号信息
	 */
	public void refreshSinaAccInfo() {

		RefreshSinaAccInfoTask refreshSinaAccInfoTask = new RefreshSinaAccInfoTask();

		// The uid is read on the calling thread and passed as the task's only parameter.
		refreshSinaAccInfoTask.execute(application.getAccountMgr()
				.getQzSinaWeiboUid());

	}

	/**
	 * Nothing is returned here; the list of friends the server does not report arrives later
	 * through the listener.
	 */
	public void getInviteSinaFriends() {

		GetSinaFriendsTask getSinaFriendsTask = new GetSinaFriendsTask();

		getSinaFriendsTask.execute();

	}

	/**
	 * Like getInviteSinaFriends, but keeps the uids the server reports that the friend manager has
	 * no qzId for.
	 */
	public void getOpenCallSinaFriends() {

		GetSinaFriendsHasCallTask getSinaFriendsHasCallTask = new GetSinaFriendsHasCallTask();

		getSinaFriendsHasCallTask.execute();
	}

	/**
	 * newArray holds uid strings. If it is empty, no request is sent, and the fresh RetMsg decides
	 * which toast is shown.
	 */
	public void sendLoad(JSONArray newArray) {

		LoadFriendTask loadFriendTask = new LoadFriendTask();

		loadFriendTask.execute(newArray);

	}

	class RefreshSinaAccInfoTask extends AsyncTask<String, Object, User> {

		@Override
		protected User doInBackground(String... params) {

			// params[0] is the Sina uid passed by refreshSinaAccInfo.
			return new WeiboHttpMgr(weibo).showUser(params[0]);
		}

		@Override
		protected void onPostExecute(User result) {

			// A null user leaves all stored Sina profile fields as they were.
			if (result != null) {

				String userScreenName = result.getScreenName();

				// The image URL and home page default to "" instead of null when the user has no
				// URL.
				String profileImageUrl = "";

				if (result.getProfileImageURL() != null) {

					profileImageUrl = result.getProfileImageURL().toString();
				}

				String location = result.getLocation();

				String gender = result.getGender();

				String hostPageUrl = "";

				if (result.getURL() != null) {

					hostPageUrl = result.getURL().toString();
				}

				String description = result.getDescription();

				application.getAccountMgr()
						.setQzSinaUserName(userScreenName);
				application.getAccountMgr()
						.setQzSinaProfileImageUrl(profileImageUrl);
				application.getAccountMgr().setQzSinaLocation(
						location);
				application.getAccountMgr().setQzSinaGender(gender);

				application.getAccountMgr()
						.setQzSinaHostPageUrl(hostPageUrl);

				application.getAccountMgr().setQzSinaDescription(
						description);

			}

		}
	}

	class UploadSinaFriendsTask extends AsyncTask<Object, Object, RetMsg> {

		/**
		 * These copies are filled on the UI thread in onPreExecute and used by the server call in
		 * doInBackground.
		 */
		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qzSinaWeiboUidTemp = "";
		String deviceIdTemp = "";

		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr()
					.getQzCheckToken();
			qzSinaWeiboUidTemp = application.getAccountMgr()
					.getQzSinaWeiboUid();
			deviceIdTemp = application.getAccountMgr()
					.getDeviceId();

		}

		@Override
		protected RetMsg doInBackground(Object... params) {

			RetMsg ret = new RetMsg();

			List<Long> idolsIdList = new ArrayList<Long>();

			// The Weibo uid is read again here on the background thread, not taken from
			// qzSinaWeiboUidTemp.
			idolsIdList
					.addAll(new WeiboHttpMgr(weibo)
							.friendsBilateralIds(application.getAccountMgr()
									.getQzSinaWeiboUid()));

			try {

				// With no friends the server is not contacted and the fresh RetMsg is returned.
				if (idolsIdList.size() > 0) {

					// Each entry takes the form {"uid": "12345", "act": "added"}.
					List<Map<String, String>> uidAndNameMapList = new ArrayList<Map<String, String>>();

					for (Long id : idolsIdList) {
						Map<String, String> uidAndNameMap = new HashMap<String, String>();

						uidAndNameMap.put("uid", "" + id);
						uidAndNameMap.put("act", "added");

						uidAndNameMapList.add(uidAndNameMap);
					}

					ret = application.getHttpMgr()
							.friendUpdate(
									qzIdTemp,
									qzCheckTokenTemp,
									"sina",
									qzSinaWeiboUidTemp,
									deviceIdTemp,
									uidAndNameMapList, false, true);

					return ret;
				}

			} catch (Exception e) {

				// The exception is logged, and ret is still whatever value it had before the
				// failure.
				FileUtil.addLog(e.toString(), "ERROR", SinaUserMgr.class,
						"SinaUserMgr", e);

			}

			return ret;
		}

		@Override
		protected void onPostExecute(RetMsg ret) {
			// Friend data is synced only when the server answers "success".
			if (ret.getMsgType().equals("success")) {

				application.getFriendMgr().synchroFriendDataTask();

			}
		}
	}

	// 获取新浪朋友列表
	class GetSinaFriendsTask extends AsyncTask<Object, Object, RetMsg> {

		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qzSinaWeiboUidTemp = "";

		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr()
					.getQzCheckToken();
			qzSinaWeiboUidTemp = application.getAccountMgr()
					.getQzSinaWeiboUid();
		}

		@Override
		protected RetMsg doInBackground(Object... params) {

			RetMsg ret = new RetMsg();

			List<Long> idolsIdList = new ArrayList<Long>();

			List<Long> tempList = new ArrayList<Long>();

			List<User> userList = new ArrayList<User>();

			idolsIdList
					.addAll(new WeiboHttpMgr(weibo)
							.friendsBilateralIds(application.getAccountMgr()
									.getQzSinaWeiboUid()));

			// Two Weibo calls are made: the ids are sent to the server, and the full User objects
			// supply the display data for the ids kept.
			userList.addAll(new WeiboHttpMgr(weibo).friendsBilateral(application
					.getAccountMgr().getQzSinaWeiboUid()));
			try {

				JSONArray strings = new JSONArray();

				for (Long s : idolsIdList) {

					strings.put(String.valueOf(s));

				}
				// The ids are sent as a JSON array of strings, for example ["101","102","103"].
				ret = application
						.getHttpMgr()
						.friendQuery(qzIdTemp, qzCheckTokenTemp,
								"sina", qzSinaWeiboUidTemp,
								strings.toString());

				if (ret.getMsgType().equals("success")) {
					// The server's reply is parsed as a JSON array of uids, and the map serves as
					// a lookup set of those uids.
					Map<String, Boolean> map = new HashMap<String, Boolean>();
					JSONArray array = new JSONArray(ret.getMsgContent());

					for (int i = 0; i < array.length(); i++) {

						map.put(array.getString(i), true);
					}

					// Only friends absent from the reply are kept: ids [101,102,103] with reply
					// ["102"] give tempList [101,103].
					for (Long l : idolsIdList) {

						if (map.get(String.valueOf(l)) == null) {

							tempList.add(l);
						}

					}
					List<FriendBoundAccount> listData = getFriendBoundAccountList(
							tempList, userList);

					// The built list travels to the listener inside the same RetMsg that carries
					// the server's status.
					ret.setObject(listData);

					return ret;
				}

			} catch (Exception e) {
			}

			return ret;
		}

		@Override
		protected void onPostExecute(RetMsg ret) {
			// Runs on the UI thread, so the listener may update views directly.
			if (sinaUserMgrListener != null)
				sinaUserMgrListener.returnFriendBoundListData(ret);
		}
	}

	// 获取已开通的新浪朋友列表
	class GetSinaFriendsHasCallTask extends AsyncTask<Object, Object, RetMsg> {

		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qzSinaWeiboUidTemp = "";

		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr()
					.getQzCheckToken();
			qzSinaWeiboUidTemp = application.getAccountMgr()
					.getQzSinaWeiboUid();
		}

		@Override
		protected RetMsg doInBackground(Object... params) {

			RetMsg ret = new RetMsg();

			List<Long> idolsIdList = new ArrayList<Long>();

			List<Long> tempList = new ArrayList<Long>();

			List<User> userList = new ArrayList<User>();

			idolsIdList
					.addAll(new WeiboHttpMgr(weibo)
							.friendsBilateralIds(application.getAccountMgr()
									.getQzSinaWeiboUid()));

			userList.addAll(new WeiboHttpMgr(weibo).friendsBilateral(application
					.getAccountMgr().getQzSinaWeiboUid()));
			try {

				JSONArray strings = new JSONArray();

				for (Long s : idolsIdList) {

					strings.put(String.valueOf(s));

				}
				ret = application
						.getHttpMgr()
						.friendQuery(qzIdTemp, qzCheckTokenTemp,
								"sina", qzSinaWeiboUidTemp,
								strings.toString());

				if (ret.getMsgType().equals("success")) {

					// Here the reply's own uids are walked, unlike in GetSinaFriendsTask: with
					// reply ["102","103"] where only 103 maps to a qzId, tempList becomes [102].
					JSONArray array = new JSONArray(ret.getMsgContent());

					for (int i = 0; i < array.length(); i++) {

						String qzId = application.getFriendMgr()
								.getQzIdByWeiBoAcc("sina",
										array.getString(i));

						if (TextUtils.isEmpty(qzId)) {

							// A uid that is not numeric throws NumberFormatException, which the
							// catch swallows, so the server's RetMsg is returned without a list.
							tempList.add(Long.parseLong(array.getString(i)));

						}

					}

					List<FriendBoundAccount> listData = getFriendBoundAccountList(
							tempList, userList);

					ret.setObject(listData);

					return ret;
				}

			} catch (Exception e) {
			}

			return ret;
		}

		@Override
		protected void onPostExecute(RetMsg ret) {
			if (sinaUserMgrListener != null)
				sinaUserMgrListener.returnFriendBoundListData(ret);
		}
	}

	class LoadFriendTask extends AsyncTask<JSONArray, Object, RetMsg> {

		String qzIdTemp = "";
		String qzCheckTokenTemp = "";
		String qzSinaWeiboUidTemp = "";

		String deviceIdTemp = "";

		@Override
		protected void onPreExecute() {
			qzIdTemp = application.getAccountMgr().getQzId();
			qzCheckTokenTemp = application.getAccountMgr()
					.getQzCheckToken();
			qzSinaWeiboUidTemp = application.getAccountMgr()
					.getQzSinaWeiboUid();
			deviceIdTemp = application.getAccountMgr().getDeviceId();

		}

		@Override
		protected RetMsg doInBackground(JSONArray... params) {

			RetMsg ret = new RetMsg();

			try {

				// An empty array sends nothing, and the fresh RetMsg reaches onPostExecute.
				if (params[0].length() > 0) {

					List<Map<String, String>> uidAndNameMapList = new ArrayList<Map<String, String>>();

					for (int i = 0; i < params[0].length(); i++) {

						Map<String, String> uidAndNameMap = new HashMap<String, String>();

						// Each uid is sent exactly as the caller supplied it, with no numeric
						// check.
						uidAndNameMap.put("uid", params[0].getString(i));

						uidAndNameMap.put("act", "added");

						uidAndNameMapList.add(uidAndNameMap);

					}

					ret = application
							.getHttpMgr()
							.friendUpdate(qzIdTemp, qzCheckTokenTemp,
									"sina", qzSinaWeiboUidTemp,
									deviceIdTemp, uidAndNameMapList, false,
									true);

				}

			} catch (Exception e) {

				FileUtil.addLog(e.toString(), "ERROR", SinaUserMgr.class,
						"SinaUserMgr", e);

			}

			return ret;
		}

		@Override
		protected void onPostExecute(RetMsg ret) {

			// On success, friend data is synced and a success toast is shown; any other message
			// type shows the error toast.
			if (ret.getMsgType().equals("success")) {

				application.getFriendMgr().synchroFriendDataTask();
				Toast.makeText(
						context,
						context.getResources().getString(R.string.load_success_msg),
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(
						context,
						context.getResources().getString(R.string.load_error_msg),
						Toast.LENGTH_SHORT).show();

			}

		}
	}

	/**
	 * The result follows the order of idolsIdList. Each id takes the first User with the same id,
	 * and ids without a matching User are skipped. The nested loop costs ids × users comparisons.
	 */
	private List<FriendBoundAccount> getFriendBoundAccountList(
			List<Long> idolsIdList, List<User> userList) {

		List<FriendBoundAccount> friendBoundAccountList = new ArrayList<FriendBoundAccount>();

		for (int i = 0; i < idolsIdList.size(); i++) {

			for (User user : userList) {

				if (user.getId() == idolsIdList.get(i)) {

					FriendBoundAccount friendBoundAccount = new FriendBoundAccount();

					friendBoundAccount
							.setUid(String.valueOf(user.getId()));
					friendBoundAccount.setType("sina");
					friendBoundAccount.setName(user.getName());
					friendBoundAccount.setProfileImageUrl(user.getProfileImageURL() == null ? ""
							: user.getProfileImageURL().toString());
					friendBoundAccount.setDetail(user.getDescription());

					// Gender code "m" maps to the man string and "f" to the woman string; any
					// other value maps to unknown.
					if (user.getGender().equals("m")) {

						friendBoundAccount.setSex(context.getResources().getString(
								R.string.man));

					} else if (user.getGender().equals("f")) {

						friendBoundAccount.setSex(context.getResources().getString(
								R.string.woman));
					} else {
						friendBoundAccount.setSex(context.getResources().getString(
								R.string.unknown));
					}

					friendBoundAccount.setHostPage("http://weibo.com/"
							+ user.getId());

					friendBoundAccount.setLocation(user.getLocation());

					friendBoundAccountList.add(friendBoundAccount);

					break;

				}

			}
		}

		return friendBoundAccountList;
	}

	/**
	 * Replaces any earlier listener; passing null stops result delivery.
	 */
	public void setSinaUserMgrListener(
			SinaUserMgrListener sinaUserMgrListener) {

		this.sinaUserMgrListener = sinaUserMgrListener;
	}

}
