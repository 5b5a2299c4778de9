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
				JSONArray array =  json.getJSONArray("data");
				if (array != null) {
					int len = array.length();
					Gift gift;
					JSONObject gitObj;
					List<Gift> gifts = new ArrayList<Gift>();
					for (int i = 0; i < len; i++) {
						gitObj = array.getJSONObject(i);
						gift = new Gift();
						gift.id = gitObj.getString("id");
						gift.name = gitObj.getString("name");
						gift.gift = gitObj.getString("gift");
						gift.content = gitObj.getString("content");
						gift.publishTime = gitObj.getString("publish_time");
						gift.failTime = gitObj.getString("fail_time");
						gift.total = gitObj.getString("total");
						gift.num = gitObj.getString("num");
						gift.isGet = gitObj.getInt("is_get") == 1 ? true : false;
						gift.code = gitObj.getString("code");
						gift.isBindPhone = gitObj.getInt("is_bind_phone") == 1 ? true : false;
						gift.isGetByAf = gitObj.getInt("is_af_receive") == 1 ? true : false;
						if (gitObj.has("is_verified")) {
							gift.isRealName = gitObj.getInt("is_verified") == 1 ? true : false;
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
