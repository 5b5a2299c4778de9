/*
 * Carries one account's data between server responses, the local user table and callers. Every
 * String field starts as "" or "0", so fields that are never set read as empty rather than null.
 * parseUser fills an instance from JSON and returns null when a required key is missing or
 * mistyped. UserDao uses the four-argument constructor and then sets password and status.
 */
package com.zenvono.pay.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable{
	public String username = "";
	public String token = "";
	public String uid = "";
	public String openid = "";
	public String mobile = "";
	public String picUrl = "";
	public String balance = "0";
	public String password = "";
	// 是否实名认证
	public boolean verified = false;
	public String avatar = "";
	public String points = "";
	public String image = "";
	public String honor = "";
	public String loginTime = "";
	/**
	 * Holds the online column read by UserDao.getUsers: 1 for online, 0 for offline.
	 */
	public int status;
	public boolean adult = false;
	/**
	 * Several private fields below have no getter and are seen only through toString.
	 */
	private String subNickname;
	private String switchSubId;
	private String realName;
	private String idNum;
	// 注册类型
	private int regType;
	// 操作类型
	private int actionType;
	//vip等级
	private int vipLevel;
	private UserRole role;
	/**
	 * 登录类型
	 */
	private String loginType = "0";
	
	/**
	 * VIP类型
	 */
	private String vipType = "0";

	/**
	 * 其他信息
	 */
	private String extraInfo = "";
	
	public UserInfo() {
	}

	/**
	 * Sets only these four fields. A null argument replaces the "" default; for example, a NULL
	 * mobile column read by a cursor leaves mobile null.
	 */
	public UserInfo(String uid, String username, String token, String mobile) {
			this.uid = uid;
			this.username = username;
			this.token = token;
			this.mobile = mobile;
	}

	public String getSwitchSubId() {
		return switchSubId;
	}

	public void setSwitchSubId(String switchSubId) {
		this.switchSubId = switchSubId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getRegType() {
		return regType;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}
	
	public UserRole getRole() {
		return role;
	}

	public void setRole(UserRole role) {
		this.role = role;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getPassword() {
		return password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setSubNickname(String subNickname) {
		this.subNickname = subNickname;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	@Override
	public String toString() {
		return "UserInfo{username='" + username + "', token='" + token
				+ "', uid='" + uid + "', openid='" + openid + "', mobile='" + mobile
				+ "', picurl='" + picUrl + "', balance='" + balance
				+ "', password='" + password + "', isRealName=" + verified
				+ ", avatar='" + avatar + "', points='" + points + "', image='"
				+ image + "', honor='" + honor + "', loginTime='" + loginTime
				+ "', status=" + status + ", role=" + role + ", isAdult="
				+ adult + ", sub_nickname='" + subNickname + "', switchSubId='" + switchSubId
				+ "', realName='" + realName + "', idNum='" + idNum
				+ "', regtype=" + regType + ", actionType=" + actionType + ", vipLevel=" + vipLevel
				+ "}";
	}

	/**
	 * token, username, mobile, avatar, ucid and balance are required. Any one of them missing
	 * throws JSONException, and the method returns null instead of a partial user.
	 */
	public static UserInfo parseUser(String data) {
		UserInfo user = new UserInfo();
		try {
			JSONObject json = new JSONObject(data);
			user.setToken(json.getString("token"));
			user.username = json.getString("username");
			user.mobile = json.getString("mobile");
			user.avatar = json.getString("avatar");
			// The server key ucid becomes uid, which UserDao uses as the row key.
			user.uid = json.getString("ucid");
			user.balance = json.getString("balance");
			// Each optional key is read only if present; otherwise the default stays. For example,
			// without is_real, verified remains false.
			if (json.has("openid")) {
				user.openid = json.getString("openid");
			}
			if (json.has("is_real")) {
				// getBoolean accepts JSON booleans or the strings "true" and "false". A 1 or 0
				// throws and drops the whole user.
				user.verified = json.getBoolean("is_real");
			}
			if (json.has("is_adult")) {
				user.adult = json.getBoolean("is_adult");
			}
			if (json.has("sub_nickname")) {
				user.subNickname = json.getString("sub_nickname");
			}
			if (json.has("real_name")) {
				user.setRealName(json.getString("real_name"));
			}
			if (json.has("card_no")) {
				user.setIdNum(json.getString("card_no"));
			}
			if (json.has("actiontype")) {
				user.setActionType(json.getInt("actiontype"));
			}
			// vip level
			if (json.has("vip") && "demovendor".equals("demovendor")) {
				// A non-integer vip value throws, and the method returns null.
				user.setVipLevel(json.getInt("vip"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only JSONException is caught here; any other exception propagates to the caller.
			user = null;
		}
		return user;
	}
}
