/*
 * Lets a user sign in with a username and password or with a phone number and SMS code, and also
 * opens third-party web sign-in pages. initView reads intent extras and the saved accounts from
 * UserDao to prefill the inputs. The phone icon toggles the mode field, and mode decides whether
 * the login button takes the password path or the SMS path. Both paths send a request through
 * ApiRequests with the same callback pattern: onStart locks the login button and shows the loading
 * dialog, and onResult or onFailure unlock it and dismiss the dialog. A successful login stores
 * the parsed UserInfo on the SDK singleton and in UserDao, then closes every activity and reports
 * to the SDK listener unless the user canceled.
 */
package com.zenvono.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.core.net.HttpCallback;
import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.ServiceConfig;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.CodeCountdown;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面(可以进行密码登录和短信登录)
 */
public class LoginActivity extends BaseActivity implements TitleView.OnBackListener{

	static String logTag = LoginActivity.class.getSimpleName();
	private TitleView titleView;
    Button loginButton;//登录按钮
    TextView forgetPwdText;//忘记密码

    ClearEditText nameInput;
    EditText pwdInput;
    String username;//用户名
    String password;//密码


    ImageView weiboIcon;
	ImageView qqIcon;
	ImageView phoneIcon;

	// 登录框
	LinearLayout loginLayout;
	LinearLayout normalLoginLayout;
    private LoadingDialog loadingDialog;
	private TextView registerText;//注册

	private View smsLayout;
	private EditText phoneInput;
	private EditText codeInput;
	private Button codeButton;
	private CodeCountdown countDownTimer;
	/**
	 * 判断用户是否取消登录
	 */
	private boolean canceled = false;

	/**
	 * SDK监听器
	 */
	ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();

	/**
	 * SMS_MODE also serves as the request code for the forgot-password screen, which is why
	 * onActivityResult matches on it.
	 */
	private final int SMS_MODE = 20;
	private final int PASSWORD_MODE = 10;
	/**
	 * Starts in password mode; only switchMode changes it.
	 */
	private int mode = PASSWORD_MODE;

	/**
	 * 是否一键登录过来
	 */
	private boolean goOneKey = false;

	@Override
	public View onCreateView() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(logTag,"onCreate");
		goOneKey = getIntent().getBooleanExtra("isGoOneKey",false);
		initView();
	}

	void initView() {
		View view = inflateViewByXML("activity_login");
		setContentView(view);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loginLayout = (LinearLayout) findViewByName(view, "ll_login");
		nameInput = (ClearEditText) findViewByName(view, "et_name");
		pwdInput = (EditText) findViewByName(view, "et_pwd");
		forgetPwdText = (TextView) findViewByName(view, "tv_reset_Pwd");
		loginButton = (Button) findViewByName(view, "btn_login");
		registerText = (TextView) findViewByName(view, "tv_register");
		qqIcon = (ImageView) findViewByName(view, "iv_qq");
		phoneIcon = (ImageView) findViewByName(view, "iv_phone");
		weiboIcon = (ImageView) findViewByName(view, "iv_wei_bo");
		// Later code calls isEmpty and get(0) on this list without a null check, and the list is
		// read only once, here.
		accounts = UserDao.getInstance(this).getUsers();
		titleView = (TitleView) findViewByName(view,"title_view");
		// The back arrow is shown and wired only when isVisible is true, the same condition under
		// which onBackPressed actually finishes this screen.
		boolean isVisible = getIntent().getBooleanExtra("isVisible", false);
		titleView.setIvBackGone(!isVisible);
		if(isVisible) {
			titleView.setOnBackListener(this);
		}
		// 设置点击事件
    	loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loginButton.setClickable(true);
			}
		});
    	loginButton.setOnClickListener(this);
    	forgetPwdText.setOnClickListener(this);
    	registerText.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
		weiboIcon.setOnClickListener(this);
		phoneIcon.setOnClickListener(this);

		// These locals shadow the username and password fields. When either extra is present, the
		// saved-account prefill at the end is skipped, so the extras take priority.
		String username = getIntent().getStringExtra("username");
		Logger.info(getTag(),"username:" + username);
		if (!TextUtils.isEmpty(username)) {
			nameInput.setText(username);
		}

		String password = getIntent().getStringExtra("password");
		// Only a mask is logged, and only when a password was passed.
		Logger.info(getTag(), "password:" + (TextUtils.isEmpty(password) ? "" : "******"));
		if (!TextUtils.isEmpty(password)) {
			pwdInput.setText(password);
		}


		normalLoginLayout = (LinearLayout)findViewByName(view,"ll_normal_login");
		smsLayout = findViewByName(view, "include_get_code");
		phoneInput = (EditText) findViewByName(view, "et_phone");
		codeInput = (EditText) findViewByName(view, "et_code");
		codeButton = (Button) findViewByName(view, "syvotor_btn_getcode");
		// The countdown is bound to codeButton and is started only after the server confirms the
		// code was sent.
		countDownTimer = new CodeCountdown(this,codeButton);
		codeButton.setOnClickListener(this);

		// Clearing the name also clears the password, so a prefilled password does not stay paired
		// with a different name.
		nameInput.setClearTextListener(new ClearEditText.ClearTextListener() {
			@Override
			public void onTextClear() {
				pwdInput.setText("");
			}
		});
		// Prefills from the first saved account, preferring its mobile over its username; for
		// example, an entry with both a mobile and a username fills in the mobile. Each field is
		// set only when its value is non-empty.
		if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password) && !accounts.isEmpty()) {
			String usernameStr = "";
			String passwordStr = "";
			if (!TextUtils.isEmpty(accounts.get(0).getMobile())) {
				usernameStr = accounts.get(0).getMobile();
			} else {
				usernameStr = accounts.get(0).getUsername();
			}
			passwordStr = accounts.get(0).getPassword();
			if (!TextUtils.isEmpty(usernameStr)) {
				nameInput.setText(usernameStr);
			}
			if (!TextUtils.isEmpty(passwordStr)) {
				pwdInput.setText(passwordStr);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code SMS_MODE (20) identifies the forgot-password screen; result code 2 means
		// the password was reset, so the stale password text is cleared.
		switch (requestCode) {

			case SMS_MODE:
				//重置密码成功
				if(resultCode == 2){
					if(pwdInput!=null){
						pwdInput.getText().clear();
					}
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onMyClick(View v) {
		//登录
		if (v == loginButton) {

			// Each path validates its own input and sends a request only if validation passes.
			switch (mode) {
				case PASSWORD_MODE:

					submitPasswordLogin();
					break;
				case SMS_MODE:
					submitSmsLogin();
					break;
			}
		}
		//忘记密码
		else if(v == forgetPwdText) {
			// 隐藏进入忘记密码界面
			setVisible(false);
			Logger.debug(getTag(),"不可见");
			// 进入忘记密码界面
			Intent intent = new Intent(this, ForgetPWDActivity.class);
			startActivityForResult(intent,SMS_MODE);
		}
		// This starts a separate if chain rather than continuing the one above; each view still
		// matches only one branch.
		if (v == phoneIcon) {
			// The phone icon toggles between the two modes.
			switch (mode) {
				case PASSWORD_MODE:
					switchMode(SMS_MODE);

					break;
				case SMS_MODE:
					switchMode(PASSWORD_MODE);
					break;
			}
		} else if(v == registerText) {
			setVisible(false);
			// 跳转到注册界面
			startActivity(new Intent(this,RegisterActivity.class));
		}
		else if(v == weiboIcon) {
			Logger.info(logTag,"微博登录的网址：" + ServiceConfig.getWeiboLoginUrl());
			startWebLogin(ServiceConfig.getWeiboLoginUrl());
		}else if(v == qqIcon) {
			Logger.info(logTag,"qq登录的网址：" + ServiceConfig.getQqLoginUrl());
			startWebLogin(ServiceConfig.getQqLoginUrl());
        } else if(codeButton == v){
			// An invalid phone number shows a toast and sends no request.
			String phone = phoneInput.getText().toString().trim();
			if(!CommonUtils.isPhoneNumber(phone)){
				showShortToast(getString("need_input_phone"));
				return;
			}
			requestSmsCode(phone);

        }
	}

	/**
	 * 开启第三方登录
	 * @param url 第三方登录地址
	 */
	private void startWebLogin(String url) {
		Intent intent = new Intent(this, FullScreenWebActivity.class);

		if (!accounts.isEmpty()) {
			intent.putExtra("url", url + "&username=1");
		} else {
			intent.putExtra("url", url + "&username=0");
		}

		intent.putExtra("title",getString("third_login"));
		intent.putExtra("finish_one",true);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(getTag(), "可见");
		// Undoes the setVisible(false) that is called before opening another screen.
		setVisible(true);
	}

	@Override
	public String getSyvotorTitle() {
		return null;
	}
	
	@Override
	public void onBackPressed() {
		// 可隐藏登录界面
		if(getIntent().getBooleanExtra("isVisible", false)) {
			super.onBackPressed();
			canceled = true;
		}
		if (sdkListener != null) {
			sdkListener.onLoginCancel();
		}
	}


	/**
	 * 检验用户名和密码是否合法
	 * @param username 用户名
	 * @param password 密码
	 * @return 用户名、密码是否合法
	 */
	private boolean checkInput(String username,String password) {
		boolean valid = false;
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
			showShortToast(getString("need_username_and_password"));
		}else if(password.length() < 6 || password.length() > 20){
			showShortToast(getString("syvotor_pwd_len"));
		}else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 使用用户名和密码登录
	 * @param username 用户名
	 * @param password 密码
	 */
	private void loginWithPassword(String username,String password) {

		ApiRequests.login(RequestBuilder.create(RequestClient.requestInterceptor)
				.put("username",username)
				.put("password",password)
				.build(),null,new ResponseCallback(this) {

			@Override
			public void onResult(int code, String body) {
				// activityIsAvailable keeps the dialog from being touched after the activity is
				// gone.
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// 密码登录
				if (loginButton != null) {
					loginButton.setClickable(true);
				}

				// This runs before the code check, so it is logged for server-side errors too.
				Logger.info(getTag(), "登录成功");
				// Code 0 means the server accepted the login. Any other code shows body as a toast
				// and does not notify the listener.
				if (code == 0) {

					// A null parse result goes to onFailure, so the listener hears a failure
					// rather than nothing.
					UserInfo userInfo = UserInfo.parseUser(body);

					if(userInfo != null){

						// 设置用户信息
						ZenvoNoPaySDK.getInstance().setUserInfo(userInfo);
						UserDao.getInstance(getActivity()).saveUser(userInfo);

						// If canceled is set, the user is still saved, but no screens close and
						// the listener is not called. Otherwise finishAll runs before the float
						// ball is added and success is reported.
						if (!canceled && sdkListener != null) {
							finishAll();
							// 添加悬浮窗
							ZenvoNoPaySDK.getInstance().addFloatBall();
							sdkListener.onLoginSuccess(userInfo.getOpenid(), userInfo.getToken());
						}
					}else {
						this.onFailure(code,body);
					}
				}else{
					showShortToast(body);
				}

			}

			@Override
			public void onStart() {
				if (loginButton != null) {
					loginButton.setClickable(false);
				}
				if (activityIsAvailable()) {
					loadingDialog.show();
				}
				Logger.debug(getTag(), "开始登录");
			}

			@Override
			public void onFailure(int code, String message) {
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (loginButton != null) {
					loginButton.setClickable(true);
				}
				Logger.debug(getTag(), "登录失败");
				// A canceled login reports no failure.
				if (!canceled && sdkListener != null) {
					sdkListener.onLoginFailure(message);
				}
			}
		});
	}

	/**
	 * This method handles the raw body itself: it expects JSON with code and msg. Code 0 shows the
	 * sent tip and starts the countdown, and any other code shows msg. JSON without these keys
	 * only prints the stack trace; the button has already been re-enabled.
	 */
	private void requestSmsCode(String phone) {
		ApiRequests.smsLogin(RequestBuilder.create(RequestClient.requestInterceptor)
			.put("mobile",phone)
			.build(),null, new HttpCallback<String>() {

			@Override
			public void onStart() {
				// Locked during the request so a second tap cannot send another code.
				codeButton.setClickable(false);
			}

			@Override
			public void onFailure(int code, String message) {
				showShortToast(getString("code_get_fail"));
				codeButton.setClickable(true);
			}

			@Override
			public void onSuccess(String body) {
				codeButton.setClickable(true);
				try {
					JSONObject object = new JSONObject(body);
					int responseCode = object.getInt("code");
					String msg = object.getString("msg");
					if(responseCode == 0){
						showShortToast(CommonUtils.getCodeSentTip());
						countDownTimer.start();
					}else{
						showShortToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 使用手机号码和验证码登录
	 * @param phone 手机号码
	 * @param code 验证码
	 */
	private void loginWithSms(String phone,String code) {
		// Works the same way as loginWithPassword but sends mobile and code to mobileLogin;
		// button, dialog, cancel and success handling are identical.
		ApiRequests.mobileLogin(RequestBuilder.create(RequestClient.requestInterceptor)
				.put("mobile",phone)
				.put("code",code)
				.build(),null,new ResponseCallback(this) {

			@Override
			public void onStart() {

				if (loginButton != null) {
					loginButton.setClickable(false);
				}
				if (activityIsAvailable()) {
					loadingDialog.show();
				}
				Logger.debug(getTag(), "开始登录");
			}

			@Override
			public void onFailure(int code, String message) {

                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
                Logger.debug(getTag(), "登录失败");
                if (!canceled && sdkListener != null) {
                    sdkListener.onLoginFailure(message);
                }
			}

			@Override
			public void onResult(int code, String body) {

                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (loginButton != null) {
                    loginButton.setClickable(true);
                }
				if (code == 0) {
                    Logger.info(getTag(), "登录成功");

                    UserInfo userInfo = UserInfo.parseUser(body);
                    if(userInfo != null){

                        // 设置用户信息
                        ZenvoNoPaySDK.getInstance().setUserInfo(userInfo);
						UserDao.getInstance(getActivity()).saveUser(userInfo);
                        if (!canceled && sdkListener != null) {
                            finishAll();
                            // 添加悬浮窗
                            ZenvoNoPaySDK.getInstance().addFloatBall();
                            sdkListener.onLoginSuccess(userInfo.getOpenid(), userInfo.getToken());
                        }
                    }else {
                        // A null parse result is reported as a failure.
                        this.onFailure(code,body);
                    }
                }else{
                    showShortToast(body);
                }
			}
		});
	}

 	//*************************登录模块********************************

	/**
	 * 密码登录
	 */
	private void submitPasswordLogin() {

		// Trimmed values are kept in the fields before validation.
		username = nameInput.getText().toString().trim();
		password = pwdInput.getText().toString().trim();
		if (checkInput(username, password)) {

            loginWithPassword(username,password);

		}
	}

	/**
	 * 短信验证码登录
	 */
	private void submitSmsLogin() {
		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();

		// The phone is checked before the code, so only one toast is shown per tap.
		if (!CommonUtils.isPhoneNumber(phone)) {
			showShortToast(getString("need_input_phone"));
			return;
		}
		if(!CommonUtils.isVerifyCode(code)){
			showShortToast(getString("need_input_correct_code"));
			return;
		}
		loginWithSms(phone,code);
	}

	/**
	 * Swaps which input block is visible, retitles the screen and updates mode. Leaving SMS mode
	 * calls the countdown's onFinish.
	 */
	private void switchMode(int newMode) {

		String smsTitle = getString("af_sms_code_login");
		String userTitle = getString("af_user_login");

		switch (newMode) {
			case PASSWORD_MODE:
				smsLayout.setVisibility(View.GONE);
				normalLoginLayout.setVisibility(View.VISIBLE);
				titleView.setTitleText(userTitle);
				mode = PASSWORD_MODE;
				countDownTimer.onFinish();
				break;
			case SMS_MODE:
				smsLayout.setVisibility(View.VISIBLE);
				normalLoginLayout.setVisibility(View.GONE);
				titleView.setTitleText(smsTitle);
				mode = SMS_MODE;
				break;
		}

		// The icon is chosen from the mode just set: ico_iphone in password mode, icon_af in SMS
		// mode.
		Drawable iconDrawable = getResources().getDrawable(ResourceUtils.getDrawableId(this,mode == PASSWORD_MODE ? "ico_iphone" : "icon_af"));
		phoneIcon.setImageDrawable(iconDrawable);

	}

	/**
	 * Saved accounts, read once in initView and used for prefill and the web login flag.
	 */
	List<UserInfo> accounts;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null-checked in case the activity is destroyed before initView has created the timer.
		if(countDownTimer!=null) {
			countDownTimer.onFinish();
		}
	}

	@Override
	public void onBackListener(View view) {
		// Routes the title bar's back arrow through onBackPressed, so both share the same cancel
		// handling.
		onBackPressed();
	}
}
