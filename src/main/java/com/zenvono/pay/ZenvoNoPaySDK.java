/*
 * Acts as the single entry point a game calls for SDK setup, login, payment, role reporting,
 * logout and sharing, keeping the logged-in user, the app credentials and the game activity on one
 * shared singleton. init must run first: it reads app id, key and channel from a JSON string or,
 * failing that, from manifest meta-data into GameInfo, starts device and service configuration,
 * and sets isInitOK, which login and share check. Every public flow first asks hasDispatcher():
 * when a Dispatcher class could be loaded by reflection, the call is handed to it; otherwise the
 * built-in activities, dialogs and ApiRequests calls run. Server results come back through
 * ResponseCallback objects, which update userInfo and report to the game through the wrapped
 * ZenvoNoSDKListener.
 */
package com.zenvono.pay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.util.DeviceCollector;
import com.zenvono.core.util.DeviceInfo;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.util.PrefsUtils;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.activity.LoginActivity;
import com.zenvono.pay.activity.LoginUseTokenActivity;
import com.zenvono.pay.activity.RegisterActivity;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.api.AFParams;
import com.zenvono.pay.api.IDispatcher;
import com.zenvono.pay.listener.ActionCallback;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.dialog.LogoutDialog;
import com.zenvono.pay.dialog.RealNameDialog;
import com.zenvono.pay.dialog.RealNameFormDialog;
import com.zenvono.pay.dialog.ShareDialog;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.util.AppUtils;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.GameInfo;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.util.ToastUtils;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.model.CpInfo;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.model.UserRole;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.ACache;
import com.zenvono.pay.view.LoadingDialog;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jaltador.small.Small;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenvoNoPaySDK {
	/**
	 * Key under which ACache stores the product id given to sendPid; both config loaders prefer
	 * that cached value over AF_APPID.
	 */
	public static final String PID = "pid";
	/**
	 * Set only by hideChangeAccount and read through isHideAccount; the shown code never resets it
	 * to false.
	 */
	private static boolean hideAccount = false;
	private UserInfo userInfo;
	private CpInfo cpInfo;

	private ZenvoNoSDKListener sdkListener;// 回调
	/**
	 * syvoTorPay replaces this on every call so that a successful verification re-creates that
	 * payment's order.
	 */
	private ActionCallback onGuideRealSuccessListener;
	/**
	 * Set by syvoTorPay only when the pay config asks for verification without enforcing it; it
	 * also re-creates the order.
	 */
	private ActionCallback onGuideRealCancelListener;
	public void setOnGuideRealCancelListener(ActionCallback onGuideRealCancelListener) {
		this.onGuideRealCancelListener = onGuideRealCancelListener;
	}
	public void setOnGuideRealSuccessListener(ActionCallback onGuideRealSuccessListener) {
		this.onGuideRealSuccessListener = onGuideRealSuccessListener;
	}

	public ActionCallback getOnGuideRealCancelListener() {
		return onGuideRealCancelListener;
	}
	public ActionCallback getOnGuideRealSuccessListener() {
		return onGuideRealSuccessListener;
	}
	private static String rnd = "";
	/**
	 * Cached JSON from makeInitData, rebuilt by getInitData when its _appid no longer matches
	 * GameInfo.productId.
	 */
	private String initData;
	/**
	 * Null when the reflective load in the constructor fails; hasDispatcher() reads this to choose
	 * between delegating and the built-in flows.
	 */
	private IDispatcher dispatcher;
	/**
	 * Set by init and again by the built-in login path; the float ball, stored-user lookups,
	 * sharing, the service page and the web logins all launch from it, so they need init to have
	 * run.
	 */
	private Activity gameActivity;
    public static final String DATA_EYE_APPID = "DATA_EYE_APPID";
	/**
	 * Becomes true after onInitSuccess, either in init or through SdkListenerWrapper; while it is
	 * false, syvotorLogin does nothing and shareGame only shows a hint.
	 */
	public static boolean isInitOK;
	public static boolean isAdd = false;

	/**
	 * Development mode switch
	 */
	private static boolean debugMode = false;
	static {
		// Debug switches come from marker files: if a directory named anfengdatabase exists under
		// external storage, log.en turns Logger on and debug.en turns debug mode on; if the
		// directory is missing, both stay off.
		File databaseFile = new File(Environment.getExternalStorageDirectory(), "anfengdatabase");
		boolean logEnable = false, debug = false;
		if (databaseFile.exists()) {
			logEnable = new File(databaseFile, "log.en").exists();
			debug = new File(databaseFile, "debug.en").exists();
		}

		Logger.setEnabled(logEnable);
		setDebugMode(debug);
	}

	/**
	 * Set development mode
	 */
	public static void setDebugMode(boolean debugMode) {
		ZenvoNoPaySDK.debugMode = debugMode;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public ZenvoNoSDKListener getSdkListener() {
		return sdkListener;
	}

	public void setSdkListener(ZenvoNoSDKListener sdkListener) {
		this.sdkListener = sdkListener;
	}

	private ZenvoNoPaySDK() {
		try {
			// Any failure here, including the class being absent, is swallowed and leaves
			// dispatcher null, which selects the built-in flows everywhere.
			dispatcher = (IDispatcher) Class.forName("com.zenvono.sdk.Dispatcher").newInstance();
		} catch (Exception e) {
		}
	}

	/**
	 * Created eagerly when the class loads, after the static block has set the debug switches.
	 */
	private static ZenvoNoPaySDK instance = new ZenvoNoPaySDK();

	public static ZenvoNoPaySDK getInstance() {
		return instance;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Forces status 1 before storing, so isLogin() turns true. The same object is kept, so later
	 * changes to it, such as clearing the switch sub id, are seen through getUserInfo.
	 */
	public void setUserInfo(UserInfo userInfo) {
		userInfo.setStatus(1);
		ZenvoNoPaySDK.getInstance().userInfo = userInfo;
	}

	public static String getRnd() {
		return rnd;
	}

	public static void setRnd(String rnd) {
		ZenvoNoPaySDK.rnd = rnd;
	}

	public CpInfo getCPInfo() {
		return cpInfo;
	}

	public void setCPInfo(CpInfo cpInfo) {
		ZenvoNoPaySDK.getInstance().cpInfo = cpInfo;
	}

	/**
	 * True only when a user is stored with status 1; for example, status 0, which changeAccount
	 * sets, reads as logged out.
	 */
	public boolean isLogin() {
		return userInfo != null && userInfo.getStatus() != 0 && userInfo.getStatus() == 1;
	}

	/**
	 * With a dispatcher present nothing is attached; otherwise the float ball goes onto
	 * gameActivity, so init or a login must have set it.
	 */
	public void addFloatBall() {
		if (hasDispatcher()) {

		} else {
			FloatBallManager.getInstance().attach(gameActivity);
		}
	}
	
	/**
	 * 解析Comment的信息
	 * @param comment
	 * @throws JSONException
	 */
	private void loadCommentConfig(String comment) throws JSONException {
		// productId takes the id cached by sendPid when there is one, else AF_APPID as text; for
		// example, AF_APPID 1234 with nothing cached gives "1234", while defAppId is always
		// AF_APPID. A missing AF_APPID, AF_APPKEY or AF_CHANNELID throws JSONException, which init
		// answers by falling back to loadMetaData. DATA_EYE_APPID is optional, and the channel is
		// read with get().toString(), so a number or a string is accepted.
		JSONObject jsonObject = new JSONObject(comment);
		String productid = ACache.get(gameActivity).getAsString(PID);
		productid = TextUtils.isEmpty(productid) ? "" : ACache.get(gameActivity).getAsString(PID);
		GameInfo.productId = TextUtils.isEmpty(productid) ? String.valueOf(jsonObject.getInt("AF_APPID"))
				: productid;
		GameInfo.defAppId = String.valueOf(jsonObject.getInt("AF_APPID"));
		String key = jsonObject.getString("AF_APPKEY");
		GameInfo.appKey = key;
		GameInfo.channelId = jsonObject.get("AF_CHANNELID").toString();
		if (jsonObject.has(DATA_EYE_APPID)) {
			GameInfo.dataEyeAppId = jsonObject.getString(DATA_EYE_APPID);
		}
		CpInfo cpInfo = new CpInfo();
		cpInfo.setProductId(GameInfo.productId);
		cpInfo.setAppKey(key);
		setCPInfo(cpInfo);
		
		Logger.debug("ZenvoNoPaySDK","Comment:productid:"+ GameInfo.productId);
		Logger.debug("ZenvoNoPaySDK","Comment:defappid:"+ GameInfo.defAppId);
		Logger.debug("ZenvoNoPaySDK","Comment:appkey:"+ (TextUtils.isEmpty(key) ? "" : "***"));
		Logger.debug("ZenvoNoPaySDK","Comment:retailer::"+ GameInfo.channelId);
		Logger.debug("ZenvoNoPaySDK","Comment:dataEyeAppId:"+ GameInfo.dataEyeAppId);
	}
	/**
	 * Load appId, appKey, channelId
	 * @param activity
	 * @throws PackageManager.NameNotFoundException
	 */
	private void loadMetaData(Activity activity) throws PackageManager.NameNotFoundException {
		// Reads the same AF_ keys from the app's manifest meta-data, with the same preference for
		// the cached pid; if the bundle is absent nothing changes. A missing AF_APPID reads as 0
		// through Bundle.getInt, and AF_CHANNELID must be present for the toString call.
		ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		Bundle bundle = app.metaData;
		if (bundle != null) {
			String productid = ACache.get(gameActivity).getAsString(PID);
			productid = TextUtils.isEmpty(productid) ? "" : ACache.get(gameActivity).getAsString(PID);
			GameInfo.productId = TextUtils.isEmpty(productid) ? String.valueOf(bundle.getInt("AF_APPID")) : productid;
			GameInfo.defAppId = String.valueOf(bundle.getInt("AF_APPID"));
			String key = bundle.getString("AF_APPKEY");
			GameInfo.appKey = key;

			Logger.debug("ZenvoNoPaySDK", "meta:id" + GameInfo.productId);
			Logger.debug("ZenvoNoPaySDK", "meta:def_appid" + GameInfo.defAppId);
			Logger.debug("ZenvoNoPaySDK", "meta:appKey" + (TextUtils.isEmpty(key) ? "" : "***"));

			GameInfo.channelId = bundle.get("AF_CHANNELID").toString();
			Logger.debug("ZenvoNoPaySDK", "meta:channelId::" + GameInfo.channelId);
			setCPInfo(new CpInfo(GameInfo.productId, key));
		}
	}

	/**
	 * Checks one runtime permission without requesting it; when it is denied, the tip is shown as
	 * a toast unless it is empty, and the result is false. Callers guard this with an SDK_INT
	 * check because checkSelfPermission exists only from API 23.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkPermissionGranted(Activity context, String permission, String tip) {

		int status = context.checkSelfPermission(permission);
		Logger.debug("ZenvoNoPaySDK", "Permission---"+status);
		if (status != PackageManager.PERMISSION_GRANTED) {
			if (!TextUtils.isEmpty(tip)) {
				Logger.debug("ZenvoNoPaySDK", tip);
				Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
			}
            return false;
		} else {
			return true;
		}
	}

	/**
	 * Resource lookups use the Small application context rather than the game activity; getString,
	 * getStringArray and getBool first resolve the resource id by name through ResourceUtils.
	 */
	public static Resources getResources() {
		return Small.getContext().getResources();
	}
	public static Application getApplication() {
		return Small.getContext();
	}
	public static String getString(String name) {
		return getResources().getString(ResourceUtils.getStringId(getApplication(), name));
	}
	public static String[] getStringArray(String name) {
		return getResources().getStringArray(ResourceUtils.getArrayId(getApplication(), name));
	}
	public static boolean getBool(String name) {
		return getResources().getBoolean(ResourceUtils.getBoolId(getApplication(), name));
	}
	/**
	 * Order matters: config loading must come before dispatcher and tracking setup because both
	 * read GameInfo, and isInitOK is set only after onInitSuccess.
	 */
	public void init(Activity activity, ZenvoNoSDKListener sdkListener) {
		this.gameActivity = activity;
		// The game's listener is wrapped so that init success sets isInitOK and login success is
		// reported to tracking before reaching the game; all later callbacks go through this
		// wrapper.
		setSdkListener(new SdkListenerWrapper(sdkListener));
		String comment = CommonUtils.readComment(activity);
		// An empty string goes straight to meta-data, and a non-empty one that fails to parse
		// falls back to meta-data too. Failing to read meta-data sends onInitFailure, but
		// execution continues after that callback.
		if (TextUtils.isEmpty(comment)) {
			//从meta-data获取
			try {
				loadMetaData(gameActivity);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				if (this.sdkListener != null) {
					this.sdkListener.onInitFailure("metaData" + getString("af_msg_exception"));
				}
			}
		} else {
			try {
				Log.e(getClass().getSimpleName(), "comment:" + comment.length());
				loadCommentConfig(comment);
			} catch (JSONException e) {
				
				try {
					loadMetaData(gameActivity);
				} catch (PackageManager.NameNotFoundException notFound) {
					notFound.printStackTrace();
					if (this.sdkListener != null) {
						this.sdkListener.onInitFailure("metaData" + getString("af_msg_exception"));
					}
				}
				Logger.debug(getClass().getSimpleName(),"json" + getString("af_parse_exception"));
			}
		}
		if (hasDispatcher()) {
			dispatcher.init(activity, this.sdkListener);
		}
		// Tracking starts only when a DATA_EYE_APPID was configured, and the channel is prefixed
		// with DEA_, so channel 7 becomes DEA_7. Any exception there is swallowed.
		if (!TextUtils.isEmpty(GameInfo.dataEyeAppId)) {
		    try {
                DCTrackingAgent.initWithAppIdAndChannelId(activity, GameInfo.dataEyeAppId, "DEA_" + GameInfo.channelId);
            } catch (Exception e) {
		        e.printStackTrace();
            }
		}

        // The wrapper set at the start of init makes this listener non-null, so this branch always
        // runs.
        if (this.sdkListener != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				//check permission
				boolean hasStoragePermission = checkPermissionGranted(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE,activity.getString(ResourceUtils.getStringId(activity,"missing_sd_permssion")));
				boolean hasPhonePermission = checkPermissionGranted(activity,Manifest.permission.READ_PHONE_STATE,"");
				// Device and service setup runs only when both permissions are held; otherwise
				// CheckPermissionActivity is started, and onInitSuccess still follows at once.
				if (hasStoragePermission && hasPhonePermission) {
					//SDK init
					DeviceInfo.init(activity);
                    ServiceConfig.init(activity);
                } else {
					// The array always has two slots, storage first and phone second; the slot for
					// a permission already granted stays null.
					String [] permissions = new String[2];
					if(!hasStoragePermission){
						permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					}
					if(!hasPhonePermission){
						permissions[1] = Manifest.permission.READ_PHONE_STATE;
					}
					Intent intent = new Intent(activity,CheckPermissionActivity.class);
					intent.putExtra("permissions",permissions);
					activity.startActivity(intent);
				}
			} else {
				//SDK init
				DeviceInfo.init(activity);
                ServiceConfig.init(activity);
			}
			this.sdkListener.onInitSuccess(getInitData());
			isInitOK = true;
		}
	}

	/**
	 * Returns the cached JSON, rebuilding it when nothing is cached or when its _appid differs
	 * from the current productId, as after sendPid switches the id. If the cached string cannot be
	 * parsed, it is returned unchanged.
	 */
	public String getInitData() {
		if (!TextUtils.isEmpty(initData)) {
			try {
				JSONObject jsonObject = new JSONObject(initData);
				if (!jsonObject.getString("_appid").equals(GameInfo.productId)) {
					initData = makeInitData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			initData = makeInitData();
		}
		return initData;
	}
    /**
     * Builds a JSON object from the app id, the channel, DeviceInfo fields and what
     * DeviceCollector gathers from gameActivity; a value that JSONObject.put rejects is logged and
     * left out while the rest are kept.
     */
    public String makeInitData(){
        Logger.debug("ZenvoNoPaySDK", "执行运算initData");
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("_appid", GameInfo.productId);
        dataMap.put("_device_id", DeviceInfo.deviceId);
        dataMap.put("_imei", DeviceInfo.imei);
        dataMap.put("_rid", GameInfo.channelId);
        dataMap.put("app_version", DeviceInfo.appVersion);
        dataMap.put("device_apps", DeviceCollector.collectApps(gameActivity));
        dataMap.put("device_info", DeviceCollector.collectInfo(gameActivity));
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Logger.debug("ZenvoNoPaySDK", "初始化数据解析异常");
            }
        }
        return jsonObject.toString();
    }
	public void changeAccount(Activity activity) {
		if (hasDispatcher()) {
			dispatcher.changeAccount(activity);
		} else {
			// Status 0 makes isLogin() false before the user is logged out in UserDao; the float
			// ball is then detached and released and SDK activities and dialogs are closed, and
			// only then is onChangeUser sent.
			if (userInfo != null) {
				userInfo.setStatus(0);
				UserDao.getInstance(activity).logout(userInfo.getUid());
			}
			removeFloatball();
			FloatBallManager.getInstance().release();
			BaseActivity.finishAll();
			BaseDialog.dismissAll();
			if (sdkListener != null) {
				sdkListener.onChangeUser();
			}
		}
	}

	/**
	 * Returns silently without cpInfo, which init sets, or without an order. The role reported
	 * through setRoleData, if any, travels with the order. Whether real-name verification comes
	 * first is decided by the server pay config read below.
	 */
	public void syvoTorPay(final Activity activity, final OrderInfo orderInfo, final String notifyUrl) {
		if (cpInfo == null || orderInfo == null) {
			return;
		}
		final HashMap<String, String> map = new HashMap<>();
		if (userInfo != null && userInfo.getRole() != null) {
			map.put("zone_id", userInfo.getRole().zoneId);
			map.put("zone_name", userInfo.getRole().zoneName);
			map.put("role_id", userInfo.getRole().roleId);
			map.put("role_name", userInfo.getRole().roleName);
            map.put("role_level", String.valueOf(userInfo.getRole().roleLevel));

		}
		// Registered on every payment so that a successful verification re-creates this order with
		// the same role map and notify URL.
		setOnGuideRealSuccessListener(new ActionCallback() {
			@Override
			public void call() {
				Logger.debug("ZenvoNoPaySDK", "onGuideRealSuccess:重新创建了订单");
				createOrder(activity, map, orderInfo, notifyUrl);
			}
		});
        // Both flags default to false, so if the pay config cannot be read the order is created
        // directly.
        boolean payEnforce = false, payNeed = false;
		try {
			payEnforce =  ServiceConfig.getPayConfig().getBoolean("pay_enforce");
			payNeed = ServiceConfig.getPayConfig().getBoolean("pay_need");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cancel path also creates the order, but only when verification is needed and not
			// enforced. For example, with pay_need true, pay_enforce true and an unverified user,
			// the dialog is shown and no new cancel listener is set here.
			if (!payEnforce && payNeed && !userInfo.isVerified()) {
				setOnGuideRealCancelListener(new ActionCallback() {
					@Override
					public void call() {
						Logger.debug("ZenvoNoPaySDK", "onGuideRealCancelListener:重新创建订单");
						createOrder(activity, map, orderInfo, notifyUrl);
					}
				});

			}
			// userInfo is dereferenced here, so a user must be logged in before paying.
			if (payNeed && !userInfo.isVerified()) {
				RealNameDialog realNameDialog = new RealNameDialog(activity);
				if (CommonUtils.isActivityAlive(activity)) {
					realNameDialog.show();
				}
			} else {
				Logger.debug("ZenvoNoPaySDK", "直接创建订单");
				createOrder(activity, map, orderInfo, notifyUrl);
			}
		}
	}

	/**
	 * Posts the order fields plus the optional role map and shows a loading dialog while the
	 * request runs. On code 0 the server order_id is stored on orderInfo; when iap is true and a
	 * dispatcher exists, payment goes to dispatcher.pay. Otherwise GamePayActivity opens with the
	 * order, the notify URL and the raw response, and onPayBegin is sent. Any other code shows the
	 * response as a toast and sends onPayFailure with whatever SDK order id orderInfo already
	 * holds.
	 */
	private void createOrder(final Activity activity, final HashMap<String, String> zoneMap, final OrderInfo orderInfo, final String notifyUrl) {
		final LoadingDialog loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage("提交中...");
		RequestBuilder.ParamsBuilder builder = RequestBuilder.create(RequestClient.requestInterceptor);
		builder.put("notify_url", notifyUrl);
		builder.put("vorderid", orderInfo.getOrderId());
		builder.put("subject", orderInfo.getGoodsName());
		builder.put("body", orderInfo.getGoodsDesc());
		builder.put("fee", orderInfo.getPayAmount());
		builder.put("product_type", 0);
		if (zoneMap != null) {
			builder.putAll(zoneMap);
		}
		ApiRequests.createOrder(builder.build(), null, new ResponseCallback(activity) {
			@Override
			public void onStart() {
				Logger.info(tag, "创建订单....");
				if (!activity.isFinishing()) {
					loadingDialog.show();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				// The dialog is touched only while the activity is alive; a failed request here
				// sends nothing to the listener.
				if (!activity.isFinishing() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onResult(int code, String response) {
				if (!activity.isFinishing() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				try {
					Logger.debug(tag, "订单内容：" + response.toString());
					if (code == 0) {
						JSONObject json = new JSONObject(response);
						String sdkOrderId = json.getString("order_id");
						orderInfo.setSdk_order_id(sdkOrderId);
						boolean isThird = false;
						if (json.has("iap")) {
                            isThird = json.getBoolean("iap");
						}
						if (hasDispatcher() && isThird) {
							AFParams params = new AFParams();
							params.put("pay_amount", orderInfo.getPayAmount());
							params.put("goods_name", orderInfo.getGoodsName());
							params.put("cp_order_id", orderInfo.getOrderId());
							params.put("goods_desc", orderInfo.getGoodsDesc());
							params.put("order_id", orderInfo.getSdk_order_id());
							dispatcher.pay(activity, params);
						} else {
							Logger.info(tag, "创建订单成功");
							Intent intent = new Intent(activity, GamePayActivity.class);
							intent.putExtra("orderInfo", orderInfo);
							intent.putExtra("notifyUrl", notifyUrl);
							intent.putExtra("orderResponse", response);
							activity.startActivity(intent);
							sdkListener.onPayBegin(orderInfo.getSdk_order_id());
						}
					} else {
						ToastUtils.show(activity, response);
						sdkListener.onPayFailure(orderInfo.getSdk_order_id());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Does nothing before init has succeeded. loginType 10001 and 10002 open the web logins.
	 * Otherwise a logged-in user's pending switch sub id is used; failing that, the first stored
	 * user decides the route. A user with a username and token, status 1 and isMemory on (default
	 * true) logs in silently by token. Any other user with a token gets the token login screen,
	 * and a user without a token gets the prefilled password screen. An empty store opens quick
	 * registration.
	 */
	public void syvotorLogin(Activity activity, int loginType) {
		Logger.debug("ZenvoNoPaySDK", "user from syvotorLogin:" + userInfo + ",loginType:" + loginType);
		if (isInitOK) {
			if (hasDispatcher()) {
				dispatcher.login(activity);
			} else {
				// Stored so that startLoginActivity and openLoginWeb launch from the activity the
				// game passed.
				gameActivity = activity;
				if (loginType == 10001) {
					loginQQ();
					return;
				}

				if (loginType == 10002) {
					loginWeibo();
					return;
				}

				if (isLogin() && !TextUtils.isEmpty(userInfo.getSwitchSubId())) {
					switchSubAccount(activity, userInfo.getSwitchSubId());
				} else {
					List<UserInfo> users = UserDao.getInstance(gameActivity).getUsers();
					if (!users.isEmpty()) {
						// Only the first user returned by UserDao is considered.
						UserInfo online = users.get(0);
						if (online != null) {
							Logger.debug("ZenvoNoPaySDK", "user--from database:" + online.toString());
							if (!TextUtils.isEmpty(online.username)) {
								if (!TextUtils.isEmpty(online.token)) {
									if (PrefsUtils.getBoolean(gameActivity, "isMemory", true) && online.getStatus() == 1) {
										loginWithToken(activity, online);
									} else {
										startTokenLogin(activity, online);
									}
								} else {
									startLoginActivity(online);
								}
							} else {
								Logger.debug("ZenvoNoPaySDK", "找到在线用户但username为空");
								Intent intent = new Intent(gameActivity, LoginActivity.class);
								gameActivity.startActivity(intent);
							}
						} else {
							Logger.debug("ZenvoNoPaySDK", "没找到在线用户2");
							Intent intent = new Intent(gameActivity, RegisterActivity.class);
							intent.putExtra("IS_QUICK_REGISTER", true);
							gameActivity.startActivity(intent);
						}
					} else {
						Logger.debug("ZenvoNoPaySDK", "注册");
						Intent intent = new Intent(gameActivity, RegisterActivity.class);
						intent.putExtra("IS_QUICK_REGISTER", true);
						gameActivity.startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * On success the parsed user becomes the current user and is saved. Its switch sub id is then
	 * cleared on that same object, so the next syvotorLogin takes the stored-user path instead of
	 * switching again. Failures only show a toast; no login failure reaches the listener.
	 */
	private void switchSubAccount(final Activity activity, final String subId) {
		final LoadingDialog loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage(getString("af_sub_id_switching"));
		RequestBuilder.ParamsBuilder builder = RequestBuilder.create(RequestClient.requestInterceptor);
		builder.put("user_sub_id", subId);
		ApiRequests.tokenLoginCompat(builder.build(), null, new ResponseCallback(activity) {
			@Override
			public void onStart() {
				if (!activity.isFinishing()) {
					loadingDialog.show();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if (!activity.isFinishing() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResult(int code, String response) {
				if (!activity.isFinishing() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (code == 0) {
					UserInfo userInfo = UserInfo.parseUser(response);
					if (userInfo != null) {
						ZenvoNoPaySDK.getInstance().setUserInfo(userInfo);
						UserDao.getInstance(activity).saveUser(userInfo);
						userInfo.setSwitchSubId(null);
						Toast.makeText(activity, ZenvoNoPaySDK.getString("af_switch_succ"), Toast.LENGTH_SHORT).show();
						if (sdkListener != null) {
							sdkListener.onLoginSuccess(userInfo.getOpenid(),userInfo.getToken());
						}
					} else {
						onFailure(code, "json" + ZenvoNoPaySDK.getString("af_parse_exception"));
					}
				} else {
					Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * A parse failure or a non-zero code is routed through onFailure, which sends onLoginFailure,
	 * shows the message and opens the password login screen for the same user. On success the
	 * float ball is attached before onLoginSuccess, so the game is told last.
	 */
	private void loginWithToken(final Activity activity, final UserInfo online) {
		final LoadingDialog loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage(activity.getString(ResourceUtils.getStringId(activity, "af_loading")));
		loadingDialog.setCanceledOnTouchOutside(false);
		ApiRequests.tokenLogin(RequestBuilder.create(RequestClient.requestInterceptor)
				.put("_token", online.getToken()).build(), null, new ResponseCallback(activity) {
			@Override
			public void onStart() {
				if (!activity.isFinishing()) {
					loadingDialog.show();
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				Logger.debug(tag, "登录失败");
				if (!activity.isFinishing() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (sdkListener != null) {
					sdkListener.onLoginFailure(msg);
				}
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				startLoginActivity(online);
			}

			@Override
			public void onResult(int code, String response) {
				if (!activity.isFinishing() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (code == 0) {
					UserInfo userInfo = UserInfo.parseUser(response);
					if (userInfo != null) {
						ZenvoNoPaySDK.getInstance().setUserInfo(userInfo);
						UserDao.getInstance(activity).saveUser(userInfo);
						if (sdkListener != null) {
							Logger.debug(tag, "增加step");
							ZenvoNoPaySDK.getInstance().addFloatBall();
							sdkListener.onLoginSuccess(userInfo.getOpenid(),
									userInfo.getToken());
						}
					} else {
						onFailure(code, "json" + ZenvoNoPaySDK.getString("af_parse_exception"));
					}
				} else {
					onFailure(code, response);
				}
			}
		});
	}

	/**
	 * Shows the mobile number when there is one, otherwise the username, the same preference
	 * startLoginActivity uses.
	 */
	private void startTokenLogin(Activity activity, UserInfo user) {
		Intent intent = new Intent(activity, LoginUseTokenActivity.class);
		if (TextUtils.isEmpty(user.mobile)) {
			intent.putExtra("username", user.getUsername());
		} else {
			intent.putExtra("username", user.getMobile());
		}
		intent.putExtra("token", user.getToken());
		activity.startActivity(intent);
	}

	/**
	 * Launches from gameActivity rather than an activity argument; the stored password is added
	 * only when it is not empty.
	 */
	private void startLoginActivity(UserInfo user) {
		Intent intent = new Intent(gameActivity, LoginActivity.class);
		if (!TextUtils.isEmpty(user.mobile)) {
			intent.putExtra("username", user.getMobile());
		} else {
			intent.putExtra("username", user.getUsername());
		}
		if (!TextUtils.isEmpty(user.password)) {
			intent.putExtra("password", user.password);
		}
		gameActivity.startActivity(intent);
	}

	/**
	 * Unlike changeAccount, this leaves userInfo and its status untouched, so isLogin() stays
	 * true; it only detaches the float ball, closes SDK activities and sends onLogout.
	 */
	public void gameLogout() {
		if (hasDispatcher()) {

		} else {
			removeFloatball();
			BaseActivity.finishAll();
			if (sdkListener != null) {
				sdkListener.onLogout();
			}
		}
	}

	public void removeFloatball() {
		if (hasDispatcher()) {

		} else {
			FloatBallManager.getInstance().detach(gameActivity);
		}
	}

	/**
	 * Returns early for a null or finishing activity; on the built-in path, what follows
	 * confirmation is up to LogoutDialog.
	 */
	public void syvotorLogout(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (hasDispatcher()) {
			dispatcher.logout(activity);
		} else {
			if (!activity.isFinishing()) {
				new LogoutDialog(activity).show();
			}
		}
	}

	/**
	 * Role or zone ids that CommonUtils.isIllegal flags are rejected with a toast and no request.
	 * The role is copied onto userInfo only when the server answers code 0, and that stored role
	 * is what syvoTorPay and roleUpgrade later read; a failed request is ignored.
	 */
	public void setRoleData(final Activity activity, final String roleId, final String roleName, final int roleLevel,
							final String zoneId, final String zoneName) {
		if (CommonUtils.isIllegal(roleId)) {
			ToastUtils.show(ZenvoNoPaySDK.getApplication(), getString("role_id_illegal"));
		} else if (CommonUtils.isIllegal(zoneId)) {
			ToastUtils.show(ZenvoNoPaySDK.getApplication(), getString("zone_id_illegal"));
		} else {
			if (hasDispatcher()) {
				dispatcher.setRoleData(activity, roleId, roleName, roleLevel, zoneId, zoneName);
			} else {
				RequestBuilder.ParamsBuilder builder = RequestBuilder.create(RequestClient.requestInterceptor);
				builder.put("zone_id", zoneId);
				builder.put("zone_name", zoneName);
				builder.put("role_id", roleId);
				builder.put("role_level", String.valueOf(roleLevel));
				builder.put("role_name", roleName);
				// The callback is bound to gameActivity rather than the activity argument.
				ApiRequests.reportRole(builder.build(), null, new ResponseCallback(gameActivity) {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(int code, String msg) {

					}

					@Override
					public void onResult(int code, String response) {
						if (code == 0) {
							UserRole role = new UserRole();
							role.zoneId = zoneId;
							role.zoneName = zoneName;
							role.roleId = roleId;
							role.roleName = roleName;
							role.roleLevel = roleLevel;
							if (userInfo != null) {
								userInfo.setRole(role);
							}
							Logger.debug(tag, "角色上传成功");
						} else {
							ToastUtils.show(ZenvoNoPaySDK.getApplication(), response);
						}
					}
				});
			}
		}
	}

	public void hideChangeAccount() {
		hideAccount = true;
	}
	public static boolean isHideAccount() {
		return hideAccount;
	}
	/**
	 * Query the age of the anti-addiction information
	 */
	public void preventWallowQuery(Activity activity) {
		// Answers through onPreventWallowQuery with JSON built by string concatenation: result 2
		// for a logged-in adult, 1 for a logged-in user who is not an adult, and 0 with status
		// fail when nobody is logged in.
		if (!hasDispatcher()) {
			Logger.debug("ZenvoNoPaySDK", "preventWallowQuery");
			String msg = "";
			if (isLogin()) {
				if (userInfo.adult) {
					msg =  "{\"status\":\"success\",\"msg\":\"" + getString("af_age_tip") + "\",\"result\":2}";
				} else {
					msg =  "{\"status\":\"success\",\"msg\":\"" + getString("af_age_tip1") + "\",\"result\":1}";
				}
			} else {
				msg = "{\"status\":\"fail\",\"msg\":\"" + getString("af_age_tip2") + "\",\"result\":0}";
			}
			sdkListener.onPreventWallowQuery(msg);
		}
	}
	
	/**
	 * Open a real-name registration dialog
	 */
	public void realNameRegister(Activity activity) {
		// The form is shown only without a dispatcher and only while the activity is not
		// finishing; nothing is sent to the listener here.
		if (!hasDispatcher()) {
			Logger.debug("ZenvoNoPaySDK", "realNameRegister");
			if (!activity.isFinishing()) {
				new RealNameFormDialog(activity, true,false).show();
			}
		}
	}
	
	/**
	 * Upgrade the level of the role<br>
	 * @param activity
	 * @param newestLevel  -- the current role level of the role level
	 * @param levelName - Current level of title
	 */
	public void roleUpgrade(Activity activity, int newestLevel, String levelName) {
		Logger.debug("ZenvoNoPaySDK", "newest_level:" + newestLevel + ",level_name:" + levelName);
		// Re-reports the stored role with only the level changed; for example, a role at level 10
		// upgraded to 11 sends the same ids and names with level 11. With no stored role, nothing
		// is sent.
		if (!hasDispatcher()) {
			if (userInfo != null && userInfo.getRole() != null) {

				UserRole role = userInfo.getRole();
				setRoleData(activity, role.roleId, role.roleName, newestLevel, role.zoneId, role.zoneName);
			}
		}
	}
	
	/**
	 * Get the Open ID<br>
	 * After the user logged in successfully, you can get the OpenId
	 * @return
	 */
	public String getOpenId() {
		// Gives an empty string, never null, when logged out.
		return isLogin() ? userInfo.getOpenid() : "";
	
	}

	public void resetPayStatus(Activity activity) {
		// Only logs; no state is read or changed.
		Logger.debug("ZenvoNoPaySDK", "resetPayStatus");

	}
	
	public void onEvent(Activity activity, String action, Map<String,String> extras) {
		Logger.debug("ZenvoNoPaySDK", "onEvent,action:"+action);

	}
	
	/**
	 * Channel id
	 * @return
	 */
	public String getChannelID() {
		Logger.debug("ZenvoNoPaySDK", "getChannelID");
		return GameInfo.channelId;
	}

	/**
	 * App id
	 * @return
	 */
	public String getAppId() {
		Logger.debug("ZenvoNoPaySDK", "getAppId");
		return GameInfo.productId;
	}

	public void openSDKActivity(Activity activity, int position) {
		Logger.debug("ZenvoNoPaySDK", "openSDKActivity");
	}

	private boolean hasDispatcher() {
		return dispatcher != null;
	}
	/**
	 * Every callback is forwarded unchanged, except onInitSuccess, which also sets isInitOK, and
	 * onLoginSuccess, which reports to tracking first.
	 */
	private class SdkListenerWrapper implements ZenvoNoSDKListener {
		ZenvoNoSDKListener listener;

        SdkListenerWrapper(ZenvoNoSDKListener listener) {
			this.listener = listener;
		}

		@Override
		public void onInitSuccess(String data) {
			isInitOK = true;
			// The wrapped listener is called without a null check, so init needs a non-null
			// listener.
			listener.onInitSuccess(data);
		}

		@Override
		public void onInitFailure(String msg) {
			listener.onInitFailure(msg);
		}

		@Override
		public void onLoginSuccess(String token, String sign) {
	            try {
	            	// actionType 1 is tracked as account creation and 2 as a login, both only when
	            	// a DATA_EYE_APPID is set. Any exception here, including one from having no
	            	// current user, is caught, so the game's callback below always runs.
	            	if (userInfo.getActionType() == 1) {
	            		Logger.debug("ZenvoNoPaySDK", "注册");
	            	  if(!TextUtils.isEmpty(GameInfo.dataEyeAppId)){
		                  DCTrackingPoint.createAccount(token);
		              }
	            	}else if (userInfo.getActionType() == 2) {
	            
	            		if(!TextUtils.isEmpty(GameInfo.dataEyeAppId)){
		                	DCTrackingPoint.login(token);
		                	Logger.debug("ZenvoNoPaySDK", "登陆");
		                }
	            	}
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			listener.onLoginSuccess(token, sign);
		}

		@Override
        public void onLoginFailure(String msg) {
			listener.onLoginFailure(msg);
		}

		@Override
        public void onLoginCancel() {
			listener.onLoginCancel();
		}

		@Override
        public void onChangeUser() {
			listener.onChangeUser();
		}

		@Override
        public void onLogout() {
			listener.onLogout();
		}

		@Override
        public void onPreventWallowQuery(String msg) {
			listener.onPreventWallowQuery(msg);
		}

		@Override
        public void onRealNameRegister(String msg) {
			listener.onRealNameRegister(msg);
		}

		@Override
        public void onPaySuccess(String orderId) {
			listener.onPaySuccess(orderId);
		}

		@Override
        public void onPayFailure(String orderId) {
			listener.onPayFailure(orderId);
		}

		@Override
        public void onPayCancel() {
			listener.onPayCancel();
		}

		@Override
        public void onPayBegin(String orderId) {
			listener.onPayBegin(orderId);
		}

		@Override
        public void onPayUnderway(String orderId) {
			listener.onPayUnderway(orderId);
		}

		@Override
        public void onSendUserInfo(String msg) {
			listener.onSendUserInfo(msg);
		}

		@Override
        public void onReload() {
			listener.onReload();
		}
	}

	/**
	 * Get the current activity
	 *
	 */
	public Activity getGameActivity(){
		return gameActivity != null ? gameActivity : null;
	}

    /**
     * Requires init to have succeeded and the app with the hard-coded package name to be
     * installed; if either check fails, a toast is shown and nothing is shared.
     */
    public void shareGame(String imgPath, String shareUrl){
        Logger.debug("ZenvoNoPaySDK","shareUrl:" + shareUrl);
        if (!isInitOK) {
            ToastUtils.show(getApplication(), getString("init_hint"));
            return;
        }
        if (!AppUtils.isAppInstalled(gameActivity, "com.tencent.mm")) {
            ToastUtils.show(gameActivity, getString("af_not_find_wechart"));
            return;
        }
        new ShareDialog(gameActivity, imgPath, shareUrl).show();
    }

	/**
	 * Open the customer service page
	 * @param url
	 */
	public void startService(String url){
		// Opens from gameActivity, so init must have run first.
		Logger.debug("ZenvoNoPaySDK","客服地址:"+url);
		Intent serviceIntent = new Intent(gameActivity, FullScreenWebActivity.class);
		serviceIntent.putExtra("url", url);
		serviceIntent.putExtra("title", getString("af_custom_service"));
		gameActivity.startActivity(serviceIntent);
	}

	/**
	 * Login QQ account
	 */
	private void loginQQ(){
		// The URL comes from ServiceConfig, which init sets up, as does the one in loginWeibo.
		Logger.debug("ZenvoNoPaySDK","qq登录的网址：" + ServiceConfig.getQqLoginUrl());
		openLoginWeb(ServiceConfig.getQqLoginUrl());
	}

	/**
	 * Login Weibo account
	 */
	private void loginWeibo(){
		Logger.debug("ZenvoNoPaySDK","微博登录的网址：" + ServiceConfig.getWeiboLoginUrl());
        openLoginWeb(ServiceConfig.getWeiboLoginUrl());
	}
	/**
	 * Appends to the URL on the assumption that it already has a query part: username=1 when any
	 * user is stored, 0 otherwise, plus ver=5. For example, a URL ending in ?a=b with one stored
	 * user becomes ?a=b&username=1&ver=5.
	 */
	private void openLoginWeb(String url){
        Intent intent = new Intent(gameActivity, FullScreenWebActivity.class);
		if (!UserDao.getInstance(gameActivity).getUsers().isEmpty()) {
			intent.putExtra("url", url+"&username=1&ver=5");
		} else {
			intent.putExtra("url", url+"&username=0&ver=5");
		}
        intent.putExtra("title", getString("third_login"));
        intent.putExtra("finish_one", true);
        gameActivity.startActivity(intent);
    }

	/**
	 * Store the product id; "0" falls back to the default app id
	 */
	public void sendPid(String pid){
		// An empty pid changes nothing. The cached value is read back by both config loaders on
		// the next init, where it beats AF_APPID, and getInitData rebuilds its JSON once productId
		// differs from the cached _appid.
		if (!TextUtils.isEmpty(pid)) {
			ACache.get(gameActivity).put(PID, pid.equals("0") ? GameInfo.defAppId : pid);
			GameInfo.productId = pid.equals("0") ? GameInfo.defAppId : pid;
		}
	}

	/**
	 * Get the default app id
	 */
	public String getDefPid(){
		return GameInfo.defAppId;
	}

}
