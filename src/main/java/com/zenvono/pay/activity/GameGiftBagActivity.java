/*
 * Shows a game's gift bags in a paged list and a header with the game's icon, name and gift
 * counts. Every onResume resets to page 1 and calls loadGifts, and each load-more or retry calls
 * loadGifts again for the page that `page` points at. A response is URL-decoded and parsed into
 * GiftInfo. Page 1 replaces giftData, later pages are appended to its list, entries with a
 * repeated id are removed, and the adapter gets the merged list. EmptyView and the list footer
 * show the empty, network-error and load-failure states. The adapter calls setCallback when a gift
 * is claimed.
 */
package com.zenvono.pay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.gift.GiftAdapter;
import com.zenvono.pay.listener.CallbackHolder;
import com.zenvono.pay.model.Gift;
import com.zenvono.pay.model.GiftInfo;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.network.ImageLoader;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameGiftBagActivity extends BaseActivity implements CallbackHolder, EmptyView.NetErrorClickListener, XListView.IXListViewListener {

	private ViewGroup rootView;

	private XListView listView;
	private GiftAdapter giftAdapter;
	EmptyView emptyView;
	private GiftInfo giftData;
	private List<String> titles;
	/**
	 * 1-based number of the next page to request; it advances only after a non-empty page has been
	 * merged.
	 */
	int page = 1;
	int pageSize = 5;
	private static int totalCount = 0;
	UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getSyvotorTitle() {
		return ZenvoNoPaySDK.getString("af_gift");
	}

	@Override
	public View onCreateView() {
		rootView = (ViewGroup) inflateViewByXML("activity_gift_tab");
		giftData = new GiftInfo();
		titles = new ArrayList<String>();
		initViews();
		return rootView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 makes the next response replace giftData instead of appending, so
		// coming back to this screen reloads the list from the start rather than repeating the
		// gifts already shown.
		page = 1;
		pageSize = 5;
		loadGifts();
	}

	private void initViews() {
		listView = (XListView) rootView.findViewById(ResourceUtils.getViewId(this, "syvotor_list"));
		listView.setXListViewListener(this);
		emptyView = (EmptyView) rootView.findViewById(ResourceUtils.getViewId(this, "empty_view"));
		listView.setEmptyView(emptyView);
		emptyView.setEmptyText(getSyvotorTitle());
		// Only load-more is used; onRefresh does nothing, so pull-to-refresh stays disabled.
		listView.setPullRefreshEnable(false);
		emptyView.setNetErrorListener(this);
		emptyView.changeEmptyViewState(0);
		// The activity is passed twice because it is both the Context and the CallbackHolder that
		// the adapter reports claimed gifts to.
		giftAdapter = new GiftAdapter(this, this);
		listView.setAdapter(giftAdapter);
		
	}

	@Override
	protected void onInitViews() {
		
	}


	protected void loadGifts() {
		RequestBuilder.ParamsBuilder builder = RequestBuilder.create(RequestClient.requestInterceptor);
		builder.put("page", String.valueOf(page));
		builder.put("count", String.valueOf(pageSize));
		ApiRequests.gifts(builder.build(), null, new ResponseCallback(this) {

			@Override
			public void onResult(int statusCode, String response) {
				// The footer's loading state is stopped before parsing, so it also stops when
				// parsing throws and the failure path runs.
				listView.stopLoadMore();
				Logger.debug("GameGiftBagActivity", "礼包数据为：" + response);
				try {
					// Decoding or parsing exceptions go to onFailure, the same as a null result or
					// a missing summary.
					String decoded = URLDecoder.decode(response, "UTF-8");
					Logger.debug("GameGiftBagActivity", "obj----" + decoded);
					GiftInfo gifts = GiftInfo.parse(statusCode, decoded);
					if (gifts != null) {
						if (gifts.summary != null) {
							totalCount = gifts.summary.giftCount;
							showGiftInfo(gifts);
							if (gifts.summary.gifts != null && gifts.summary.gifts.size() > 0) {
									int loaded = gifts.summary.gifts.size();
									// For example, 5 gifts on page 2 are appended to the 5 from
									// page 1, giving 10 gifts before duplicates are removed.
									if (page == 1) {
										giftData = gifts;
									} else {
										giftData.summary.gifts.addAll(gifts.summary.gifts);
									}
									// removeDuplicates edits giftData's own list in place, so
									// giftData and the adapter hold the same list object.
									List<Gift> uniqueGifts = removeDuplicates(giftData);
									giftAdapter.setGifts(uniqueGifts);
									page++;
	
								// A page whose size is not a multiple of 5 is treated as the last
								// page; 3 items gives 3 % 5 = 3 and turns load-more off. A full
								// page of 5 leaves load-more on, and a later empty page ends
								// paging in the else branch.
								if (loaded % 5 != 0) {
									listView.setPullLoadEnable(false);
									listView.getFooterView().setState(4);
								}
							} else {
								// An empty first page means the game has no gifts at all. An empty
								// later page only means the end of the list has been reached.
								if (page == 1) {
									emptyView.changeEmptyViewState(3);
								} else {
									emptyView.changeEmptyViewState(2);
									listView.setPullLoadEnable(false);
									listView.getFooterView().setState(4);
								}
							}
						} else {
							onFailure(0, response);
						}
					} else {
						onFailure(0, response);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(0, response);
				}

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String response) {
				Logger.debug("GameGiftBagActivity", "error----" + response);
				// On the first page the full-screen EmptyView shows the error and tells a missing
				// network apart from other failures. On later pages only the footer changes, so
				// the gifts already loaded stay visible.
				if (page == 1) {
						if (!CommonUtils.isNetworkAvailable(GameGiftBagActivity.this)) {
							emptyView.changeEmptyViewState(1);
						} else {
							emptyView.changeEmptyViewState(3);
						}
				} else {
					listView.getFooterView().setState(3);
				}
			}
		});
	}

	/**
	 * The caller calls this only when summary is non-null. Each count string is highlighted from
	 * just after its first ':' to the end; "Today: 3" gives start 6, which colours " 3".
	 */
	private void showGiftInfo(GiftInfo giftInfo) {
		ImageView icon = (ImageView) findViewById(ResourceUtils.getViewId(this, "icon"));
		if (giftInfo != null) {
			GiftInfo.GameInfo gameInfo = giftInfo.summary.game;
			ImageLoader.getInstance(this).load(gameInfo.gameCover, icon);
			TextView name = (TextView) findViewById(ResourceUtils.getViewId(this, "tv_name"));
			name.setText(gameInfo.gameName);
			String update = String.format(Locale.ENGLISH, ZenvoNoPaySDK.getString("af_gift_today_add_num"), giftInfo.summary.todayCount);
			int startIndex = update.indexOf(":") + 1;
			TextView updateTv = (TextView) findViewById(ResourceUtils.getViewId(this, "tv_update"));
			updateTv.setText(highlightText(update, startIndex, update.length()));
			
			String total = String.format(Locale.ENGLISH, ZenvoNoPaySDK.getString("af_gift_num"), giftInfo.summary.giftCount);
			startIndex = total.indexOf(":") + 1;
			TextView totalTv = (TextView) findViewById(ResourceUtils.getViewId(this, "tv_total"));
			totalTv.setText(highlightText(total, startIndex, total.length()));
		}
	}

	

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Load-more reuses loadGifts; `page` already points at the next page to fetch.
		emptyView.changeEmptyViewState(0);
		loadGifts();
	}

	@Override
	protected void onMyClick(View view) {
	}

	/**
	 * start is inclusive and end exclusive. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
	 * edge uncoloured.
	 */
	public SpannableStringBuilder highlightText(String text, int start, int end) {
		int highlightColor = Color.parseColor("#f95903");

		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ForegroundColorSpan fcs = new ForegroundColorSpan(highlightColor);
		ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	@Override
	public void setCallback(Gift gift) {
		Logger.debug("GameGiftBagActivity", "需要刷新的数据:" + gift);
		// The Gift object is the one the adapter holds, so flagging it and calling
		// notifyDataSetChanged redraws that row. A null gift is ignored.
		if (gift != null) {// 已经领取
			gift.isGet = true;
			giftAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNetErrorClick(View view) {
		// `page` is unchanged here, so a retry requests the same page that failed.
		emptyView.changeEmptyViewState(0);
		loadGifts();
	}

	/**
	 * Keeps the first occurrence of each id. The inner loop runs backwards, so removing index n
	 * never shifts an index it still has to visit. For example, ids [a,b,a,c,b]: i=0 removes index
	 * 2, giving [a,b,c,b]; i=1 removes index 3, giving [a,b,c]. The same list object is returned.
	 */
	private List<Gift> removeDuplicates(GiftInfo giftData) {
		List<Gift> gifts = giftData.summary.gifts;
		for (int i = 0; i < gifts.size() - 1; i++) {
			for (int n = gifts.size() - 1; n > i; n--) {
				if (gifts.get(n).id.equals(gifts.get(i).id)) {
					gifts.remove(n);
				}
			}
		}
		return gifts;
	}

}
