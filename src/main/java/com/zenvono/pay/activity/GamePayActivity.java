/*
 * Payment screen for the single order passed in the launching Intent. It shows the goods and the
 * amount, lets the player choose Alipay or WeChat, and reports the outcome to the SDK listener. In
 * portrait, tapping an inline pay-type icon stores that type as the pay button's tag. In
 * landscape, the pay button opens a PayTypePopup instead. Both paths end in startPay, which sends
 * the order id to the server and passes the returned pay data to the matching payment library.
 * Alipay results return through PayResultHandler and WeChat results through onActivityResult, and
 * both are turned into success, pending, cancel or failure callbacks and dialogs.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.PayResult;
import com.zenvono.pay.ServiceConfig;
import com.zenvono.pay.dialog.PayCancelDialog;
import com.zenvono.pay.dialog.PayFailedDialog;
import com.zenvono.pay.dialog.PaySuccessDialog;
import com.zenvono.pay.dialog.PayTypePopup;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.model.CpInfo;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.GameInfo;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.view.LoadingDialog;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePayActivity extends BaseActivity {

	private static final String TAG = GamePayActivity.class.getSimpleName();

	TextView payAmountView;
	private Button payButton;
	private TextView tipView, typeView, goodsNameView, amountView;

	private RelativeLayout rootLayout;
	private OrderInfo orderInfo;
	private LinearLayout payTypeLayout;
	private ImageView aliPayIcon, wechatPayIcon;
	/**
	 * selectedPayIndex indexes both payTypeLayout's children and payItems, so both must keep
	 * Alipay at index 0 and WeChat at index 1, the same order startPay checks.
	 */
	private int orientation,selectedPayIndex;
	private PayTypePopup payDialog;
	private LoadingDialog loadingDialog;
	/**
	 * Last chosen pay type, kept so retryPay can repeat it.
	 */
	private String pendingPayType;

	/**
	 * The Handler is created when the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread even though the Alipay call itself runs on a worker thread.
	 */
	private PayResultHandler payHandler = new PayResultHandler();;

	@Override
	public String getSyvotorTitle() {
		return ZenvoNoPaySDK.getString("af_pay3");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainerBackgroundWhite();
	}

	@Override
	public View onCreateView() {
		// The plugin is initialised here, before payByWechat can call pay on it.
		WechatPayPlugin.getInstance().init(this);
		// The launching Intent must carry the OrderInfo under "orderInfo"; it is read straight
		// away below.
		orderInfo = getIntent().getParcelableExtra("orderInfo");
		// Orientation is read once and decides which pay-type UI exists. In landscape, tipView,
		// payTypeLayout and the icons are never looked up and stay null.
		orientation = getResources().getConfiguration().orientation;
		rootLayout = (RelativeLayout) inflateViewByXML("activity_game_pay");
		goodsNameView = (TextView) findViewByName(rootLayout, "tv_goods_name");
		amountView = (TextView) findViewByName(rootLayout, "tv_amount");
		payAmountView = (TextView) findViewByName(rootLayout, "tv_pay_amount");
		payButton = (Button) findViewByName(rootLayout, "bt_pay");
		goodsNameView.setText(orderInfo.getGoodsName());
		amountView.setText(orderInfo.getPayAmount() + ZenvoNoPaySDK.getString("af_currency"));
		payButton.setOnClickListener(this);
		// The default tag is payItems[0], which matches selectedPayIndex's default of 0.
		payButton.setTag(payItems[0]);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(true);
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			initPayViews(rootLayout);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			payDialog = new PayTypePopup(this, getContainer());
		}
		prepareOrder();
		return rootLayout;
	}

	private void initPayViews(RelativeLayout rootView) {
		tipView = (TextView) findViewByName(rootView, "tv_tip");
		// Only the raw number inside the formatted phone text becomes a link. Tapping it opens the
		// dialer with "tel:" plus the number instead of opening a URL. This relies on the
		// formatted text containing the raw number.
		String phone = CommonUtils.formatPhoneText(ServiceConfig.getServicePhone());
		SpannableStringBuilder builder = new SpannableStringBuilder(phone);
		int phoneIndex = phone.indexOf(ServiceConfig.getServicePhone());
		builder.setSpan(new URLSpan(ServiceConfig.getServicePhone()) {
			@Override
			public void onClick(View widget) {
				Logger.debug(getTag(), "f:" + getURL());
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + getURL()));
				startActivity(intent);
			}
		}, phoneIndex, ServiceConfig.getServicePhone().length() + phoneIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipView.setText(builder); 
		// LinkMovementMethod is what passes touches on to the span's onClick.
		tipView.setMovementMethod(LinkMovementMethod.getInstance());
		
		typeView = (TextView) findViewByName(rootView, "tv_type");
		payTypeLayout = (LinearLayout) findViewByName(rootView, "ll_pay");
		aliPayIcon = (ImageView) findViewByName(rootView, "iv_zfb");
		wechatPayIcon = (ImageView) findViewByName(rootView, "iv_wx");
		aliPayIcon.setOnClickListener(this);
		wechatPayIcon.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(getTag(), "请求码:" + requestCode);
		Logger.info(getTag(), "响应码:" + resultCode);
		// The button is re-enabled whatever the result, because payByWechat disabled it when its
		// request started.
		payButton.setClickable(true);
	
		// Only requestCode 0 with data is handled. respCode "00" reports success, "02" reports a
		// cancel, and "01" and "03" report a failure using the plugin's errorCode and respMsg.
		if (requestCode == 0 && data != null) {
			String result = data.getExtras().getString("respCode"); // 01：支付失败
																	// 00：支付成功
			String errCode = data.getExtras().getString("errorCode");
			String msg = data.getExtras().getString("respMsg");
			StringBuilder builder = new StringBuilder();
			if (result.equals("00")) {
				builder.append(ZenvoNoPaySDK.getString("af_pay_succ"));
				onPayFinished();
				// Tracking runs only when a DataEye app id is set. It is wrapped so that a
				// tracking error, or an amount that can't be parsed, cannot stop the success
				// notification below.
				try {
					if (!TextUtils.isEmpty(GameInfo.dataEyeAppId)) {
						DCTrackingPoint.paymentSuccess(orderInfo.getSdk_order_id(),

						Double.parseDouble(orderInfo.getPayAmount()), "CNY", "Wechat");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				notifyPaySuccess();
				// Dialogs are shown only while the activity can still host them.
				if(activityIsAvailable()) {
					new PaySuccessDialog(this).show();
				}
			} else if (result.equals("02")) {
				builder.append(ZenvoNoPaySDK.getString("af_pay_cancel"));
				notifyPayFailure();

				if(activityIsAvailable()) {
					new PayCancelDialog(this).show();
				}
			} else if (result.equals("01")) {
				builder.append(String.format(Locale.ENGLISH, ZenvoNoPaySDK.getString("af_pay_fail"), errCode, msg));
				notifyPayFailure();
				if(activityIsAvailable()) {
					new PayFailedDialog(this).setMessage(msg).show();
				}	
			} else if (result.equals("03")) {
				builder.append(String.format(Locale.ENGLISH, ZenvoNoPaySDK.getString("af_pay_fail"), errCode, msg));
				notifyPayFailure();
				if (activityIsAvailable()) {
					new PayFailedDialog(this).setMessage(msg).show();
				}
			}
		}
	}

	/**
	 * sdkListener is read once when the activity is constructed; every notify method does nothing
	 * when it is null.
	 */
	private void notifyPayFailure() {
		if (sdkListener != null) {
			sdkListener.onPayFailure(orderInfo.getSdk_order_id());
		}
	}
	
	private void notifyPayUnderway() {
		if (sdkListener != null) {
			sdkListener.onPayUnderway(orderInfo.getSdk_order_id());
		}
	}

	@Override
	protected void onMyClick(View v) {
		if (v == payButton) {
			onPayClicked();
		} else if (v == aliPayIcon) {
			// The previously selected child's background is reset before the new icon is
			// highlighted. This assumes the icons are payTypeLayout's children at indices 0 and 1.
			payTypeLayout.getChildAt(selectedPayIndex).setBackgroundResource(ResourceUtils.getDrawableId(this, "af_paytype_normal_bg"));
			aliPayIcon.setBackgroundResource(ResourceUtils.getDrawableId(this, "ic_paytype_sel"));
			selectedPayIndex = 0;
			payButton.setTag(payItems[selectedPayIndex]);
		} else if (v == wechatPayIcon) {
			payTypeLayout.getChildAt(selectedPayIndex).setBackgroundResource(ResourceUtils.getDrawableId(this, "af_paytype_normal_bg"));
			wechatPayIcon.setBackgroundResource(ResourceUtils.getDrawableId(this, "ic_paytype_sel"));
			selectedPayIndex = 1;
			payButton.setTag(payItems[selectedPayIndex]);
		} 
	}

	private void onPayClicked() {
		// In landscape the type is chosen in the popup, whose listener calls startPay itself.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏点击
			showPayDialog();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			pendingPayType = (String) payButton.getTag();
				startPay(pendingPayType);
		}
	}
	
	private void startPay(String payType) {
		// The tag is matched by string against the same string array. The third entry matches but
		// does nothing.
		String[] payItems = ZenvoNoPaySDK.getStringArray("af_pay_item"); // 支付宝,微信,免费
		if (payItems[1].equals(payType)) {// 微信
			payByWechat();
		} else if (payItems[0].equals(payType)) {// 支付宝
			payByAlipay();
		} else if (payItems[2].equals(payType)) {//免费
		}
	}

	/**
	 * If no type has been chosen yet, pendingPayType is null, nothing in startPay matches and
	 * nothing happens.
	 */
	public void retryPay() {
		startPay(pendingPayType);
	}

	/***
	 * 支付方式弹窗
	 */
	private void showPayDialog() {
		// A new popup is built on every press, so it always shows the current payAmount.
		payDialog = new PayTypePopup(this, getContainer());
		payDialog.setAmount(payAmount);
		payDialog.showAt(findViewById(ResourceUtils.getViewId(getActivity(), "rl_top")));
		payDialog.setPayTypeListener(new PayTypePopup.PayTypeListener() {
			@Override
			public void onSelected(Object payType) {
				pendingPayType = (String) payType;
					startPay(pendingPayType);
			}
		});
	}

	/**
	 * payAmount is -1 until refreshAmount parses the order's amount.
	 */
	double payAmount = -1;
	String[] payItems = ZenvoNoPaySDK.getStringArray("af_pay_item");
	/**
	 * These fields are filled from the SDK singleton when the activity is constructed, before
	 * onCreate, so later changes to the SDK's listener, user or CP info are not seen.
	 */
	ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();
	private UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
	private Handler uiHandler = new Handler();
	private CpInfo cpInfo = ZenvoNoPaySDK.getInstance().getCPInfo();

	private void prepareOrder() {

		// With no CP info or no order, this returns early and payAmount stays -1. Exceptions, such
		// as a non-numeric amount, are caught so the screen still opens.
		if (cpInfo == null || orderInfo == null) {
			return;
		}
		try {
			Logger.debug(TAG, "订单信息" + orderInfo.toString());
			Logger.info(getTag(), "创建订单成功");
			refreshAmount(false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void onPayFinished() {
		
	}
	
	private void notifyPaySuccess() {
		if (sdkListener != null) {
			sdkListener.onPaySuccess(orderInfo.getSdk_order_id());
		}
	}
	
	public void notifyPayCancel() {
		if (sdkListener != null) {
			sdkListener.onPayCancel();
		} 
	}

	@SuppressLint("HandlerLeak")
	private class PayResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The only message handled is what 1, posted by payByAlipay's worker thread with the
			// payV2 result map as obj.
			switch (msg.what) {
			case 1: {
				payButton.setClickable(true);
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					onPayFinished();
					try {
						if (!TextUtils.isEmpty(GameInfo.dataEyeAppId)) {
							DCTrackingPoint.paymentSuccess(orderInfo.getSdk_order_id(),
									Double.parseDouble(orderInfo.getPayAmount()), "CNY", "AliPay");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					notifyPaySuccess();
					if(activityIsAvailable()) {
						new PaySuccessDialog(GamePayActivity.this).show();
					}	
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// A pending result shows a toast and reports underway; no dialog is shown.
						showShortToast(ZenvoNoPaySDK.getString("af_pay_result"));
						notifyPayUnderway();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						notifyPayFailure();
						if(activityIsAvailable()) {
							new PayCancelDialog(GamePayActivity.this).show();
						}	
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 显示支付金额
	 */
	private void showAmount(double amount) {
		// The amount is shown with two decimals, for example 6 becomes "6.00" followed by the
		// currency text. The highlight starts where that text is found in the full label. Only
		// portrait has this view.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String amountText = decimalFormat.format(amount) + ZenvoNoPaySDK.getString("af_currency");
		if (orientation == Configuration.ORIENTATION_PORTRAIT && payAmountView != null) {
			String formatText = ZenvoNoPaySDK.getString("af_need_pay") + amountText;
			int startIndex = formatText.indexOf(amountText);
			payAmountView.setText(CommonUtils.highlightText(formatText, Color.RED, startIndex, startIndex + amountText.length()));
		}
	}

	/**
	 * 调支付宝支付
	 */
	private void payByAlipay() {

		// Both pay methods send the order id and expect statusCode 0 with JSON whose "data" string
		// goes to the payment library. Any other status shows the raw response as a toast.
		RequestBuilder.ParamsBuilder builder = RequestBuilder.create(RequestClient.requestInterceptor);
		builder.put("order_id", getOrderId());
		ApiRequests.alipayRequest(builder.build(), null, new ResponseCallback(this) {
			@Override
			public void onStart() {
				// During the request the loading dialog can't be dismissed by an outside tap and
				// the pay button is disabled so the order can't be submitted twice. onResult and
				// onFailure restore both.
				loadingDialog.setCanceledOnTouchOutside(false);
				if(activityIsAvailable()) {
					loadingDialog.show();
				}	
				payButton.setClickable(false);
				Logger.info(getTag(), "请求开始");
			}

			@Override
			public void onResult(int statusCode, String response) {
				loadingDialog.setCanceledOnTouchOutside(true);
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Logger.debug(getTag(), "请求成功:" + response);
				try {
					if (statusCode == 0) {
						String payData = new JSONObject(response).getString("data");
						// payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its
						// result is passed back to payHandler as message what 1.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								try {
									PayTask alipay = new PayTask(GamePayActivity.this);
									Map<String, String> result = alipay.payV2(payData, true);
									Message msg = payHandler.obtainMessage();
									msg.what = 1;
									msg.obj = result;
									payHandler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} else {
						payButton.setClickable(true);
						showShortToast(response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					payButton.setClickable(true);
				}
			}

			@Override
			public void onFailure(int statusCode, String response) {
				Logger.info(getTag(), "请求错误");
				payButton.setClickable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 调起微信支付 调用微信支付
	 */

	private void payByWechat() {

		RequestBuilder.ParamsBuilder builder = RequestBuilder.create(RequestClient.requestInterceptor);
		builder.put("order_id", getOrderId());
		ApiRequests.nowpayWechatRequest(builder.build(), null, new ResponseCallback(this) {

			@Override
			public void onResult(int statusCode, String response) {
				loadingDialog.setCanceledOnTouchOutside(true);
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				try {

					if (statusCode == 0) {
						String payData = new JSONObject(response).getString("data");
						// setCallResultActivity(this) sends the WeChat result back to this
						// activity's onActivityResult. The plugin's own confirm dialog is turned
						// off.
						WechatPayPlugin.getInstance().setCallResultActivity(GamePayActivity.this).setShowConfirmDialog(false).pay(payData);
					} else {
						Logger.debug(tag, response);
						payButton.setClickable(true);
						showShortToast(response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					payButton.setClickable(true);
				}
			}

			@Override
			public void onStart() {
				loadingDialog.setCanceledOnTouchOutside(false);
				if(activityIsAvailable()) {
					loadingDialog.show();
				}
				payButton.setClickable(false);
			}

			@Override
			public void onFailure(int statusCode, String response) {
				payButton.setClickable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, onPayCancel is reported to the listener.
		super.onBackPressed();
		notifyPayCancel();
	}
	
	/**
	 * 刷新金额
	 */
	private void refreshAmount(boolean refresh, boolean hideLoading) {
			// parseDouble throws on a null or non-numeric amount; prepareOrder catches this.
			payAmount = Double.parseDouble(orderInfo.getPayAmount());
			showAmount(payAmount);
	}
	
	private String getOrderId() {
		// Gives an empty string when there is no order, so the request is still built.
		return orderInfo != null ? orderInfo.getSdk_order_id() : "";
	}
}
