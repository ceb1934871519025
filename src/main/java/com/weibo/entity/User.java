package com.weibo.entity;

import com.weibo.net.WeiboException;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Sina user as users/show.json and friendships/friends/bilateral.json return it.
 */
public class User {
	private long id;
	private String name;
	private String screenName;
	private String location;
	private String description;
	private String gender;
	private URL profileImageURL;
	private URL url;

	public User(JSONObject json) throws WeiboException {
		try {
			id = json.getLong("id");
			name = json.optString("name");
			screenName = json.optString("screen_name");
			location = json.optString("location");
			description = json.optString("description");
			// "m", "f" or "n" (unknown)
			gender = json.optString("gender", "n");
			profileImageURL = parseURL(json.optString("profile_image_url"));
			url = parseURL(json.optString("url"));
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}

	// null when empty or malformed
	private static URL parseURL(String s) {
		if (s == null || s.length() == 0) {
			return null;
		}
		try {
			return new URL(s);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public String getGender() {
		return gender;
	}

	public URL getProfileImageURL() {
		return profileImageURL;
	}

	public URL getURL() {
		return url;
	}
}
