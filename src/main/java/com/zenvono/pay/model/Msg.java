/*
 * Models one message, which may carry a red packet, and builds a list of them from a JSON array
 * response. parseList returns null for a non-zero code or any JSON error, while an empty array
 * gives an empty list, so callers must tell the two apart. Both Msg and the nested RedPacket are
 * Serializable, so a message and its red packet can be serialized together.
 */
package com.zenvono.pay.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.zenvono.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Msg implements Serializable {
	String id;
    String title;
    String content;
    /**
     * 消息简介
     */
    String summary;
    /**
     * 消息封面
     */
    String img;
    String url;
    /**
     * Has no setter and parseList does not fill it, so it stays 0 unless package code sets it.
     */
    long disTime;
    /**
     * 是否已经阅读过
     */
    boolean isRead;
    /**
     * 消息类型
     */
    int type;
    /**
     * parseList does not fill this; only setFlag changes it.
     */
    boolean flag;
    /**
     * 红包消息
     */
    RedPacket redEnvelope;
    
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public RedPacket getRedEnvelope() {
		return redEnvelope;
	}

	public void setRedEnvelope(RedPacket redEnvelope) {
		this.redEnvelope = redEnvelope;
	}

	public static List<Msg> parseList(int code, String data) {
		if (code == 0) {
			try {
				// data must be a top-level JSON array, not an object.
				JSONArray array = new JSONArray(data);
				List<Msg> list = new ArrayList<Msg>();
				Msg msg;
				JSONObject obj;
				// Every listed key except red_envelope is required. One missing key throws
				// JSONException and the whole list is dropped.
				for (int i = 0; i < array.length(); i++) {
					msg = new Msg();
					obj = array.getJSONObject(i);
					msg.setContent(obj.getString("content"));
					msg.setId(obj.getString("id"));
					msg.setImg(obj.getString("img"));
					msg.setSummary(obj.getString("summary"));
					// is_read must be a JSON boolean or the string "true" or "false". A number
					// such as 1 throws and loses the list.
					msg.setRead(obj.getBoolean("is_read"));
					msg.setType(obj.getInt("type"));
					msg.setUrl(obj.getString("url"));
					msg.setTitle(obj.getString("title"));
					// red_envelope is optional, but when it is present, both activity_url and
					// lucky_num must be there.
					if (obj.has("red_envelope")) {
						JSONObject innerObj = obj.getJSONObject("red_envelope");
						RedPacket redPacket = new RedPacket();
						redPacket.setActivityUrl(innerObj.getString("activity_url"));
						redPacket.setLuckyNum(innerObj.getString("lucky_num"));
						msg.setRedEnvelope(redPacket);
					}
					list.add(msg);
				}
				return list;
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.info("AFMessage", e.toString());				
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		// redEnvelope is left out of this text; RedPacket has its own toString.
		return "Msg{" +
				"title='" + title + '\'' +
				", summary='" + summary + '\'' +
				", img='" + img + '\'' +
				", id='" + id + '\'' +
				", content='" + content + '\'' +
				", url='" + url + '\'' +
				", dis_time=" + disTime +
				", isRead=" + isRead +
				", type=" + type +
				", flag=" + flag +
				'}';
	}

	/**
	 * Holds a red packet's activity link and lucky number, both kept as the strings received.
	 */
	public static class RedPacket implements Serializable {
		String activityUrl;
		String luckyNum;
		public String getActivityUrl() {
			return activityUrl;
		}
		public void setActivityUrl(String activityUrl) {
			this.activityUrl = activityUrl;
		}
		public String getLuckyNum() {
			return luckyNum;
		}
		public void setLuckyNum(String luckyNum) {
			this.luckyNum = luckyNum;
		}
		
		@Override
		public String toString() {
			return "RedPacket{" +
					"activity_url='" + activityUrl + '\'' +
					", luck_num='" + luckyNum + '\'' +
					'}';
		}
		
	}
}
