/*
 * Wraps Weibo REST calls on behalf of the held Weibo instance: each method builds a request from
 * the app key, the instance's access token and a user ID or screen name, sends it through
 * HttpUtil, and turns a RetMsg whose type is success into User objects or an ID list. The two
 * paged methods fetch page 1, work out the page count from total_number, then fetch pages 2 onward
 * and append their results. Failures are printed and swallowed, so callers get null or an empty or
 * partial list instead of an exception.
 */
package com.weibo.entity;

import android.net.http.HttpUtil;
import android.net.http.PostParameter;
import android.text.TextUtils;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboHttpMgr {
	/**
	 * Shared by every method; only its access token is read, when each request is built.
	 */
	Weibo weibo;
	public WeiboHttpMgr(Weibo weibo){
		this.weibo=weibo;
	}
	//根据用户ID获取用户信息
	public User showUser(String user_id) {
		// Built outside the try, so an exception while reading the token here reaches the caller
		// instead of being caught below.
		RetMsg ret = HttpUtil.weiboHttpGet(
				Weibo.getSERVER() + "users/show.json",
				new PostParameter[] {
						new PostParameter("uid", user_id),
						new PostParameter("source", Weibo.getAppKey()),
						new PostParameter("access_token", weibo.getAccessToken()
								.getToken()) });
		User user = null;
		try {
			// getMsgType turns null into "error", so this comparison cannot throw; the
			// empty-content check skips parsing an empty body.
			if (ret.getMsgType().equals(RetMsg.SUCCESS)
					&& !TextUtils.isEmpty(ret.getMsgContent())) {
				user = new User(new JSONObject(ret.getMsgContent()));
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Null when the request failed, the body was empty or parsing threw.
		return user;
	}
	/**
	 * 
	 * @param user_id 指定用户
	 * @return 认证用户的互粉好友ID列表
	 */
	public List<Long> friendsBilateralIds(String user_id) {	
		List<Long> ids=new ArrayList<Long>();
		try {
		    // currentPage starts at 2 because page 1 is requested right below and is also used to
		    // learn total_number.
		    int pageSize=500;
		    int currentPage=2;
			RetMsg ret = HttpUtil.weiboHttpGet(
					Weibo.getSERVER() + "friendships/friends/bilateral/ids.json",
					new PostParameter[] {
							new PostParameter("uid", user_id),
							new PostParameter("source", Weibo.getAppKey()),
							new PostParameter("count", pageSize),//分页返回结果，每页长度
							new PostParameter("page", 1),//第1页数据
							new PostParameter("access_token", weibo.getAccessToken()
									.getToken()) });
			if (ret.getMsgType().equals(RetMsg.SUCCESS)) {
				JSONObject backObject=new JSONObject(ret.getMsgContent());
				
				int total_page=0;
				if (backObject.has("total_number")) {
					int total=backObject.getInt("total_number");
					// Ceiling division: total 1201 gives 1201/500 = 2, and 2*500 = 1000 < 1201
					// raises it to 3 pages. Without total_number, total_page stays 0 and only page
					// 1 is used.
					total_page=total/pageSize;
					if (total_page*pageSize<total) {
						total_page++;
					}
				}
				if (backObject.has("ids")) {
					// The array is read as a string and parsed again into a JSONArray.
					JSONArray idArray=new JSONArray(backObject.getString("ids"));
					for (int i = 0; i < idArray.length(); i++) {
						ids.add(idArray.getLong(i));//UID
					}
				}
				// A page whose response is not success is skipped without retry, so the list can
				// silently miss IDs.
				for (int i = currentPage; i <=total_page; i++) {

					RetMsg pageRet = HttpUtil.weiboHttpGet(
							Weibo.getSERVER() + "friendships/friends/bilateral/ids.json",
							new PostParameter[] {
									new PostParameter("uid", user_id),
									new PostParameter("source", Weibo.getAppKey()),
									new PostParameter("count", pageSize),//分页返回结果，每页长度
									new PostParameter("page", i),
									new PostParameter("access_token", weibo.getAccessToken()
											.getToken()) });
					if (pageRet.getMsgType().equals(RetMsg.SUCCESS)) {
						JSONObject pageBackObject=new JSONObject(pageRet.getMsgContent());
						if (pageBackObject.has("ids")) {
							JSONArray idArray=new JSONArray(pageBackObject.getString("ids"));
							for (int j = 0; j < idArray.length(); j++) {
								ids.add(idArray.getLong(j));//UID
							}
						}
					}
				}
			}			
		} catch (Exception e) {
			// An exception on any page stops further paging; IDs collected so far are still
			// returned.
			e.printStackTrace();
		}
		return ids;
	}
	
	
	//关注指定微博昵称的用户
	public User createFriendshipByScreenName(String screenName) {
		
		User user=null;
		try {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("screen_name",screenName));
			nvps.add(new BasicNameValuePair("source",Weibo.getAppKey()));
			nvps.add(new BasicNameValuePair("access_token", weibo.getAccessToken()
					.getToken()));	
			// Sent as a form POST, unlike the GET lookups in this class.
			RetMsg ret = HttpUtil.weiboHttpPost(Weibo.getSERVER()+ "friendships/create.json",nvps);
			if (ret.getMsgType().equals(RetMsg.SUCCESS)) {
				// Success returns the user described by the response body; otherwise user stays
				// null.
				user=new User(new JSONObject(ret.getMsgContent()));
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * 
	 * @param user_id 指定用户
	 * @return 认证用户的互粉好友信息列表
	 */
	public List<User> friendsBilateral(String user_id) {	
		List<User> users=new ArrayList<User>();
		try {
		    // Smaller pages than the ID listing; total 120 gives 120/50 = 2, then 100 < 120 makes
		    // 3 pages.
		    int pageSize=50;
		    int currentPage=2;
			RetMsg ret = HttpUtil.weiboHttpGet(
					Weibo.getSERVER() + "friendships/friends/bilateral.json",
					new PostParameter[] {
							new PostParameter("uid", user_id),
							new PostParameter("source", Weibo.getAppKey()),
							new PostParameter("count", pageSize),//分页返回结果，每页长度
							new PostParameter("page", 1),//第1页数据
							new PostParameter("access_token", weibo.getAccessToken()
									.getToken()) });
			if (ret.getMsgType().equals(RetMsg.SUCCESS)) {
				JSONObject backObject=new JSONObject(ret.getMsgContent());
				
				int total_page=0;
				if (backObject.has("total_number")) {
					int total=backObject.getInt("total_number");
					total_page=total/pageSize;
					if (total_page*pageSize<total) {
						total_page++;
					}
				}
				if (backObject.has("users")) {
					JSONArray userArray=new JSONArray(backObject.getString("users"));
					for (int i = 0; i < userArray.length(); i++) {
						// Each array element is taken as a string and parsed into its own
						// JSONObject before building a User.
						users.add(new User(new JSONObject(userArray.getString(i))));
					}
				}
				for (int i = currentPage; i <=total_page; i++) {
					RetMsg pageRet = HttpUtil.weiboHttpGet(
							Weibo.getSERVER() + "friendships/friends/bilateral.json",
							new PostParameter[] {
									new PostParameter("uid", user_id),
									new PostParameter("source", Weibo.getAppKey()),
									new PostParameter("count", pageSize),//分页返回结果，每页长度
									new PostParameter("page", i),
									new PostParameter("access_token", weibo.getAccessToken()
											.getToken()) });
					if (pageRet.getMsgType().equals(RetMsg.SUCCESS)) {
						JSONObject pageBackObject=new JSONObject(pageRet.getMsgContent());
						if (pageBackObject.has("users")) {
							JSONArray userArray=new JSONArray(pageBackObject.getString("users"));
							for (int j = 0; j < userArray.length(); j++) {
							users.add(new User(new JSONObject(userArray.getString(j))));
							}
						}
					}
				}
			}			
		} catch (Exception e) {
			// Any failure, including one User that cannot be built, ends paging and returns the
			// users gathered so far.
			e.printStackTrace();
		}
		return users;
	}
}
