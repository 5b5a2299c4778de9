/*
 * Runs a two-step password reset. In step 0 the user enters a phone number and an SMS code; the
 * get-code button asks the server for a code and starts a countdown on that button, and Next
 * checks both inputs locally before moving to step 1. In step 1 the user enters the new password
 * twice, and Confirm sends number, code and password in one request, where the server checks the
 * code. switchStep decides which layout is visible, and the phone field carries the number from
 * step 0 into the final request.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.ActivityNavigator;
import com.zenvono.pay.util.CodeCountdown;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

/**
 * 找回密码界面
 */

public class ForgetPWDActivity extends BaseActivity implements TitleView.OnBackListener {
    TextView accountNameView;
    EditText phoneEdit;
    EditText codeEdit;
    EditText newPwdEdit;
    EditText againPwdEdit;
    Button getCodeButton;
    Button nextButton;
    Button confirmButton;
    LinearLayout accountNameLayout;
    LinearLayout getCodeLayout;
    LinearLayout resettingPwdLayout;
    TextView findPwdHintView;
    private LoadingDialog loadingDialog;
    private CodeCountdown countDown;
    private String phone = "";

    @Override
    public String getSyvotorTitle() {
        return "null";
    }

    /**
     * The layout is inflated and set in onCreate instead of being returned here.
     */
    @Override
    public View onCreateView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the base title and uses the layout's own TitleView instead, whose back action
        // calls onBackPressed.
        setSyvotorTitleVisibility(false);
        View view = inflateViewByXML("activity_forget_pwd");
        setContentView(view);
        initViews(view);
    }

    private void initViews(View view) {
        resettingPwdLayout = (LinearLayout) findViewByName(view, "ll_resetting_pwd");
        getCodeLayout = (LinearLayout) findViewByName(view, "ll_get_code");
        confirmButton = (Button) findViewByName(view, "syvotor_btn_confirm");
        getCodeButton = (Button) findViewByName(view, "syvotor_btn_getcode");
        nextButton = (Button) findViewByName(view, "syvotor_btn_next");
        phoneEdit = (EditText) findViewByName(view, "et_phone");
        codeEdit = (EditText) findViewByName(view, "et_code");
        newPwdEdit = (EditText) findViewByName(view, "et_pwd");
        againPwdEdit = (EditText) findViewByName(view, "et_again_pwd");

        TitleView titleView = (TitleView) findViewByName(view, "title_view");
        titleView.setTitleText(getStringId("syvotor_find_pwd"));
        titleView.setOnBackListener(this);

        accountNameLayout = (LinearLayout) findViewByName(view, "ll_account_name");
        accountNameView = (TextView) findViewByName(view, "tv_account_name");
        accountNameLayout.setVisibility(View.VISIBLE);
        findPwdHintView = (TextView) findViewByName(view, "af_tv_find_pass_hint");
        findPwdHintView.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);

        confirmButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        countDown = new CodeCountdown(this, getCodeButton);
        // Starts on step 0, the phone and code entry.
        switchStep(0);
    }

    @Override
    protected void onMyClick(View v) {
        if (v == confirmButton) {
            //重置密码
            String code = codeEdit.getText().toString().trim();
            String newPwd = newPwdEdit.getText().toString().trim();
            String againPwd = againPwdEdit.getText().toString().trim();

            // Both passwords are trimmed, then checked for emptiness, then for equality, and only
            // then does validateResetInput check the number, code and length. The number is the
            // phone field saved by the last get-code or Next tap, not the current text in the box.
            if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(againPwd)) {
                if (!newPwd.equals(againPwd)) {
                    showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_diff_tip"));
                } else {
                    if (validateResetInput(phone, code, newPwd))
                        resetPassword(phone, code, newPwd);
                }
            } else {
                showShortToast(ZenvoNoPaySDK.getString("af_new_passwd_empty_tip"));
            }

        } else if (v == getCodeButton) {
            // The untrimmed text is kept in phone, unlike the trimmed code and passwords, and an
            // empty box gets its own toast before the format check.
            phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                showShortToast(getString("syvotor_phone_num"));
            } else if (!CommonUtils.isPhoneNumber(phone)) {
                showShortToast(getString("need_input_phone"));//手机输入错误
            } else {//获取验证码
                requestSmsCode(phone);
            }

        } else if (nextButton == v) {
            // Next only validates locally: it copies the number into the account name view and
            // moves to step 1 through checkCode, which does not contact the server.
            phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString().trim();
            if (validatePhoneAndCode(phone, code)) {
                accountNameView.setText(phone);
                checkCode(code);
            }
        } else if (findPwdHintView == v) {
            ActivityNavigator.openCustomerService(this);
        }
    }

    private boolean validatePhoneAndCode(String phone, String code) {
        if (!CommonUtils.isPhoneNumber(phone)) {
            showShortToast(getString("need_input_phone"));
            return false;
        } else if (!CommonUtils.isVerifyCode(code)) {
            showShortToast(getString("need_input_correct_code"));
            return false;
        }
        return true;
    }

    private boolean validateResetInput(String phone, String code, String newPassword) {
        if (!CommonUtils.isPhoneNumber(phone)) {
            showShortToast(getString("need_input_phone"));
            return false;
        } else if (!CommonUtils.isVerifyCode(code)) {
            showShortToast(getString("need_input_correct_code"));
            return false;
        } else if (newPassword.length() < 6 || newPassword.length() > 20) {//密码长度须为6-20位
            showShortToast(getString("syvotor_pwd_len"));
            return false;
        }
        return true;
    }

    /**
     * 重置密码获取验证码
     */
    private void requestSmsCode(String phone) {
        // The code button is disabled during the request and re-enabled on either outcome, and the
        // countdown starts only on code 0. A network failure re-enables the button without showing
        // a toast.
        ApiRequests.smsResetPassword(RequestBuilder.create(RequestClient.requestInterceptor).put("mobile",
                phone).build(), null, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String content) {
                getCodeButton.setClickable(true);
                try {
                    if (code == 0) {
                        showShortToast(CommonUtils.getCodeSentTip());
                        countDown.start();
                    } else {
                        showShortToast(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String content) {
                getCodeButton.setClickable(true);
            }

            @Override
            public void onStart() {
                getCodeButton.setClickable(false);
            }
        });
    }

    /**
     * 重置密码设置
     *
     * @param phone
     * @param code
     * @param newPwd
     */
    private void resetPassword(String phone, String code, String newPwd) {

        // Sends the number, the new password and the code still held in the hidden code box.
        ApiRequests.resetPassword(RequestBuilder.create(RequestClient.requestInterceptor).put("mobile",
                phone).put("password", newPwd).put("code", code).build(), null, new ResponseCallback(this) {
            @Override
            public void onResult(int code, String content) {
                confirmButton.setClickable(true);
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Code 0 sets result 2 and closes the screen. Any other code shows the server's
                // message and returns to step 0, ending the countdown so the user can enter the
                // number and code again. A failure callback stays on step 1.
                if (code == 0) {
                    showShortToast(ZenvoNoPaySDK.getString("af_passwd_reset_succ"));
                    setResult(2);
                    finish();
                } else {
                    showToast(content);
                    switchStep(0);
                }
            }

            @Override
            public void onFailure(int code, String content) {
                confirmButton.setClickable(true);
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
                confirmButton.setClickable(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDown.onFinish();
    }

    /**
     * Step 0 shows the phone and code layout, and step 1 shows the password layout with both
     * password boxes emptied. Each step ends the countdown, and any other step value changes
     * nothing.
     */
    private void switchStep(int step) {
        switch (step) {
            case 0:
                getCodeLayout.setVisibility(View.VISIBLE);
                resettingPwdLayout.setVisibility(View.GONE);
                countDown.onFinish();
                break;
            case 1:
                getCodeLayout.setVisibility(View.GONE);
                resettingPwdLayout.setVisibility(View.VISIBLE);
                newPwdEdit.setText("");
                againPwdEdit.setText("");
                countDown.onFinish();
                break;
        }
    }

    // 验证码由服务器在重置密码时校验，校验失败会回到这一步
    private void checkCode(String code) {
        switchStep(1);
    }

    @Override
    public void onBackListener(View view) {
        onBackPressed();
    }
}
