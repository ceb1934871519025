/*
 * Wraps each server request of the client as a method that builds form fields, posts them through
 * HttpUtil and, for several calls, parses the JSON reply into entity objects attached to the
 * returned RetMsg. The base URLs for the two servers are built from ServerConfig when the object
 * is made and cached in weiboUrl and ucmUrl, so changeServerConfig must be called after the server
 * settings change, or later requests still go to the old address. Parsing only runs when the reply
 * type is "success" and, for most calls, the content is non-empty. The private json helpers then
 * turn the raw JSON into lists of Friend, FriendBoundAccount, MyBoundAccount, TalkMessage or
 * ContentValues. JSON errors inside the helpers are logged through FileUtil, and whatever was
 * parsed before the error is returned.
 */
package com.bellavia.uc.manager;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;

import com.bellavia.uc.application.UCManagerApp;
import com.bellavia.uc.constant.WeiBoCallConstants;
import com.bellavia.uc.entity.AppVersionInfo;
import com.bellavia.uc.entity.Friend;
import com.bellavia.uc.entity.FriendBoundAccount;
import com.bellavia.uc.entity.MyBoundAccount;
import com.bellavia.uc.entity.MyQzInfo;
import com.bellavia.uc.entity.RetMsg;
import com.bellavia.uc.entity.ServerConfig;
import com.bellavia.uc.entity.TalkMessage;
import com.bellavia.util.DateTimeUtil;
import com.bellavia.util.FileUtil;
import com.bellavia.util.HttpUtil;
import com.bellavia.util.Pinyin;
import com.bellavia.util.StringConvertUtil;
import com.bellavia.util.UUIDGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMgr {
	/**
	 * Used for its context and, while parsing missed calls, to reach the friend manager for a
	 * caller lookup by line number.
	 */
	UCManagerApp application;
	Context context;

	String weiboUrl;
	/**
	 * Base address of the ucm server, used only by getUCMToken.
	 */
	String ucmUrl;

	/**
	 * @Title: HttpMgr
	 * @Description: (构造函数)
	 * @param application
	 */
	public HttpMgr(UCManagerApp application) {
		this.application = application;
		this.context = application.getApplicationContext();
		this.weiboUrl = "http://" + ServerConfig.getAppServerAddrUrl(application)
				+ ":" + ServerConfig.getAppServerAddrPort(application) + "/";
		this.ucmUrl = "http://" + ServerConfig.getUcmServerAddrUrl(application)
				+ ":" + ServerConfig.getUcmServerAddrPort(application) + "/";
	}

	/**
	 * @Title: changeServerConfig
	 * @Description: (更改服务器URL和端口)
	 */
	public void changeServerConfig() {
		// Rebuilds both cached base URLs from the current ServerConfig values; requests already
		// sent are not affected, and getUploadToken never uses them.
		this.weiboUrl = "http://" + ServerConfig.getAppServerAddrUrl(application)
				+ ":" + ServerConfig.getAppServerAddrPort(application) + "/";
		this.ucmUrl = "http://" + ServerConfig.getUcmServerAddrUrl(application)
				+ ":" + ServerConfig.getUcmServerAddrPort(application) + "/";

	}

	/**
	 * @function: 获取验证码
	 * @param loginAccount
	 * @param deviceId
	 * @param countryPhoneCode
	 * @return
	 */
	public RetMsg getCode(String loginAccount, String deviceId,
			String countryPhoneCode) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("k",
				"YOUR_APP_KEY"));
		nvps.add(new BasicNameValuePair("m", loginAccount));
		nvps.add(new BasicNameValuePair("di", deviceId));
		nvps.add(new BasicNameValuePair("cc", countryPhoneCode));
		// The signature field s is the MD5 of the app key, the login account and the app secret
		// joined with colons, which ties the signature to the account sent in m.
		nvps.add(new BasicNameValuePair("s", StringConvertUtil
				.MD5("YOUR_APP_KEY" + ":"
						+ loginAccount + ":"
						+ "YOUR_APP_SECRET")));
		nvps.add(new BasicNameValuePair("v",
				WeiBoCallConstants.WEIBO_APK_VERSION_STR));

		// The reply is returned unparsed; any content is left for the caller.
		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api2/register/get_code_mobile",
				nvps, context);
		return ret;
	}

	/**
	 * @function:验证激活并且绑定QZ号码
	 * @param qzId
	 * @param check_token
	 * @param loginAccount
	 * @param deviceId
	 * @param verifyCode
	 * @return
	 */
	public RetMsg verifyAndBind(String qzId, String check_token,
			String loginAccount, String deviceId, String verifyCode) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// q and c are sent only when both are non-empty; if either is missing, the request carries
		// only the account, device id and verify code.
		if (!TextUtils.isEmpty(qzId) && !TextUtils.isEmpty(check_token)) {
			nvps.add(new BasicNameValuePair("q", qzId));
			nvps.add(new BasicNameValuePair("c", check_token));
		}
		nvps.add(new BasicNameValuePair("m", loginAccount));
		nvps.add(new BasicNameValuePair("di", deviceId));
		nvps.add(new BasicNameValuePair("ac", verifyCode));

		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api2/register/verify_and_bind",
				nvps, context);
		// On success with content, object receives a MyQzInfo parsed from the JSON, while
		// msgContent still holds the raw string.
		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent()))
			ret.setObject(jsonToMyQzInfo(ret.getMsgContent()));
		return ret;
	}

	/**
	 * @function： 绑定uid号与qz号
	 * @param qzId
	 * @param qzCheckToken
	 * @param deviceId
	 * @param accountType 帐号类型addr，sina，qq,其他
	 * @param accountUid 帐号名称
	 * @param authParam 鉴权参数
	 * @return
	 */
	public RetMsg accountBind(String qzId, String qzCheckToken,
			String deviceId, String accountType, String accountUid,
			Map<String, Object> authParam) {
		// The whole authParam map is serialized as one JSON object and sent as the single form
		// field au.
		JSONObject obj = new JSONObject(authParam);
		String authParamStr = obj.toString();
		// A null qzId becomes an empty string so the q field is always present; the check token
		// gets no such replacement.
		qzId = (qzId == null ? "" : qzId);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("di", deviceId));
		nvps.add(new BasicNameValuePair("t", accountType));
		nvps.add(new BasicNameValuePair("u", accountUid));
		nvps.add(new BasicNameValuePair("au", authParamStr));
		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api2/register/account_bind",
				nvps, context);
		// Same handling as verifyAndBind: a successful reply with content is parsed into a
		// MyQzInfo on object.
		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent()))
			ret.setObject(jsonToMyQzInfo(ret.getMsgContent()));
		return ret;
	}

	/**
	 * @Title: uploadUcmHeaderImg
	 * @Description: (上传头像图片)
	 * @param qzId
	 * @param qzCheckToken
	 * @param file
	 * @return RetMsg 返回类型
	 */
	public RetMsg uploadUcmHeaderImg(String qzId, String qzCheckToken, File file) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("q", qzId);
		params.put("c", qzCheckToken);
		String url = weiboUrl + "api2/user/update_head";
		// The file goes as multipart part "pic" together with q and c; the reply is returned
		// without parsing.
		RetMsg ret = HttpUtil.httpPostImageFile(url, params, file, "pic");
		return ret;
	}

	/**
	 * @function：解除绑定
	 * @param qzId
	 * @param qzCheckToken
	 * @param deviceId
	 * @param accountType
	 * @param accountUid
	 * @return
	 */
	public RetMsg accountUnbind(String qzId, String qzCheckToken,
			String deviceId, String accountType, String accountUid) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("di", deviceId));
		nvps.add(new BasicNameValuePair("t", accountType));
		nvps.add(new BasicNameValuePair("u", accountUid));

		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api2/register/account_unbind",
				nvps, context);
		// A successful reply with content is parsed by jsonToMyQzInfo, as in the bind calls.
		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent()))
			ret.setObject(jsonToMyQzInfo(ret.getMsgContent()));
		return ret;
	}

	/**
	 * @function：获取绑定帐号列表
	 * @param qzId
	 * @param qzCheckToken
	 * @param accountType
	 * @param accountUid
	 * @return
	 */
	public RetMsg getBoundAccounts(String qzId, String qzCheckToken,
			String accountType, String accountUid) {

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("t", accountType));
		nvps.add(new BasicNameValuePair("u", accountUid));

		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api2/register/get_bound_accounts",
				nvps, context);
		// The content is read as a JSON array of accounts and becomes a List<MyBoundAccount> on
		// object.
		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent()))
			ret.setObject(jsonTOMyBountAccList(ret.getMsgContent()));

		return ret;
	}

	/*
	 * 好友相关
	 */

	/**
	 * @function : 客户端获取增量好友列表
	 * @param qzId
	 * @param qzCheckToken
	 * @param updateTime
	 * @return
	 */
	public RetMsg friendGet(String qzId, String qzCheckToken, String updateTime) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		// The first page starts at an empty position and asks for up to 100 entries changed since
		// updateTime.
		nvps.add(new BasicNameValuePair("pos", ""));
		nvps.add(new BasicNameValuePair("cnt", "100"));
		nvps.add(new BasicNameValuePair("time", updateTime));

		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api2/friend/get", nvps, context);

		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent())) {
			try {
				// msgContent is cleared once the first page parses; on overall success it is set
				// again to the sync time, so raw JSON never reaches the caller there.
				JSONObject obj = new JSONObject(ret.getMsgContent());
				ret.setMsgContent("");
				String timeTemp = "";
				JSONArray addUsers = new JSONArray();
				JSONArray delUserQzIds = new JSONArray();

				// The entries of the first page seed the accumulated add and del arrays, and later
				// pages are appended to them.
				if (obj.has("add"))
					addUsers = obj.getJSONArray("add");
				if (obj.has("del"))
					delUserQzIds = obj.getJSONArray("del");

				// npos signals more pages. Each further request sends the returned position and
				// count but no time field, and paging continues while the latest page still has
				// npos.
				if (obj.has("npos")) {
					while (obj.has("npos")) {
						List<NameValuePair> nvps2 = new ArrayList<NameValuePair>();
						nvps2.add(new BasicNameValuePair("q", qzId));
						nvps2.add(new BasicNameValuePair("c", qzCheckToken));
						nvps2.add(new BasicNameValuePair("pos", obj
								.getString("npos")));
						nvps2.add(new BasicNameValuePair("cnt", "100"));

						try {
							RetMsg retTemp = HttpUtil
									.normalHttpPost(
											weiboUrl
													+ "api2/friend/get",
											nvps2, context);
							// Each successful page replaces obj, so the loop condition always
							// checks the newest page's npos, and timeTemp ends as the last time
							// value seen.
							if (retTemp.getMsgType().equals("success")) {
								obj = new JSONObject(retTemp.getMsgContent());
								// 每一次循环都获得一次时间，直到获取不到为止。
								if (obj.has("time"))
									timeTemp = obj.getString("time");

								JSONArray addUsersTemp;
								if (obj.has("add")) {
									addUsersTemp = obj.getJSONArray("add");
									for (int i = 0; i < addUsersTemp.length(); i++) {
										addUsers.put(addUsersTemp
												.getJSONObject(i));
									}
								}

								JSONArray delUseQzIdsTemp;
								if (obj.has("del")) {
									delUseQzIdsTemp = obj.getJSONArray("del");
									for (int i = 0; i < delUseQzIdsTemp.length(); i++) {
										delUserQzIds.put(delUseQzIdsTemp
												.get(i));
									}
								}
							} else {
								// A failed page stops paging and its RetMsg is returned as is, so
								// the friends gathered from earlier pages are dropped.
								ret = retTemp;
								break;
							}
						} catch (Exception e) {
							// Any exception while fetching or reading a follow-up page marks the
							// whole result as error and stops paging.
							ret.setMsgType("error");
							break;
						}
					}
				} else {
					// In a single-page reply, time is required; if it is absent, getString throws
					// and ret stays success with empty content and no object.
					timeTemp = obj.getString("time");
				}

				// Example: page one {add:[A], npos:"p2"} and page two {add:[B], del:[7], time:"T"}
				// yield msgContent "T" and a list of removed 7 followed by added A and B.
				if (ret.getMsgType().equals("success")) {
					ret.setMsgContent(timeTemp);
					ret.setObject(jsonArrToUpdateFriendList(addUsers,
							delUserQzIds));
				}

			} catch (JSONException e) {
				FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
			}
		}
		return ret;
	}

	/**
	 * @function：增量上传好友列表（包括增量好友是否接受自动加好友等）
	 * @param qzId
	 * @param qzCheckToken
	 * @param accountType
	 * @param accountUid
	 * @param deviceId
	 * @param uidAndNameMapList
	 * @param isClearPastData
	 * @param isNotifyAddFriend
	 * @return
	 */
	public RetMsg friendUpdate(String qzId, String qzCheckToken,
			String accountType, String accountUid, String deviceId,
			List<Map<String, String>> uidAndNameMapList,
			Boolean isClearPastData, Boolean isNotifyAddFriend) {
		RetMsg ret = new RetMsg();
		
		// Uploads are split into pages of at most 100 entries, with one request per page.
		int maxNum = 100;
		try {
			int pageNum = 0;// 总分页数
			// Ceiling division: 250 entries give 3 pages and 200 give 2. An empty list gives 0, in
			// which case no request is made and the empty new RetMsg is returned.
			if (uidAndNameMapList.size() % maxNum == 0) {
				pageNum = uidAndNameMapList.size() / maxNum;
			} else {
				pageNum = uidAndNameMapList.size() / maxNum + 1;
			}

			// Pages are numbered from 1, and the last page ends at the list size, so 250 entries
			// become the ranges [0,100), [100,200) and [200,250).
			for (int i = 1; i < pageNum + 1; i++) {
				int fromIndex = (i - 1) * maxNum;
				int toIndex = 0;
				if (i != pageNum) {
					toIndex = i * maxNum;
				} else {
					toIndex = uidAndNameMapList.size();
				}
				
				List<Map<String, String>> subList = uidAndNameMapList.subList(
						fromIndex, toIndex);

				JSONObject fsObj = new JSONObject();
				JSONArray addFriendArray = new JSONArray();
				JSONArray delFriendUids = new JSONArray();
				
				for (int j = 0; j < subList.size(); j++) {
					JSONObject obj = new JSONObject();

					Map<String, String> mapData = subList.get(j);
					String uid = mapData.get("uid");
					String name = mapData.get("name");
					String act = mapData.get("act");

					// Entries with act "added" go to add as objects, entries with "removed" go to
					// del as bare uids, and any other act value is ignored.
					if (act.equals("added")) {
						obj.put("u", uid);
						if (accountType.equals("addr")) {// 通讯录帐号需附带名字字段
							obj.put("n", name);
						}
						addFriendArray.put(obj);
					} else if (act.equals("removed")) {
						delFriendUids.put(uid);
					}
				}
				fsObj.put("add", addFriendArray);
				fsObj.put("del", delFriendUids);

				// The parameter itself is overwritten, so from page 2 on ic is always "0",
				// whatever the caller passed.
				if (i != 1) {
					// 分页时，第一页以外都不需要发送清除旧数据
					isClearPastData = false;
				}

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("q", qzId));
				nvps.add(new BasicNameValuePair("c", qzCheckToken));
				nvps.add(new BasicNameValuePair("t", accountType));
				nvps.add(new BasicNameValuePair("u", accountUid));
				nvps.add(new BasicNameValuePair("di", deviceId));
				nvps.add(new BasicNameValuePair("fs", fsObj.toString()));
				nvps.add(new BasicNameValuePair("ic", isClearPastData ? "1"
						: "0"));
				nvps.add(new BasicNameValuePair("nfy", isNotifyAddFriend ? "1"
						: "0"));

				// ret always holds the reply of the last page sent; the first non-success reply
				// stops the loop and is returned, so later pages are not sent.
				ret = HttpUtil.normalHttpPost(weiboUrl
						+ "api2/friend/update", nvps,
						context);
				if (!ret.getMsgType().equals("success")) {
					break;
				}
			}

		} catch (JSONException e) {
			// A JSON error stops further pages and returns the last reply received, or the empty
			// RetMsg if no page had been sent.
			FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
		}
		return ret;
	}

	/**
	 * @function: 从自己的好友列表中一次删除一个或多个好友
	 * @param qzId
	 * @param qzCheckToken
	 * @param deviceId
	 * @param qzIdList
	 * @return
	 */
	public RetMsg friendRemove(String qzId, String qzCheckToken,
			String deviceId, List<String> qzIdList) {
		// With a null or empty id list nothing is sent and a fresh RetMsg is returned.
		RetMsg ret = new RetMsg();
		
		if (qzIdList != null && qzIdList.size()>0)
		{
			JSONArray removeFriendQzIds = new JSONArray();
			for (int i = 0; i < qzIdList.size(); i++) {
				// Ids are parsed to Long so qs is a JSON array of numbers, e.g. ["12","34"]
				// becomes [12,34]; a non-numeric id makes Long.parseLong throw
				// NumberFormatException out of this method.
				Long qzIdInt = Long.parseLong(qzIdList.get(i));
				removeFriendQzIds.put(qzIdInt);
			}

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("q", qzId));
			nvps.add(new BasicNameValuePair("c", qzCheckToken));
			nvps.add(new BasicNameValuePair("di", deviceId));
			nvps.add(new BasicNameValuePair("qs", removeFriendQzIds.toString()));
			ret = HttpUtil.normalHttpPost(weiboUrl
					+ "api2/friend/remove", nvps,
					context);
		}
		return ret;
	}

	/**
	 * @function:查询好友绑定的账户列表
	 * @param qzId
	 * @param qzCheckToken
	 * @param friendQzId
	 * @return
	 */
	public RetMsg friendQueryBoundAccounts(String qzId, String qzCheckToken,
			String friendQzId) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("fq", friendQzId));

		RetMsg ret = HttpUtil.normalHttpPost(
				weiboUrl
						+ "api2/friend/query_bound_accounts",
				nvps, context);
		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent())) {
			// A temporary Friend only carries friendQzId into the parser so each
			// FriendBoundAccount gets it; with isFromSearch false only its image is set, the
			// Friend is then dropped, and object holds the account list.
			Friend entity = new Friend();
			entity.setQzId(friendQzId);
			ret.setObject(jsonToFriendBoundAccList(entity, ret.getMsgContent(),
					false));
		}
		return ret;
	}

	/**
	 * 根据QZID查询好友帐号相关信息
	 * 
	 * @param qzId
	 * @param qzCheckToken
	 * @param accountType
	 * @param accountUid
	 * @param uidLists
	 * @return
	 */
	public RetMsg friendQuery(String qzId, String qzCheckToken,
			String accountType, String accountUid, String uidLists) {

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("t", accountType));
		nvps.add(new BasicNameValuePair("u", accountUid));
		nvps.add(new BasicNameValuePair("nfy", "0"));// 这里始终为0
		// uidLists is passed through as given, and the reply is returned without parsing.
		nvps.add(new BasicNameValuePair("us", uidLists));

		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api2/friend/query", nvps, context);
		return ret;
	}

	/**	
	 * @function：更改好友备注
	 * @param qzId
	 * @param qzCheckToken
	 * @param deviceId
	 * @param friendQzId
	 * @param friendRemark
	 * @return
	 */
	public RetMsg friendUpdateRemark(String qzId, String qzCheckToken,
			String deviceId, String friendQzId, String friendRemark) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("di", deviceId));
		nvps.add(new BasicNameValuePair("fq", friendQzId));
		nvps.add(new BasicNameValuePair("rn", friendRemark));
		RetMsg ret = HttpUtil.normalHttpPost(
				weiboUrl
						+ "api2/friend/update_remark",
				nvps, context);
		return ret;
	}

	/**
	 * @function：加好友
	 * @param qzId
	 * @param qzCheckToken
	 * @param targatQzId
	 * @param targatName
	 * @param remark
	 * @return
	 */
	public RetMsg makeFriend(String qzId, String qzCheckToken,
			String targatQzId, String targatName, String remark) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("tq", targatQzId));
		nvps.add(new BasicNameValuePair("n", targatName));
		nvps.add(new BasicNameValuePair("m", remark));
		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api2/friend/make_friend", nvps,
				context);
		return ret;
	}

	/**
	 * @function：接收未读的好友认证消息
	 * @param qzId
	 * @param qzCheckToken
	 */
	public RetMsg getUnreadFriendAuthMsg(String qzId, String qzCheckToken) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		// At most 50 unread messages are requested per call.
		nvps.add(new BasicNameValuePair("cnt", "50"));

		RetMsg ret = HttpUtil
				.normalHttpPost(
						weiboUrl
								+ "api2/friend/get_unread_friend_auth_msg",
						nvps, context);
		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent())) {
			try {
				JSONArray msgArray = new JSONArray(ret.getMsgContent());
				List<TalkMessage> msgList = new ArrayList<TalkMessage>();

				for (int i = 0; i < msgArray.length(); i++) {
					JSONObject object = msgArray.getJSONObject(i);

					TalkMessage msg = new TalkMessage();
					// Each message gets a fresh random uid and is filed under the fixed session
					// "friendAuthMsgId" as unread, received, type "1".
					msg.setUid(UUID.randomUUID().toString());
					msg.setSessionUid("friendAuthMsgId");
					msg.setIsRead(false);
					msg.setType("1");
					msg.setMsgDirect(TalkMessage.MESSAGE_RECEIVE);

					if (object.has("id")) {
						msg.setFriendAuthMsgId(object.getInt("id") + "");
						// msgContent is overwritten for every message that has an id, so after the
						// loop it holds the id of the last such message in the array.
						ret.setMsgContent(object.getInt("id") + ""); // 记录消息id
					}

					if (object.has("rt"))
						msg.setFriendAuthType(object.getString("rt"));
					if (object.has("m"))
						msg.setContent(object.getString("m"));

					if (object.has("ts")) {
						String time = object.getString("ts");
						// When the reply carries the server's current time, the message time is
						// shifted by the server-to-phone difference in minutes computed by
						// DateTimeUtil, putting it on the phone's clock.
						if (object.has("cts")) {// 校正时间
							String serverCurrentTime = object.getString("cts");// 服务器当前时间
							String currentTime = DateTimeUtil.getCurrentTime();// 手机当前时间
							int minutes = DateTimeUtil.getIntervalMinutes(
									serverCurrentTime, currentTime);// 时间误差（分钟）
							time = DateTimeUtil.repairTime(time, minutes);// 重新获取消息时间
						}
						msg.setTime(time);
					}

					// ia 1 maps to agree, 2 to agree_and_add and any other value to refuse;
					// without ia the reply type stays unset.
					if (object.has("ia")) {
						int ia = object.getInt("ia");
						if (ia == 1) {
							msg.setFriendAuthReplyType("agree");
						} else if (ia == 2) {
							msg.setFriendAuthReplyType("agree_and_add");
						} else {
							msg.setFriendAuthReplyType("refuse");
						}
					}

					// rq is a JSON string describing the requester. It is parsed into a temporary
					// Friend whose name comes from its bound accounts in search order (sina, then
					// other types, then addr), and the raw string is also kept on the message.
					if (object.has("rq")) {
						JSONObject qzObj = new JSONObject(
								object.getString("rq"));

						Friend entity = new Friend();
						if (qzObj.has("q"))
							entity.setQzId(qzObj.getString("q"));
						if (qzObj.has("ln"))
							entity.setLineNumber(qzObj.getString("ln"));

						if (qzObj.has("acc")) {
							List<FriendBoundAccount> accList = jsonToFriendBoundAccList(
									entity, qzObj.getString("acc"), true);
							if (accList.size() > 0)
								entity.setBoundAccountList(accList);
						}

						msg.setFriendAuthQzId(entity.getQzId());
						msg.setFriendAuthName(entity.getName());

						msg.setFriendAuthDetailJsonStr(object
								.getString("rq"));
					}
					msgList.add(msg);
				}
				// object is set only if every message parsed; on a JSONException, object stays
				// unset while msgContent may already hold an id.
				ret.setObject(msgList);
			} catch (JSONException e) {
				FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
			}
		}
		return ret;
	}

	/**
	 * @function: 重置好友验证消息接收状态，同时清除未读验证消息
	 * @param qzId
	 * @param qzCheckToken
	 * @param maxMsgId
	 * @return
	 */
	public RetMsg resetUnreadFriendAuthMsg(String qzId,
			String qzCheckToken, String maxMsgId) {
		// An empty or null maxMsgId is sent as "0".
		maxMsgId = TextUtils.isEmpty(maxMsgId) ? "0"
				: maxMsgId;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("mi", maxMsgId));
		RetMsg ret = HttpUtil
				.normalHttpPost(
						weiboUrl
								+ "api2/friend/reset_unread_friend_auth_msg",
						nvps, context);
		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent())) {
			try {
				// On success msgContent is replaced by the uc field of the reply, or left empty
				// when uc is absent.
				JSONObject object = new JSONObject(ret.getMsgContent());
				ret.setMsgContent("");// 清除掉之前，把内容，使用新的赋值
				if (object.has("uc"))
					ret.setMsgContent(object.getString("uc"));
			} catch (JSONException e) {
				FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
			}
		}
		return ret;
	}

	/**
	 * @function：回复好友认证消息
	 * @param qzId
	 * @param qzCheckToken
	 * @param msgId
	 * @param action
	 * @param remark
	 * @return
	 */
	public RetMsg replyToFriendAuthMsg(String qzId,
			String qzCheckToken, String msgId, String action, String remark) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("id", msgId));// client消息的id
		nvps.add(new BasicNameValuePair("a", action));// agree同意，refuse拒绝。
		nvps.add(new BasicNameValuePair("m", remark));
		RetMsg ret = HttpUtil
				.normalHttpPost(
						weiboUrl
								+ "api2/friend/reply_to_friend_auth_msg",
						nvps, context);
		return ret;
	}

	/**
	 * @function：查找好友
	 * @param qzId
	 * @param qzCheckToken
	 * @param type
	 * @param uid
	 * @param name
	 * @param nextpost
	 * @return
	 */
	public RetMsg searchUser(String qzId, String qzCheckToken, String type,
			String uid, String name, String nextpost) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("t", type));
		nvps.add(new BasicNameValuePair("u", uid));
		nvps.add(new BasicNameValuePair("n", name));
		nvps.add(new BasicNameValuePair("p", nextpost));
		// Results come 20 per request; p carries the paging position, and each reply's npos is
		// handed back in msgContent.
		nvps.add(new BasicNameValuePair("cnt", "20"));

		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api2/friend/search_user", nvps,
				context);

		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent())) {
			try {
				JSONObject obj = new JSONObject(ret.getMsgContent());
				ret.setMsgContent(""); // 清除掉之前，把内容，使用新的赋值

				// rs is required. If it is missing, the JSONException leaves msgContent empty and
				// object unset while the type stays success.
				JSONArray userArr = obj.getJSONArray("rs");
				if (obj.has("npos")) {
					// msgContent ends as npos, or empty when the reply has no npos; msgContent2
					// gets hc as a decimal string.
					ret.setMsgContent(obj.getString("npos"));
				}
				if (obj.has("hc")) {
					ret.setMsgContent2(obj.getInt("hc") + "");
				}

				ret.setObject(jsonArrToSearchFriendList(userArr));
			} catch (JSONException e) {
				FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
			}
		}
		return ret;
	}

	/*
	 * 未接来电相关
	 */

	public RetMsg getSystemNocallList(String qzId, String qzCheckToken) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// This endpoint uses the field names qz_id and check_token and a fixed version "1.3"
		// instead of the short q and c fields of the api2 calls.
		nvps.add(new BasicNameValuePair(
				"qz_id", qzId));
		nvps.add(new BasicNameValuePair(
				"version",
				"1.3"));
		nvps.add(new BasicNameValuePair(
				"check_token",
				qzCheckToken));

		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "callrecord/missed_call_list", nvps,
				context);
		// A successful list is converted into ContentValues rows shaped for missed calls.
		if (ret.getMsgType().equals("success")
				&& !TextUtils.isEmpty(ret.getMsgContent()))
			ret.setObject(jsonArrToContentValuesCalllog(ret.getMsgContent()));

		return ret;
	}

	/**
	 * @function:删除未接来电（支持单个、多个、全部）
	 * @param qzId
	 * @param qzCheckToken
	 * @param ids
	 * @return
	 */
	public RetMsg removeNocall(String qzId, String qzCheckToken, String ids) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair(
				"qz_id", qzId));
		nvps.add(new BasicNameValuePair(
				"version",
				"1.3"));
		nvps.add(new BasicNameValuePair(
				"check_token",
				qzCheckToken));
		// ids is passed through as one string.
		nvps.add(new BasicNameValuePair("call_ids", ids));
		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "callrecord/remove_missed_call", nvps,
				context);
		return ret;
	}

	/*
	 * 邀请相关
	 */

	/**
	 * @function 群发邀请
	 * @param qzId
	 * @param version
	 * @param qzCheckToken
	 * @param weiboType
	 * @param weiboUid
	 * @param arrayUids //需要发送的朋友的UID的JSON数组
	 * @return
	 */
	public boolean batchSendInvitation(String qzId, String version,
			String qzCheckToken, String weiboType, String weiboUid,
			JSONArray arrayUids) {

		// friends_data is a one-element JSON array holding the type and the uid array, e.g.
		// [{"weibo_type":"sina","weibo_uids":[...]}].
		JSONArray batchSendArray = new JSONArray();
		JSONObject entityJSON = new JSONObject();
		try {
			entityJSON.put("weibo_type", weiboType);
			entityJSON.put("weibo_uids", arrayUids);
			batchSendArray.put(entityJSON);
		} catch (JSONException e) {
			// If building the object fails, the trace is printed and the request is still sent,
			// possibly with an empty array.
			e.printStackTrace();
		}
		String friendsData = batchSendArray.toString();

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(
				new BasicNameValuePair(
						"qz_id", qzId));
		nvps.add(new BasicNameValuePair(
				"version", version));
		nvps.add(new BasicNameValuePair(
				"check_token",
				qzCheckToken));
		nvps.add(new BasicNameValuePair(
				"weibo_type", weiboType));
		nvps.add(new BasicNameValuePair(
				"weibo_uid", weiboUid));
		nvps.add(new BasicNameValuePair(
				"friends_data", friendsData));
		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "account/batch_send_invitation",
				nvps, context);

		// Only success is reported; the reply content is discarded.
		return ret.getMsgType().equals("success");
	}

	/**
	 * @function 反馈视频回拨注册信息
	 * @param qzId
	 *            清枝ID
	 * @param version
	 *            版本号
	 * @param qzCheckToken
	 *            清枝密钥
	 * @param weiboType
	 *            微博渠道(如addr,sina)
	 * @param weibo_uid
	 *            微博号码
	 * @param feed_back_msg
	 *            反馈内容
	 * @return
	 */
	public boolean feedBackToWeiboCall(String qzId, String version,
			String qzCheckToken, String weiboType, String weibo_uid,
			String feed_back_msg) {

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair(
				"qz_id", qzId));
		nvps.add(new BasicNameValuePair(
				"version", version));
		nvps.add(new BasicNameValuePair(
				"check_token",
				qzCheckToken));
		nvps.add(new BasicNameValuePair(
				"weibo_type", weiboType));
		nvps.add(new BasicNameValuePair(
				"weibo_uid", weibo_uid));
		nvps.add(new BasicNameValuePair(
				"feed_back_msg",
				feed_back_msg));
		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "api/care/feed_back", nvps,
				context);

		// Returns only whether the reply type is success.
		return ret.getMsgType().equals("success");
	}

	/**
	 * @function 发送邀请消息
	 * @param qzId
	 *            清枝ID
	 * @param version
	 *            版本号
	 * @param qzCheckToken
	 *            清枝密钥
	 * @param msg
	 *            消息内容
	 * @return
	 */
	public boolean sendInviteMsg(String qzId, String version,
			String qzCheckToken, String msg) {

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair(
				"qz_id", qzId));
		nvps.add(new BasicNameValuePair(
				"version", version));
		nvps.add(new BasicNameValuePair(
				"check_token",
				qzCheckToken));
		nvps.add(new BasicNameValuePair(
				"msg", msg));
		RetMsg ret = HttpUtil.normalHttpPost(weiboUrl
				+ "account/send_weibo_msg", nvps,
				context);

		// Returns only whether the reply type is success; the content is discarded.
		return ret.getMsgType().equals("success");
	}

	/**
	 * @function:启动后通知(更新版本和公告)
	 * @param qzId
	 * @param qzCheckToken
	 * @param deviceId
	 * @param appVersion
	 * @param qphoneVersion
	 * @param messageId
	 * @return
	 */
	public RetMsg accountStartUp(String qzId, String qzCheckToken,
			String deviceId, String appVersion, String qphoneVersion,
			int messageId) {
		// v carries both versions as one JSON object {"app":..., "qphone":...}; a JSON error is
		// logged and the request is still sent with whatever was added.
		JSONObject pluginVersionObject = new JSONObject();
		try {
			pluginVersionObject.put("app",
					appVersion);
			pluginVersionObject.put(
					"qphone",
					qphoneVersion);
		} catch (JSONException e) {
			FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("q", qzId));
		nvps.add(new BasicNameValuePair("c", qzCheckToken));
		nvps.add(new BasicNameValuePair("v", pluginVersionObject.toString()));
		// messageId is sent as a decimal string in sid.
		nvps.add(new BasicNameValuePair("sid", messageId + ""));
		nvps.add(new BasicNameValuePair("di", deviceId));

		RetMsg ret = HttpUtil.normalHttpPost(
				weiboUrl + "api2/account/start_up", nvps,
				context);
		return ret;
	}

	/**
	 * @Title: getAppVersion
	 * @Description: (获取应用版本信息)
	 * @param appUid
	 * @return RetMsg 返回类型
	 */
	public RetMsg getAppVersion(String appUid) {

		AppVersionInfo appVersionInfo = new AppVersionInfo();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	 
		nvps.add(new BasicNameValuePair("app_uid", appUid));
		RetMsg ret = HttpUtil.normalHttpPost(
				weiboUrl + "register/get_app_version",
				nvps, context);

		// Parsing runs on success without an emptiness check. Every field is read with getString
		// or getInt, so one missing key throws and object stays unset, with the raw JSON still in
		// msgContent.
		if (ret.getMsgType().equals("success")) {
			try {
				JSONObject jsonObject = new JSONObject(ret.getMsgContent());			 
				String app_name = jsonObject.getString("app_name");
				String update_pack_url= jsonObject.getString("update_pack_url");
				String install_pack_url= jsonObject.getString("install_pack_url");
				// 版本字符串
				String ver_str= jsonObject.getString("ver_str");
				// 版本数字串
				Integer ver_int= jsonObject.getInt("ver_int");
				// 版本描述
				String description= jsonObject.getString("description");
				// 发布日期
				String publish_time= jsonObject.getString("publish_time");
						
				// appUid comes from the argument, not from the reply.
				appVersionInfo.setAppUid(appUid);
				appVersionInfo.setAppName(app_name);
				appVersionInfo.setUpdatePackUrl(update_pack_url);
				appVersionInfo.setInstallPackUrl(install_pack_url);
				appVersionInfo.setVerStr(ver_str);
				appVersionInfo.setVerInt(ver_int);
				appVersionInfo.setDescription(description);
				appVersionInfo.setPublishTime(publish_time);
			 				 				 
				ret.setObject(appVersionInfo);
			} catch (JSONException e) {
				FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
			}

		}		
		return ret;
	} 

	/**
	 * @Title: getUCMToken 
	 * @Description: (获取UCM请求token) 
	 * @param qycode
	 * @param account
	 * @param password
	 * @return RetMsg    返回类型 
	 */
	public RetMsg getUCMToken(String qycode, String account, String password) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("r", qycode));
		nvps.add(new BasicNameValuePair("un", account));
		nvps.add(new BasicNameValuePair("psw", password));
		// This is the only request made to the ucm server; the reply is returned unparsed.
		RetMsg ret = HttpUtil
				.normalHttpPost(
						ucmUrl + "ucm/api/scs/get_token",
						nvps, context);
		return ret;
	}

	/**
	 * @function:获取客户端日志配置信息
	 * @param md5PhoneNumber
	 * @return
	 */
	public RetMsg getClientLogOption(String md5PhoneNumber) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The argument is sent unchanged as phone_number_token.
		nvps.add(new BasicNameValuePair("phone_number_token", md5PhoneNumber));
		RetMsg ret = HttpUtil
				.normalHttpPost(
						weiboUrl
								+ "api/logservice/get_client_log_option",
						nvps, context);
		return ret;
	}

	/**
	 * @function:上传二进制日志文件
	 * @param fileName
	 * @return
	 */
	public String reportBinLog(String fileName, String logType,
			String deviceType, String deviceId) {
		Map<String, String> params = new HashMap<String, String>();
		// The signature is the MD5 of the app key, log type, device type, device id and app secret
		// joined with colons; reportMsgLog builds the same value.
		params.put("app_key", "YOUR_APP_KEY");
		params.put(
				"signature",
				StringConvertUtil.MD5("YOUR_APP_KEY"
						+ ":" + logType + ":" + deviceType + ":" + deviceId
						+ ":" + "YOUR_APP_SECRET"));
		params.put("log_type", logType);
		params.put("device_type", deviceType);
		params.put("device_id", deviceId);

		String url = weiboUrl
				+ "api/logservice/report_bin_log";

		// The file at fileName is posted with these fields through HttpURLConnection, and the raw
		// reply string is returned without building a RetMsg.
		String retJsonStr = HttpUtil
				.httpURLConnectionPost(url, params, fileName);
		return retJsonStr;
	}

	/**
	 * @function:反馈上传日志
	 * @param errorMsg
	 * @return
	 */
	public RetMsg reportMsgLog(String errorMsg, String logType,
			String deviceType, String deviceId) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("app_key",
				"YOUR_APP_KEY"));
		nvps.add(new BasicNameValuePair("signature", StringConvertUtil
				.MD5("YOUR_APP_KEY" + ":" + logType
						+ ":" + deviceType + ":" + deviceId + ":"
						+ "YOUR_APP_SECRET")));
		nvps.add(new BasicNameValuePair("log_type", logType));
		nvps.add(new BasicNameValuePair("device_type", deviceType));
		nvps.add(new BasicNameValuePair("device_id", deviceId));
		// Unlike reportBinLog, the log text goes inline as log_data in an ordinary form post.
		nvps.add(new BasicNameValuePair("log_data", errorMsg));

		RetMsg ret = HttpUtil
				.normalHttpPost(
						weiboUrl
								+ "api/logservice/report_log",
						nvps, context);
		return ret;
	}

	/*
	 * 其他函数
	 */

	/**
	 * @function 好友搜索列表数据处理
	 * @param users
	 * @return
	 */
	private List<Friend> jsonArrToSearchFriendList(JSONArray users) {
		List<Friend> friendList = new ArrayList<Friend>();
		try {
			for (int i = 0; i < users.length(); i++) {
				JSONObject obj = users.getJSONObject(i);

				Friend entity = new Friend();
				// Every search hit is marked "added".
				entity.setAction("added");
				if (obj.has("q"))
					entity.setQzId(obj.getString("q"));
				if (obj.has("ln"))
					entity.setLineNumber(obj.getString("ln"));

				if (obj.has("acc")) {
					// Parsing with isFromSearch true also sets the Friend's name and image; the
					// accounts are attached only when at least one parsed.
					List<FriendBoundAccount> accList = jsonToFriendBoundAccList(
							entity, obj.getString("acc"), true);
					if(accList.size()>0)
						entity.setBoundAccountList(accList);
				}
				friendList.add(entity);
			}
		} catch (JSONException e) {
			// A malformed entry ends the loop, and the friends parsed before it are still
			// returned.
			FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
		}
		return friendList;
	}

	/**
	 * @function：处理未接来电回调信息
	 * @param msgContent
	 * @return
	 */
	private List<ContentValues> jsonArrToContentValuesCalllog(
			String msgContent) {
		List<ContentValues> tempContentValues = new ArrayList<ContentValues>();
		try {
			JSONArray misscall = new JSONArray(msgContent);
			for (int i = 0; i < misscall.length(); i++) {
				JSONObject infoObject = misscall.getJSONObject(i);
				ContentValues cv = new ContentValues();
				cv.put("anaysisiD", UUIDGenerator.getUUID());
				cv.put("call_id", infoObject.getString("call_id"));
				cv.put("name",
						infoObject.getString("caller_screen_name"));
				cv.put("lineNumber",
						infoObject.getString("caller_line_number"));
				// qzId starts empty and name starts as the server's caller name; both are replaced
				// when a local friend has the caller's line number.
				cv.put("qzId", "");

				Friend friend = application.getFriendMgr().getFirendByLineNumber(
						infoObject.getString("caller_line_number"));
				if (friend != null) {
					cv.put("name", friend.getName());
					cv.put("qzId", friend.getQzId());
				}

				// The start time is moved from the server clock to the phone clock by subtracting
				// the server-minus-phone offset. If the server reads 10:05 while the phone reads
				// 10:00, a call that started at 10:03 server time is stored as 09:58.
				long systemTime = System.currentTimeMillis();
				long serviceTime = DateTimeUtil
						.getDateByFormatString(infoObject
								.getString("server_cur_time"));
				long callStartTime = DateTimeUtil.getDateByFormatString(infoObject
						.getString("call_start_time"));
				cv.put("date",
						callStartTime - (serviceTime - systemTime));
				cv.put("profileImageUrl", "");
				// Rows are typed as missed, with zero duration and no profile image.
				cv.put("type",
						CallLog.Calls.MISSED_TYPE);
				cv.put("duration", 0);
				tempContentValues.add(cv);
			}
		} catch (JSONException e) {
			// A JSON error, such as a missing key, ends parsing; rows built before it are kept.
			FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
		}
		return tempContentValues;
	}

	/**
	 * @function：更新好友列表
	 * @param addUsers
	 * @param delUserQzIds
	 * @return
	 */
	private List<Friend> jsonArrToUpdateFriendList(JSONArray addUsers,
			JSONArray delUserQzIds) {
		List<Friend> friendList = new ArrayList<Friend>();
		try {
			// 被删除的好友
			for (int i = 0; i < delUserQzIds.length(); i++) {
				String qzId = delUserQzIds.getString(i);

				Friend entity = new Friend();
				entity.setQzId(qzId);
				entity.setAction("removed");
				friendList.add(entity);
			}

			// 新增和更新的好友
			for (int i = 0; i < addUsers.length(); i++) {
				JSONObject obj = addUsers.getJSONObject(i);

				Friend entity = new Friend();
				entity.setAction("added");

				if (obj.has("q"))
					entity.setQzId(obj.getString("q"));
				// rn sets the name and also its upper-cased initials from Pinyin as
				// chineseNameCode.
				if (obj.has("rn")) {
					entity.setName(obj.getString("rn"));
					entity.setChineseNameCode(Pinyin.getPinYinHeadChar(
							obj.getString("rn"), context).toUpperCase());// 首字母为大写
				}
				if (obj.has("ln"))
					entity.setLineNumber(obj.getString("ln"));
				if (obj.has("one_num")) {
					// A one_num given as the text "null" is stored as an empty string.
					if (obj.getString("one_num").equals("null")) {
						entity.setOnecallLineNumber("");
					} else {
						entity.setOnecallLineNumber(obj.getString("one_num"));
					}
				}
				if (obj.has("isp")) {
					// isp 1 means push is supported; any other value means it is not.
					int isp = obj.getInt("isp");
					if (isp == 1) {
						entity.setIsSupportPush(true);
					} else {
						entity.setIsSupportPush(false);
					}
				}
				if (obj.has("acc")) {
					// Unlike search results, the account list is set even when empty, and parsing
					// with isFromSearch false fills only the image, preferring addr.
					entity.setBoundAccountList(jsonToFriendBoundAccList(entity,obj.getString("acc"), false));
				}
				
				friendList.add(entity);
			}
		} catch (JSONException e) {
			FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
		}
		return friendList;
	}

	/**
	 * @function:将string拆分为对应的类
	 * @param jsonString
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<FriendBoundAccount> jsonToFriendBoundAccList(Friend entity,
			String jsonString, Boolean isFromSearch) {
		List<FriendBoundAccount> accList = new ArrayList<FriendBoundAccount>();
		try {
			JSONArray accArray = new JSONArray(jsonString);

			// Name and image are tracked per type; when several accounts share a type, the last
			// one wins.
			String addrName = "", addrImgUrl = "";
			String sinaName = "", sinaImgUrl = "";
			String otherName = "", otherImgUrl = "";

			for (int j = 0; j < accArray.length(); j++) {
				JSONObject obj2 = accArray.getJSONObject(j);
				FriendBoundAccount acc = new FriendBoundAccount();
				acc.setQzId(entity.getQzId());
				// Accounts without t are skipped entirely and not added to the list.
				if (obj2.has("t")) {
					String type = obj2.getString("t");
					acc.setType(type);

					if (obj2.has("u"))
						acc.setUid(obj2.getString("u"));

					// p is a nested JSON string of profile fields; absent keys leave the account's
					// fields unset.
					if (obj2.has("p")) {
						JSONObject p = new JSONObject(obj2.getString("p"));
						if (p.has("n"))
							acc.setName(p.getString("n"));
						if (p.has("img"))
							acc.setProfileImageUrl(p.getString("img"));
						if (p.has("desc"))
							acc.setDetail(p.getString("desc"));
						if (p.has("sex"))
							acc.setSex(p.getString("sex"));
						if (p.has("hp"))
							acc.setHostPage(p.getString("hp"));
						if (p.has("loc"))
							acc.setLocation(p.getString("loc"));
					}

					// Any type other than addr and sina counts as other.
					if (type.equals("addr")) {
						addrName = acc.getName();
						addrImgUrl = acc.getProfileImageUrl();
					} else if (type.equals("sina")) {
						sinaName = acc.getName();
						sinaImgUrl = acc.getProfileImageUrl();
					} else {
						otherName = acc.getName();
						otherImgUrl = acc.getProfileImageUrl();
					}
					accList.add(acc);
				}

			}

			// From search, image and name are both taken from sina first, then other, then addr.
			// Otherwise only the image is set, preferring addr, then sina, then other, and the
			// name is left alone. Example: an addr account with image a and a sina account with
			// image s give s from search and a otherwise.
			if (isFromSearch) {
				if (!TextUtils.isEmpty(sinaImgUrl)) {
					entity.setProfileImageUrl(sinaImgUrl);
				} else if (!TextUtils.isEmpty(otherImgUrl)) {
					entity.setProfileImageUrl(otherImgUrl);
				} else if (!TextUtils.isEmpty(addrImgUrl)) {
					entity.setProfileImageUrl(addrImgUrl);
				}

				if (!TextUtils.isEmpty(sinaName)) {
					entity.setName(sinaName);
				} else if (!TextUtils.isEmpty(otherName)) {
					entity.setName(otherName);
				} else if (!TextUtils.isEmpty(addrName)) {
					entity.setName(addrName);
				}
			} else {
				if (!TextUtils.isEmpty(addrImgUrl)) {
					entity.setProfileImageUrl(addrImgUrl);
				} else if (!TextUtils.isEmpty(sinaImgUrl)) {
					entity.setProfileImageUrl(sinaImgUrl);
				} else if (!TextUtils.isEmpty(otherImgUrl)) {
					entity.setProfileImageUrl(otherImgUrl);
				}
			}

		} catch (JSONException e) {
			// On a JSON error the entity is left unchanged, because it is only updated after the
			// loop, and the accounts parsed so far are returned.
			FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
		}
		return accList;
	}

	/**
	 * @function：将json字符串转换为MyQzInfo类
	 * @param jsonString
	 * @return
	 */
	private MyQzInfo jsonToMyQzInfo(String jsonString) {
		// A MyQzInfo is always returned, even on error, holding the fields read before the error.
		MyQzInfo myQzInfo = new MyQzInfo();
		try {
			JSONObject object = new JSONObject(jsonString);
			if (object.has("q"))
				myQzInfo.setQzId(object.getString("q"));
			if (object.has("c"))
				myQzInfo.setQzCheckToken(object.getString("c"));
			if (object.has("ln"))
				myQzInfo.setQzLineNumber(object.getString("ln"));
			if (object.has("lp"))
				myQzInfo.setQzLineNumberPassWord(object.getString("lp"));
			// nq 1 marks a newly created account and any other number does not; a missing key
			// leaves the default.
			if (object.has("nq")) {
				int nq = object.getInt("nq");
				if (nq == 1) {
					myQzInfo.setIsNewQzAccount(true);
				} else {
					myQzInfo.setIsNewQzAccount(false);
				}
			}
			// p is a nested JSON string with the profile fields.
			if (object.has("p")) {
				JSONObject p = new JSONObject(object.getString("p"));
				if (p.has("img"))
					myQzInfo.setProfileImageUrl(p.getString("img"));
				if (p.has("desc"))
					myQzInfo.setDetail(p.getString("desc"));
				if (p.has("sex"))
					myQzInfo.setSex(p.getString("sex"));
				if (p.has("hp"))
					myQzInfo.setHostPage(p.getString("hp"));
				if (p.has("loc"))
					myQzInfo.setLocation(p.getString("loc"));
			}
			// acc is a JSON array string converted by jsonTOMyBountAccList.
			if (object.has("acc")) {
				myQzInfo.setAccountList(jsonTOMyBountAccList(object
						.getString("acc")));
			}
		} catch (JSONException e) {
			FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
		}
		return myQzInfo;
	}

	/**
	 * @function：将json字符串转换为MyBoundAccount列表
	 * @param jsonString
	 * @return
	 */
	private List<MyBoundAccount> jsonTOMyBountAccList(String jsonString) {
		List<MyBoundAccount> boundAccList = new ArrayList<MyBoundAccount>();
		try {
			JSONArray accArr = new JSONArray(jsonString);
			for (int i = 0; i < accArr.length(); i++) {
				JSONObject accObject = accArr.getJSONObject(i);
				MyBoundAccount boundAccount = new MyBoundAccount();
				if (accObject.has("n"))
					boundAccount.setName(accObject.getString("n"));
				if (accObject.has("t"))
					boundAccount.setType(accObject.getString("t"));
				if (accObject.has("u"))
					boundAccount.setUid(accObject.getString("u"));

				// au holds the auth parameters as a nested JSON string.
				if (accObject.has("au")) {
					JSONObject authParamObject = new JSONObject(
							accObject.getString("au"));

					if (authParamObject.has("at")) {
						// An empty at leaves the token unset.
						if (!TextUtils.isEmpty(authParamObject.getString("at")))
							boundAccount.setToken(authParamObject
									.getString("at"));
					}

					if (authParamObject.has("ei")) {
						if (!TextUtils.isEmpty(authParamObject.getString("ei"))) {
							// ei is read as a double and truncated, so "3600.7" becomes 3600; an
							// empty value leaves expiresIn unset.
							Double expiresIn = authParamObject.getDouble("ei");
							boundAccount.setExpiresIn(expiresIn.longValue());
						}
					}
				}

				// sh, df and nw each map 1 to true and any other number to false; a missing key
				// leaves that flag at its default.
				if (accObject.has("sh")) {
					int sh = accObject.getInt("sh");
					if (sh == 1) {
						boundAccount.setIsAlwaysUpdate(true);
					} else {
						boundAccount.setIsAlwaysUpdate(false);
					}
				}
				if (accObject.has("df")) {
					int df = accObject.getInt("df");
					if (df == 1) {
						boundAccount.setIsDefaultAcc(true);
					} else {
						boundAccount.setIsDefaultAcc(false);
					}
				}

				if (accObject.has("nw")) {
					int nw = accObject.getInt("nw");
					if (nw == 1) {
						boundAccount.setIsNewAccount(true);
					} else {
						boundAccount.setIsNewAccount(false);
					}
				}
				boundAccList.add(boundAccount);
			}
		} catch (JSONException e) {
			// A JSON error ends parsing; the accounts built before it are returned.
			FileUtil.addLog(e.toString(), "ERROR", HttpMgr.class, HttpMgr.class.getSimpleName(), e);
		}
		return boundAccList;
	}
	
	public RetMsg getUploadToken(String qzId, String checkToken, String fileName, String receivers) {

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("qz_id", qzId));
		nvps.add(new BasicNameValuePair("check_token", checkToken));
		nvps.add(new BasicNameValuePair("file_name", fileName));
		nvps.add(new BasicNameValuePair("receivers", receivers));
		// This request goes to a fixed absolute address rather than weiboUrl, so
		// changeServerConfig does not affect it; service_type is always "1".
		nvps.add(new BasicNameValuePair("service_type", "1"));
		RetMsg ret = HttpUtil.normalHttpPost(
				"http://files.example/lq2/api/file/get_upload_token", nvps,
				context);
		return ret;
	}
	
	public RetMsg getDownloadToken(String qzId, String checkToken, String fileId, String sender) {

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("qz_id", qzId));
		nvps.add(new BasicNameValuePair("check_token", checkToken));
		nvps.add(new BasicNameValuePair("file_id", fileId));
		nvps.add(new BasicNameValuePair("sender", sender));
		// Unlike getUploadToken, the download token comes from the configured app server.
		RetMsg ret = HttpUtil.normalHttpPost(
				weiboUrl + "lq/api/file/get_download_token",
				nvps, context);
		return ret;
	}
	
	public RetMsg uploadFile(String token, String replication, String userMetaData, String name, 	String url, File file) {

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("token", token));
		nvps.add(new BasicNameValuePair("replication", replication));
		nvps.add(new BasicNameValuePair("userMetaData", userMetaData));
		nvps.add(new BasicNameValuePair("name", name));
		nvps.add(new BasicNameValuePair("isDiffData", "false"));
		nvps.add(new BasicNameValuePair("buildDownloadUrl", "true"));
		// Posts to the caller-given url with the file in part "file"; isDiffData and
		// buildDownloadUrl are fixed to "false" and "true".
		RetMsg ret = HttpUtil.normalHttpPost(url, nvps, context, file, "file");
		return ret;
	}
}
