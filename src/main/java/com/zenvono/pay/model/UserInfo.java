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
	public int status;
	public boolean adult = false;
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

	public void setVipLevel(int vl) {
		vipLevel = vl;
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

	public void setSubNickname(String name) {
		subNickname = name;
	}

	public void setRealName(String rn) {
		realName = rn;
	}

	public void setIdNum(String idn) {
		idNum = idn;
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

	public static UserInfo parseUser(String data) {
		UserInfo ui = new UserInfo();
		try {
			JSONObject uobj;
			uobj = new JSONObject(data);
			ui.setToken(uobj.getString("token"));
			ui.username = uobj.getString("username");
			ui.mobile = uobj.getString("mobile");
			ui.avatar = uobj.getString("avatar");
			ui.uid = uobj.getString("ucid");
			ui.balance = uobj.getString("balance");
			if (uobj.has("openid")) {
				ui.openid = uobj.getString("openid");
			}
			if (uobj.has("is_real")) {
				ui.verified = uobj.getBoolean("is_real");
			}
			if (uobj.has("is_adult")) {
				ui.adult = uobj.getBoolean("is_adult");
			}
			if (uobj.has("sub_nickname")) {
				ui.subNickname = uobj.getString("sub_nickname");
			}
			if (uobj.has("real_name")) {
				ui.setRealName(uobj.getString("real_name"));
			}
			if (uobj.has("card_no")) {
				ui.setIdNum(uobj.getString("card_no"));
			}
			if (uobj.has("actiontype")) {
				ui.setActionType(uobj.getInt("actiontype"));
			}
			// vip level
			if (uobj.has("vip") && "demovendor".equals("demovendor")) {
				ui.setVipLevel(uobj.getInt("vip"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ui = null;
		}
		return ui;
	}
}
