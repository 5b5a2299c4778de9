/*
 * Offers a one-tap login for an account saved on the device, sending its stored token instead of a
 * password. The username and token come from the intent at first, and picking another saved
 * account from the drop-down AccountListView replaces username, token and password. The login
 * button sends the token; a missing token or a rejected login opens LoginActivity prefilled with
 * the name and saved password. Deleting the selected account moves the selection to the first
 * remaining one, and an emptied list replaces this screen with LoginActivity.
 */
package com.zenvono.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.view.AccountListView;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

import java.util.List;

/**
 * 使用本地保存的Token登录
 */
public class LoginUseTokenActivity extends BaseActivity implements AccountListView.OnDataEmptyListener, AccountListView.OnDeleteListener, AccountListView.OnItemClickListener {

	static String logTag = LoginUseTokenActivity.class.getSimpleName();
	Button loginButton;//登录按钮
	TextView changeAccountText;//切换账号
	TextView forgetPwdText;//忘记密码
	TextView usernameText;

	String username;//用户名
	String token;//token
	/**
	 * Set only when an account is picked or a deletion switches the selection; goToLogin passes it
	 * on to prefill LoginActivity.
	 */
	String password;


	ImageView selectArrow;
	PopupWindow accountPopup;
	List<UserInfo> accounts;
	// 登录框
	LinearLayout accountLayout;
	private LoadingDialog loadingDialog;
	private TitleView titleView;

	/**
	 * 判断用户是否取消登录
	 */
	private boolean canceled = false;

	/**
	 * SDK监听器
	 */
	ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();

	@Override
	public View onCreateView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(logTag,"onCreate");
		View view = inflateViewByXML("activity_login_use_token");
		setContentView(view);
		initLoadingDialog();
		accountLayout = (LinearLayout) findViewByName(view, "ll_login");
		usernameText = (TextView) findViewByName(view, "tv_username");
		forgetPwdText = (TextView) findViewByName(view, "tv_miss_pass");
		username = getIntent().getStringExtra("username");
		token = getIntent().getStringExtra("token");
		titleView = (TitleView) findViewByName(view,"title_view");
		// 隐藏返回按钮
		titleView.setIvBackGone(true);
		usernameText.setText(username);

		loginButton = (Button) findViewByName(view, "af_btn_login");
		selectArrow = (ImageView) findViewByName(view, "iv_select_user");
		changeAccountText = (TextView) findViewByName(view, "tv_change_account");
		accounts = UserDao.getInstance(this).getUsers();
		loginButton.setOnClickListener(this);
		changeAccountText.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
	}

	private void initLoadingDialog() {

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				loginButton.setClickable(true);
			}
		});
	}

	/**
	 * The popup is built once and reused, and later calls only refresh the current user and show
	 * it again. Its width is taken from accountLayout when it is first built, and its height is a
	 * fixed 110 dp.
	 */
	private void showAccountPopup() {

		if (accountPopup == null) {

			AccountListView accountListView = (AccountListView) inflateViewByXML("ppw_account");
			accountListView.setAccountData(accounts, usernameText.getCompoundPaddingLeft());
			accountListView.setOnItemClickListener(this);
			accountListView.setListener(this);
			accountListView.setOnDeleteListener(this);
			accountPopup = new PopupWindow(accountListView,
					accountLayout.getWidth(), DensityUtils.dp2px(this, 110.0F), true);
			accountPopup.setOutsideTouchable(true);
			accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		}
		// The list's current-user mark is refreshed only when UserDao has a current user.
		if (!TextUtils.isEmpty(UserDao.getInstance(this).getCurrentUser())) {
			((AccountListView) accountPopup.getContentView()).refreshUserData(UserDao.getInstance(this).getCurrentUser());
		}

		accountPopup.showAsDropDown(accountLayout, 0, DensityUtils.dp2px(this, 1.0F));
		selectArrow.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ic_arrows_up"));
		// Restores the down arrow when the popup closes; the listener is set again on every show.
		accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				selectArrow.setImageResource(ResourceUtils.getDrawableId(getActivity(), "ic_arrows_down"));
			}
		});
	}

	/**
	 * 跳转到登录界面，进行账号和密码登录
	 */
	private void goToLogin(String username) {
		// With isVisible true, LoginActivity shows a back arrow and finishes on back. This screen
		// is only hidden, not finished, so onResume shows it again.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isVisible", true);

		intent.putExtra("username", username);
		intent.putExtra("password", password);

		startActivity(intent);
		setVisible(false);
	}

	@Override
	public void onMyClick(View v) {
		if (v == accountLayout) {
			showAccountPopup();
		} else if(v == loginButton) {
			// Uses the current field values, which onItemClick and onDelete may have replaced.
			loginWithToken(username,token);
		} else if (v == changeAccountText) {

			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("isVisible", true);
			startActivity(intent);
			setVisible(false);
		} else if (v == forgetPwdText) {

			Intent intent = new Intent(this, ForgetPWDActivity.class);
			startActivity(intent);
			setVisible(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(getTag(),"可见");
		setVisible(true);
	}


	@Override
	public String getSyvotorTitle() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// Unlike LoginActivity, back always finishes this screen and marks it canceled.
		super.onBackPressed();

		canceled = true;
		if (sdkListener != null) {
			sdkListener.onLoginCancel();
		}
	}

	@Override
	public void onItemClick(UserInfo account) {
		Logger.debug(logTag,"触发了点击事件2");
		// Mobile is preferred over username, the same rule used by onDelete and by LoginActivity's
		// prefill.
		username = !TextUtils.isEmpty(account.getMobile()) ?
				account.getMobile() : account.getUsername();
		token = account.token;
		password = account.getPassword();
		usernameText.setText(username);
		accountPopup.dismiss();
	}


	/**
	 * 使用本地存储的 token 进行登录
	 * @param username 用户名
	 * @param token 本地保存的token
	 */
	private void loginWithToken(String username ,String token) {

		// Without a token no request is sent; the user is sent straight to password login.
		if(TextUtils.isEmpty(token)){
			showShortToast(ZenvoNoPaySDK.getString("session_time_out"));
			goToLogin(username);
			return;
		}
		ApiRequests.tokenLogin(RequestBuilder.create(RequestClient.requestInterceptor)
				.put("_token",token)
				.build(),null,new ResponseCallback(this) {
					@Override
					public void onStart() {
						loginButton.setClickable(false);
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
						loginButton.setClickable(true);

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
						loginButton.setClickable(true);
						Logger.debug(getTag(), "登录成功");


						// Any code other than 0 means the token was rejected: its message is shown
						// and the user falls back to password login for this name.
						if (code == 0) {
							// 解析json串生成UserInfo实体类
							UserInfo userInfo = UserInfo.parseUser(body);

							if (userInfo != null) {

								// 设置用户信息
								ZenvoNoPaySDK.getInstance().setUserInfo(userInfo);
								UserDao.getInstance(getActivity()).saveUser(userInfo);

								if (!canceled && sdkListener != null) {
									finishAll();
									// 添加悬浮窗
									ZenvoNoPaySDK.getInstance().addFloatBall();
									sdkListener.onLoginSuccess(userInfo.getOpenid(), userInfo.getToken());
								}
							} else {
								// A parse failure goes to onFailure with a parse-error message.
								this.onFailure(code,"json" + ZenvoNoPaySDK.getString("af_parse_exception"));
							}
						} else {
							showShortToast(body);
							goToLogin(username);
						}
					}
				});
	}

	/**
	 * account popup数据为空时回调
	 */
	@Override
	public void onDataEmpty() {
		// When the list runs out, the arrow is hidden and LoginActivity replaces this screen with
		// isGoOneKey set. Because of finish(), back from there does not return here.
		selectArrow.setVisibility(View.GONE);
		if (accountPopup != null) {
			accountPopup.dismiss();
		}

		Intent intent = new Intent(this,LoginActivity.class);
		// 设置登录过来
		intent.putExtra("isGoOneKey",true);
		startActivity(intent);
		finish();
	}

	/**
	 * 当删除用户信息时
	 *
	 * @param accounts 剩余的账号列表
	 * @param deleteUser 被删除的账号
	 */
	@Override
	public void onDelete(List<UserInfo> accounts, UserInfo deleteUser) {


		// Builds the name with the same mobile-first rule as the username field, so the comparison
		// below matches the selected account.
		String deletedName = "";
		if (!TextUtils.isEmpty(deleteUser.getMobile())) {
			deletedName = deleteUser.getMobile();
		} else {
			deletedName = deleteUser.getUsername();

		}
		//删除的是当前登录用户
		if (deletedName.equals(this.username)) {

			// Switches to the first remaining account. If none remain, the fields keep the deleted
			// account's values.
			if (!accounts.isEmpty()) { //若数据中还有账号数据

				//切换成下一个账号用户
				UserInfo userInfo = accounts.get(0);
				this.username = !TextUtils.isEmpty(userInfo.getMobile()) ? userInfo.getMobile() : userInfo.getUsername();
				this.token = userInfo.token;
				this.password = userInfo.getPassword();
				usernameText.setText(this.username);
			}
		}
	}
}
