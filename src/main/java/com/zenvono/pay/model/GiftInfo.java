/*
 * Turns a gift-list response into a summary of the current game and its gifts. parse returns null
 * unless code is 0 and every required field is present. A missing or mistyped field anywhere, even
 * in a single gift, discards the whole result.
 */
package com.zenvono.pay.model;

import java.util.ArrayList;
import java.util.List;

import com.zenvono.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftInfo {
	// 当前游戏的礼包摘要信息
	public GiftSummary summary;

	public static class GiftSummary {
		public int todayCount;
		public int giftCount;
		/**
		 * parse never sets this, so it stays 0.
		 */
		public int extraCount;
		public GameInfo game;
		public List<Gift> gifts;
	}

	public static class GameInfo {
		public String gameId;
		public String gameName;
		public String gameCover;
	}

	public static GiftInfo parse(int code, String data) {
		// A non-zero code returns null without reading data.
		if (code == 0) {
			try {
				GiftInfo info = new GiftInfo();
				GiftSummary summary = new GiftSummary();
				GameInfo gameInfo = new GameInfo();
				JSONObject json = new JSONObject(data);
				summary.todayCount = json.getInt("today_count");
				summary.giftCount = json.getInt("gift_count");
				JSONObject gameJson = json.getJSONObject("game");
				gameInfo.gameId = gameJson.getString("id");
				gameInfo.gameName = gameJson.getString("name");
				gameInfo.gameCover = gameJson.getString("cover");
				summary.game = gameInfo;
				info.summary = summary;
				// getJSONArray throws when "data" is absent, so the null check does not make the
				// list optional. A missing array ends in the catch block and null is returned.
				JSONArray array =  json.getJSONArray("data");
				if (array != null) {
					int len = array.length();
					Gift gift;
					JSONObject giftJson;
					List<Gift> gifts = new ArrayList<Gift>();
					for (int i = 0; i < len; i++) {
						giftJson = array.getJSONObject(i);
						gift = new Gift();
						gift.id = giftJson.getString("id");
						gift.name = giftJson.getString("name");
						gift.gift = giftJson.getString("gift");
						gift.content = giftJson.getString("content");
						gift.publishTime = giftJson.getString("publish_time");
						gift.failTime = giftJson.getString("fail_time");
						gift.total = giftJson.getString("total");
						gift.num = giftJson.getString("num");
						// Only the integer 1 counts as true; 0 or 2 both give false.
						gift.isGet = giftJson.getInt("is_get") == 1;
						gift.code = giftJson.getString("code");
						gift.isBindPhone = giftJson.getInt("is_bind_phone") == 1;
						gift.isGetByAf = giftJson.getInt("is_af_receive") == 1;
						// is_verified is the only optional gift field; when it is absent,
						// isRealName stays false.
						if (giftJson.has("is_verified")) {
							gift.isRealName = giftJson.getInt("is_verified") == 1;
						}
						gifts.add(gift);
					}
					summary.gifts = gifts;
				}
				return info;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.info("GiftInfo", e.getMessage().toString());
			}
		}
		return null;
	}
}
