/*
 * Lets a logged-in user change their password on one of two screens, chosen once in onCreateView
 * by whether the cached user record has a mobile number. With a number, the phone screen shows
 * that number masked and read-only, requests an SMS code, and submits the code with a new
 * password. Without a number, the old-password screen checks the old, new and confirm fields
 * locally before submitting. onMyClick routes clicks by comparing the clicked view with fields set
 * by whichever builder ran, so the other screen's fields stay null. On a success result either
 * path finishes the activity, clears the token in memory and in UserDao, and asks the SDK to
 * change account.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.util.ActivityNavigator;
import com.zenvono.pay.util.CodeCountdown;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;

public class RevisePasswordActivity extends BaseActivity {
	/**
	 * Created only by buildPhoneView and started after a code is sent; onDestroy checks it for
	 * null because the old-password screen never creates it.
	 */
	private CodeCountdown countDownTimer;
	private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
	/**
	 * Copied from the cached user's mobile in onCreateView, or empty when there is none; the code
	 * request check and validateInput read this field, never the masked text in phoneEdit.
	 */
	private String phone = ""; // 手机号码
	private TextView accountNameView;
	/**
	 * Built by whichever screen builder ran; each request shows it in onStart and dismisses it in
	 * onFailure or onResult, only while the activity is available and the dialog is showing.
	 */
	private LoadingDialog loadingDialog;
	private TextView bindPhoneView;
	private Button updateButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContainerBackgroundWhite();
	}

	/**
	 * 使用手机号码重置密码
	 */
	LinearLayout resettingPwdLayout, getCodeLayout;
	Button confirmButton, getCodeButton;
	TextView notReceiveCode;
	ClearEditText phoneEdit;
	EditText codeEdit, passwordEdit;
	@Override
	protected void onMyClick(View v) {

		// An empty new password gets its own toast before validateInput runs; a 5-character
		// password passes this check but is then rejected by the length rule.
		if (v == confirmButton) { // 确定重置密码
			String code = codeEdit.getText().toString().trim();
			String newPwd = passwordEdit.getText().toString().trim();
			if (TextUtils.isEmpty(newPwd)) {
				showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_empty_tip"));
			} else {
				if (validateInput(phone, code, newPwd)) {
					this.resetPasswordByCode(phone, code, newPwd);
				}
			}

		} else if (v == getCodeButton) { // 获取验证码
			// Uses the stored account number, so an account without a valid mobile cannot request
			// a code here.
			if (!CommonUtils.isPhoneNumber(phone)) {
				showShortToast(getString("need_input_phone"));
			} else {
				requestVerifyCode(phone);
			}

		}else if(updateButton==v){ //直接输入密码进行修改
			// Checks run in a fixed order and stop at the first failure: old empty, new or confirm
			// empty, new length outside 6 to 20, new equal to old, confirm mismatch; e.g. old
			// "abc123" with new and confirm "abc123" gets the same-as-old toast.
			String oldPwd = oldPasswordEdit.getText().toString().trim();
			String newPwd = newPasswordEdit.getText().toString().trim();
			String checkPassword = confirmPasswordEdit.getText().toString().trim();
			if(TextUtils.isEmpty(oldPwd)){
				showShortToast(ZenvoNoPaySDK.getString("af_old_passwd_empty_tip"));
			}else{
				if (TextUtils.isEmpty(checkPassword)
						|| TextUtils.isEmpty(newPwd)) {
					showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_empty_tip"));
				} else if (newPwd.length() < 6 || newPwd.length() > 20) {
					showShortToast(this.getString("syvotor_pwd_len"));

				} else if (newPwd.equals(oldPwd)) {
					showShortToast(ZenvoNoPaySDK.getString("af_new_old_passwd_diff_tip"));
				} else if (!newPwd.equals(checkPassword)) {
					showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_diff_tip"));
				} else {
					changePassword(oldPwd, newPwd);
				}
			}

		}else if(bindPhoneView==v){ //绑定手机
			// Opens the bind screen with request code 1, then finishes this activity straight
			// away.
			Intent intent = new Intent();
			intent.setClass(this, BoundPhoneActivity.class);
			intent.putExtra("title", ZenvoNoPaySDK.getString("bind_phone"));
			startActivityForResult(intent, 1);
			this.finish();
		}else if (v == notReceiveCode) { // 收不到验证码
			ActivityNavigator.openCustomerService(this);
		}
	}

	/**
	 * Shows the toast for the first failing check and returns false: phone format, then code
	 * format, then password length from 6 to 20 inclusive; returns true only when all three pass.
	 */
	private boolean validateInput(String phone, String code, String newPassword) {
		if (!CommonUtils.isPhoneNumber(phone)) {
			showShortToast(this.getString("need_input_phone"));
			return false;
		} else if (!CommonUtils.isVerifyCode(code)) {
			showShortToast(this.getString("need_input_correct_code"));
			return false;
		}
		else if (newPassword.length() < 6 || newPassword.length() > 20) {
			showShortToast(this.getString("syvotor_pwd_len"));
			return false;
		}
		return true;

	}

	/**
	 * Read when the activity object is constructed, before onCreate; onCreateView calls getMobile
	 * on it directly, so a user must be cached by then.
	 */
	UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null)
			countDownTimer.onFinish();
	}

	Handler handler = new Handler();

	@Override
	public String getSyvotorTitle() {
		return ZenvoNoPaySDK.getString("af_miss_pass");
	}

	@Override
	public View onCreateView() {
		// The stored phone and the choice of screen come from the same mobile value: an empty or
		// missing mobile gives an empty phone and the old-password screen.
		phone = TextUtils.isEmpty(userInfo.getMobile())?"":userInfo.getMobile();
		return TextUtils.isEmpty(userInfo.getMobile()) ? buildOldPwdView()
				: buildPhoneView();

	}

	private View buildPhoneView() {
		View view = this.inflateViewByXML("activity_revise_pwd_use_phone");
		resettingPwdLayout = (LinearLayout) findViewByName(view,
				"ll_resetting_pwd");
		this.getCodeLayout = (LinearLayout) findViewByName(view, "ll_get_code");
		this.confirmButton = (Button) findViewByName(view, "syvotor_btn_confirm");
		this.getCodeButton = (Button) findViewByName(view, "syvotor_btn_getcode");
		this.notReceiveCode = (TextView) findViewByName(view,
				"tv_not_receive_code");
		notReceiveCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		notReceiveCode.getPaint().setAntiAlias(true);// 抗锯齿
		phoneEdit = (ClearEditText) findViewByName(view, "et_phone");
		// The field is filled with the masked number, then disabled and made unfocusable, so the
		// user cannot edit the number that the code checks rely on.
		if (!TextUtils.isEmpty(userInfo.getMobile())) {
			phoneEdit.setText(CommonUtils.maskPhone(userInfo.getMobile()));
		}
		phoneEdit.setClearIconVisible(false);
		phoneEdit.setEnabled(false);
		phoneEdit.setFocusable(false);
		codeEdit = (EditText) findViewByName(view, "et_code");
		passwordEdit = (EditText) findViewByName(view, "et_pwd");
		accountNameView = (TextView) findViewByName(view, "tv_account_name");
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(true);
		this.confirmButton.setOnClickListener(this);
		this.getCodeButton.setOnClickListener(this);
		this.notReceiveCode.setOnClickListener(this);
		// Binds the countdown to the get-code button, so the countdown drives that button.
		this.countDownTimer = new CodeCountdown(this,this.getCodeButton);
		resetState(0);
		return view;
	}

	private View buildOldPwdView() {
		View view = this.inflateViewByXML("activity_revise_pwd_use_oldpwd");
		this.updateButton = (Button) findViewByName(view,"syvotor_uppass_updatebtn");
		oldPasswordEdit = (EditText) findViewByName(view, "et_pwd1");
		newPasswordEdit = (EditText) findViewByName(view, "et_pwd2");
		confirmPasswordEdit = (EditText) findViewByName(view, "et_pwd3");
		bindPhoneView = (TextView)findViewByName(view, "tv_bind");
		bindPhoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		bindPhoneView.getPaint().setAntiAlias(true);// 抗锯齿
		bindPhoneView.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
		loadingDialog.setCanceledOnTouchOutside(true);
		return view;
	}
	
	private void resetState(int code) {
	}

	/**
	 * 请求验证码
	 * 
	 * @param phone
	 */
	private void requestVerifyCode(String phone) {
		// The button stays unclickable from onStart until a failure or result arrives, which
		// blocks duplicate code requests; result 0 shows the sent tip and starts the countdown,
		// any other code toasts the server message, and exceptions in this handler are caught and
		// printed.
		ApiRequests.smsResetPhonePassword(RequestBuilder.create(RequestClient.requestInterceptor).build(), null, new ResponseCallback(this) {
			
			@Override
			public void onStart() {
				getCodeButton.setClickable(false);
			}

			@Override
			public void onFailure(int statusCode, String content) {
				getCodeButton.setClickable(true);
			}

			@Override
			public void onResult(int resultCode, String msg) {
				getCodeButton.setClickable(true);
				try {

					switch (resultCode) {
					// Result 0 means the code was sent; the server checks it when the password is reset.
					case 0:
						Logger.info(tag, "\u83b7\u53d6\u77ed\u4fe1\u9a8c\u8bc1\u52a0\u5bc6\u4e3a\uff1a");
						showShortToast(CommonUtils.getCodeSentTip());
						countDownTimer.start();

						break;
					default:
						showShortToast(msg);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the code and new password; here a resultCode of 1 counts as success.
	 */
	private void resetPasswordByCode(String phone, String code,
			String newPassword) {
		ApiRequests.phoneResetPassword(RequestBuilder.create(RequestClient.requestInterceptor)
				.put("code", code)
				.put("password", newPassword)
				.build(), null, new ResponseCallback(this) {
			
			@Override
			public void onStart() {
				confirmButton.setClickable(false);
				if (activityIsAvailable())
					loadingDialog.show();
			}

			@Override
			public void onFailure(int statusCode, String content) {
				confirmButton.setClickable(true);
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onResult(int resultCode, String msg) {
				confirmButton.setClickable(true);
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Success finishes the screen, empties the token on the in-memory user and in the
				// stored record keyed by uid, then hands off to changeAccount so the user must log
				// in again.
				if (resultCode == 1) {// 重置密码成功
					showShortToast(ZenvoNoPaySDK.getString("af_modify_passwd_relogin"));
					finish();
					userInfo.setToken("");
					UserDao.getInstance(getActivity())
							.updateToken(userInfo.getUid(), "");
					ZenvoNoPaySDK.getInstance().changeAccount(getActivity());
				} else {
					showToast(msg);
					resetState(0);
				}

			}
		});
	}

	/**
	 * Sends old_password and new_password; here a resultCode of 0 counts as success, and it then
	 * runs the same token-clearing and account-change steps as the code path.
	 */
	private void changePassword(String oldPassword, String newPassword) {
		ApiRequests.resetPasswordByOld(RequestBuilder.create(RequestClient.requestInterceptor).put("old_password", oldPassword).put("new_password", newPassword).build(), null,  new ResponseCallback(
				this) {

			@Override
			public void onStart() {
				// The dialog is shown only while the activity is available; the button is disabled
				// either way and becomes clickable again on failure or result.
				if (activityIsAvailable())
					loadingDialog.show();
				updateButton.setClickable(false);
			}

			@Override
			public void onFailure(int statusCode, String content) {
				updateButton.setClickable(true);
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

			}

			@Override
			public void onResult(int resultCode, String msg) {
				updateButton.setClickable(true);
				if (activityIsAvailable() && loadingDialog.isShowing()) {
					loadingDialog.dismiss();

				}
				if (resultCode == 0) {// 修改密码成功
					showShortToast(ZenvoNoPaySDK.getString("af_modify_passwd_relogin"));
					finish();
					userInfo.setToken("");
					UserDao.getInstance(getActivity())
							.updateToken(userInfo.getUid(), "");
					ZenvoNoPaySDK.getInstance().changeAccount(getActivity());
				} else {
					showToast(msg);
				}
			}
		});
	}
}
