/*
 * Drives a sign-up screen with two modes kept in the mode field: 20 registers with a username and
 * password, and 10 signs in with a phone number and an SMS code. On creation it inflates the
 * layout, binds views and listeners, then asks the server for a random username and fills in a
 * generated password. A register tap first checks the agreement flag, then submitByMode validates
 * the active form and sends the matching request. The request callbacks show and hide the loading
 * dialog and lock and unlock the register button. A successful reply's data string goes through
 * finishLogin, which stores the user and reports the result to the SDK listener.
 */
package com.zenvono.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.core.net.HttpCallback;
import com.zenvono.core.util.DeviceInfo;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.ServiceConfig;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.util.ActivityNavigator;
import com.zenvono.pay.util.CodeCountdown;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.EditTextHelper;
import com.zenvono.pay.util.LoadingOverlay;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TitleView.OnBackListener {
    Button registerButton;    //注册按钮
    EditText usernameInput;    //用户名输入框
    EditText passwordInput;    //密码输入框
    EditText phoneInput;    //手机号输入框
    EditText codeInput;    //手机验证码输入框
    Button getCodeButton;    //获取手机验证码按钮
    TitleView titleView;    //标题栏
    ImageView qqLoginIcon;    //QQ登录按钮
    ImageView phoneLoginIcon;    //手机号登录按钮
    View usernameLayout;    //使用账号注册布局
    View codeLayout;    //使用手机验证码注册布局
    private LoadingDialog loadingDialog;    //加载框
    private LoadingOverlay loadingOverlay;    //动画加载框
    /**
     * Nothing in this class reads this path; the register request is built through
     * ApiRequests.register.
     */
    static private String registerPath = "user/register";    //注册链接
    public static int countdownSeconds = 5;
    /**
     * Starts true, and onCheckedChanged keeps it in step with the checkbox; handleRegisterClick
     * only submits while it is true.
     */
    private boolean agreed = true;    //是否同意条款
    private CheckBox agreementCheckbox;    //勾选按钮
    private TextView agreementTextview;    //条款名
    /**
     * Starts at 20, so the username form is the one submitted at first, and the first tap on the
     * phone icon switches to 10; only 10 and 20 are handled anywhere.
     */
    private int mode = 20;    //登录模式
    private CodeCountdown countdownTimer;    //验证码倒计时设置
    private TextView loginLinkText;
    /**
     * Read once when the activity object is constructed, so a listener set on the SDK later is not
     * seen by this screen; every use checks it for null.
     */
    ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();


    @Override
    public String getSyvotorTitle() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(getTag(), "可见");
        // Restores the visibility that the already-have-an-account click turns off before opening
        // LoginActivity.
        setVisible(true);
    }

    @Override
    public View onCreateView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /**
     * 布局初始化
     */
    private void initLayout() {
        setSyvotorTitleVisibility(false);
        View rootView = inflateViewByXML("activity_regist");
        setContentView(rootView);
        initLoadingDialog();
        bindViews(rootView);
        // The random account request is sent on every creation, so a recreated activity overwrites
        // whatever the user typed with a new username and password.
        fetchRandomUsername();
    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        // Back may cancel the dialog but touching outside may not; cancelling only re-enables the
        // register button that onStart disabled, and the listener does nothing to the request.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                registerButton.setClickable(true);
            }
        });
    }

    /**
     * 根据ID绑定控件
     */
    private void bindViews(View rootView) {
        registerButton = (Button) findViewByName(rootView, "btn_register");
        agreementCheckbox = (CheckBox) findViewByName(rootView, "af_cb_user_agree");
        agreementTextview = (TextView) findViewByName(rootView, "af_tv_user_agreement");
        //账号注册
        usernameLayout = findViewByName(rootView, "include_get_username");
        usernameInput = (EditText) findViewByName(rootView, "et_name");
        passwordInput = (EditText) findViewByName(rootView, "et_pwd");
        EditTextHelper.clearInput(passwordInput);
        //手机验证码注册
        codeLayout = findViewByName(rootView, "include_get_code");
        phoneInput = (EditText) findViewByName(rootView, "et_phone");
        codeInput = (EditText) findViewByName(rootView, "et_code");
        getCodeButton = (Button) findViewByName(rootView, "syvotor_btn_getcode");
        // The countdown is given the get-code button, and switchMode and onDestroy call its
        // onFinish.
        countdownTimer = new CodeCountdown(this, getCodeButton);
        //其他
        titleView = (TitleView) findViewByName(rootView, "title_view");
        titleView.setTitleText(getString("af_username_register"));
        titleView.setOnBackListener(this);
        loginLinkText = (TextView) findViewByName(rootView, "tv_has_account");
        //绑定监听器
        agreementCheckbox.setOnCheckedChangeListener(this);
        agreementTextview.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        titleView.setOnBackListener(this);
        qqLoginIcon = (ImageView) findViewByName(rootView, "iv_qq");
        phoneLoginIcon = (ImageView) findViewByName(rootView, "iv_phone");
        qqLoginIcon.setOnClickListener(this);
        phoneLoginIcon.setOnClickListener(this);
        loginLinkText.setOnClickListener(this);
        // A quick-register launch hides the title's back icon, and onBackPressed then ignores the
        // system back key as well.
        if (getIntent().getBooleanExtra("IS_QUICK_REGISTER", false)) {
            titleView.setIvBackGone(true);
        }
    }

    private void showLoadingOverlay() {
        loadingOverlay = new LoadingOverlay(this);
        // The overlay is attached to the view named ll_main in the window, and its Runnable is
        // empty; registerAccount uses the overlay's finish listener instead to continue the login.
        loadingOverlay.show(getWindow().findViewById(ResourceUtils.getViewId(this, "ll_main")), new Runnable() {
            @Override
            public void run() {
            }
        }, true, true);
    }

    @Override
    public void onMyClick(View v) {
        if (registerButton == v) {
            // 点击注册
            handleRegisterClick();
        } else if (agreementTextview == v) {
            // 点击“用户条款”
            if (activityIsAvailable()) {
                ActivityNavigator.openProtocol(this);
            }
        } else if (phoneLoginIcon == v) {
            // 点击手机登录按钮
            switch (mode) {
                case 10:
                    switchMode(20);
                    break;
                case 20:
                    switchMode(10);
                    break;
            }
        } else if (getCodeButton == v) {
            // 点击获取验证码按钮
            String phone = phoneInput.getText().toString().trim();
            // The number is checked before any request, so an invalid phone only shows a toast and
            // the button stays enabled.
            if (!CommonUtils.isPhoneNumber(phone)) {
                showShortToast(getString("need_input_phone"));
            } else {
                requestSmsCode(phone);
            }
        } else if (v == qqLoginIcon) {
            // 点击QQ登录按钮
            Logger.info("RegisterActivity", "qq登录的网址：" + ServiceConfig.getQqLoginUrl());
            openWebPage(ServiceConfig.getQqLoginUrl());
        } else if (v == loginLinkText) {
            // The screen is hidden rather than finished, and LoginActivity gets isVisible true;
            // onResume makes this screen visible again on return.
            setVisible(false);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isVisible", true);
            startActivity(intent);
        }
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(this, FullScreenWebActivity.class);
        // The username=0 parameter is joined with an ampersand to the URL from ServiceConfig, and
        // finish_one is passed to the web activity.
        intent.putExtra("url", url+"&username=0");
        intent.putExtra("title", getString("third_login"));
        intent.putExtra("finish_one", true);
        startActivity(intent);
    }

    private void handleRegisterClick() {
        // When the terms are not accepted, confirming the dialog only ticks the checkbox, which
        // sets agreed through onCheckedChanged; it does not submit, so the user must tap register
        // again.
        if (!agreed) {
            if (activityIsAvailable()) {
                final ConfirmDialog dialog = new ConfirmDialog(RegisterActivity.this, null, null, ZenvoNoPaySDK.getString("af_consent"));
                dialog.setMessage(ZenvoNoPaySDK.getString("af_disagree_protocol"));
                dialog.show();
                dialog.setListener(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        agreementCheckbox.setChecked(true);
                        if (activityIsAvailable()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (activityIsAvailable()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        } else {
            submitByMode();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 点击勾选框
        agreed = isChecked;
    }

    /**
     * 账号注册
     */
    private void submitUsernameRegister() {
        String username = usernameInput.getText().toString().trim();
        // Both values are trimmed, so leading and trailing spaces neither count toward the length
        // limits nor reach the server.
        String password = passwordInput.getText().toString().trim();
        // Checks run in order and stop at the first failure. For example, a 7-character username
        // that is not all digits, with the 5-character password abc12, reaches the password check
        // and fails its 6 to 20 range.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showShortToast(getString("need_username_and_password"));
        } else if(CommonUtils.isAllDigits(username)) {
            showShortToast(getString("username_not_all_num"));
        } else if (username.length() < 6 || username.length() > 15) {
            showShortToast(getString("username_len"));
        } else if (password.length() < 6 || password.length() > 20) {
            showShortToast(getString("syvotor_pwd_len"));
        } else {
            registerAccount(username, password);
        }
    }

    /**
     * 请求手机验证码
     *
     * @param phone 手机号码
     */
    private void requestSmsCode(String phone) {
        // Only the mobile field is sent, through the shared request interceptor. The button is
        // locked in onStart and unlocked on both failure and success, so a second request cannot
        // start while one is in flight.
        ApiRequests.smsLogin(RequestBuilder.create(RequestClient.requestInterceptor)
                .put("mobile", phone)
                .build(),null,new HttpCallback<String>() {
            @Override
            public void onStart() {
                getCodeButton.setClickable(false);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                showShortToast(getString("code_get_fail"));
                getCodeButton.setClickable(true);
            }

            @Override
            public void onSuccess(String result) {
                getCodeButton.setClickable(true);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    String message = object.getString("msg");
                    // The countdown starts only when the server returns code 0; any other code
                    // shows the server's msg, and the button is already clickable again.
                    if (code == 0) {
                        showShortToast(CommonUtils.getCodeSentTip());
                        countdownTimer.start();
                    } else {
                        showShortToast(message);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed only prints the stack trace, so the user sees
                    // no toast.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 手机验证码注册
     */
    private void submitSmsRegister() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // The code is checked with CommonUtils.isVerifyCode only after the phone passes, so one
        // tap shows at most one toast.
        if (!CommonUtils.isPhoneNumber(phone)) {
            showShortToast(getString("need_input_phone"));
        } else if (!CommonUtils.isVerifyCode(code)) {
            showShortToast(getString("need_input_correct_code"));
        } else {
            registerWithSms(phone, code);
        }
    }

    /**
     * 发起网络请求注册
     *
     * @param phone 手机号
     * @param code  验证码
     */
    private void registerWithSms(String phone, String code) {
        // Sends the phone and code to the mobile login endpoint; the same callback shape as
        // registerAccount locks the register button in onStart and unlocks it in both outcomes.
        ApiRequests.mobileLogin(RequestBuilder.create(RequestClient.requestInterceptor)
                .put("mobile", phone)
                .put("code", code)
                .build(),null,new HttpCallback<String>() {
            @Override
            public void onStart() {
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
                registerButton.setClickable(false);
                Logger.debug(getTag(), "开始进行快速注册");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                registerButton.setClickable(true);
                Logger.debug(getTag(), "登录失败");
                // Network failures are reported to the SDK listener only; unlike the SMS code
                // request, no toast is shown here.
                if (sdkListener != null) {
                    sdkListener.onLoginFailure(errorMessage);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                registerButton.setClickable(true);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    String message = object.getString("msg");
                    // msg and data are read before code is checked. A reply missing either key
                    // lands in the catch block whatever its code, and is reported as a failure.
                    String data = object.getString("data");
                    if (code == 0) {
                        try {
                            finishLogin(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finishLogin(data);
                        }
                    } else {
                        showShortToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.info(getTag(), e.getMessage().toString());
                    showShortToast(ZenvoNoPaySDK.getString("af_parse_exception"));
                    // Reuses the failure path so the dialog and button are reset and the listener
                    // gets a message starting with json.
                    onFailure(0, "json" + ZenvoNoPaySDK.getString("af_parse_exception"));
                }
            }
        });
    }

    /**
     * 解析用户信息，保存并通知登录结果
     * @param data 用户信息JSON
     */
    private void finishLogin(String data) {
        // A null result from parseUser is the failure case here; the else branch repeats the reset
        // done in the request callbacks because finishLogin can be reached after they have run.
        UserInfo userInfo = UserInfo.parseUser(data);
        if (userInfo != null) {
            ZenvoNoPaySDK.getInstance().setUserInfo(userInfo);
            // The user is set on the SDK singleton and saved through UserDao before any listener
            // call, so both happen even when no SDK listener is registered.
            UserDao.getInstance(getActivity()).saveUser(userInfo);
            if (sdkListener != null) {
                // Closing the activities, adding the float ball and reporting success all depend
                // on a listener being present; without one, the user is saved but this screen
                // stays open.
                finishAll();
                ZenvoNoPaySDK.getInstance().addFloatBall();
                sdkListener.onLoginSuccess(userInfo.getOpenid(),userInfo.getToken());
            }
        } else {
            if (activityIsAvailable() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            registerButton.setClickable(true);
            Logger.debug(getTag(), "登录失败");
            if (sdkListener != null) {
                sdkListener.onLoginFailure("user:json" + ZenvoNoPaySDK.getString("af_parse_exception"));
            }
        }
    }

    private void registerAccount(final String username, final String password) {
        ApiRequests.register(RequestBuilder.create(RequestClient.requestInterceptor)
                .put("username", username)
                .put("password", password)
                .put("_imei", DeviceInfo.imei)
                .build(),null,new HttpCallback<String>() {
            @Override
            public void onStart() {
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
                registerButton.setClickable(false);
                Logger.debug(getTag(), "开始进行快速注册");
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                registerButton.setClickable(true);
                Logger.debug(getTag(), "登录失败");
                if (sdkListener != null) {
                    sdkListener.onLoginFailure(errorMessage);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                registerButton.setClickable(true);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    String message = object.getString("msg");
                    // Declared final because the overlay's finish listener captures it.
                    final String data = object.getString("data");
                    if (code == 0) {
                        try {
                            // On code 0 the login is delayed until the overlay animation finishes.
                            // If creating or showing the overlay throws, finishLogin runs at once
                            // instead.
                            showLoadingOverlay();
                            loadingOverlay.setOnFinishListener(new LoadingOverlay.OnOverlayFinishListener() {
                                @Override
                                public void onFinish() {
                                    finishLogin(data);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            finishLogin(data);
                        }
                    } else {
                        showShortToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.info(getTag(), e.getMessage().toString());
                }
            }
        });
    }

    /**
     * 获取用户名和密码
     */
    private void fetchRandomUsername() {
        // Sent with no request parameters. On failure, or on a reply that cannot be parsed, the
        // user gets the random-account toast and the fields stay as they were.
        ApiRequests.usernameLogin(null,null,new HttpCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                showShortToast(getString("random_account_fail"));
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    String message = object.getString("msg");
                    // data must be a JSON object even when code is non-zero. Any parse failure is
                    // sent to onFailure, which shows the random-account failure toast.
                    JSONObject data = object.getJSONObject("data");
                    if (code == 0) {
                        String username = data.getString("username");
                        usernameInput.setText(username);
                        // The password is one character shorter than the server's username. For
                        // example, a 10-character username gives a 9-character password. An empty
                        // username gives an empty password, because randomPassword returns an
                        // empty string for lengths below 1.
                        passwordInput.setText(randomPassword(username.length() - 1));
                    } else {
                        showShortToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(0, "");
                }
            }
        });
    }

    /**
     * 切换登录模式
     *
     * @param mode 10为手机验证码注册，20为账号注册
     */
    private void switchMode(int mode) {
        String titleText;
        String smsLoginTip = getString("af_sms_login");
        String usernameLoginTip = getString("af_username_register");
        switch (mode) {
            case 10:
                codeLayout.setVisibility(View.VISIBLE);
                usernameLayout.setVisibility(View.GONE);
                titleText = smsLoginTip;
                titleView.setTitleText(titleText);
                // Leaving username mode clears the password field through EditTextHelper, so a
                // generated or typed password is not kept once the user switches to SMS.
                EditTextHelper.clearInput(passwordInput);
                this.mode = 10;
                break;
            case 20:
                codeLayout.setVisibility(View.GONE);
                usernameLayout.setVisibility(View.VISIBLE);
                titleText = usernameLoginTip;
                titleView.setTitleText(titleText);
                this.mode = 20;
                // Switching back to username mode ends the SMS countdown through its onFinish.
                countdownTimer.onFinish();
                break;
        }
        //切换手机登录按钮
        Drawable drawable;
        // The icon follows this.mode after the switch, so an unknown argument leaves both the
        // layouts and the mode unchanged but still resets the icon to match the current mode.
        if (this.mode == 10) {
            drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "icon_af"));
        } else {
            drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "ico_iphone"));
        }
        phoneLoginIcon.setImageDrawable(drawable);
    }

    /**
     * 根据当前模式提交注册
     */
    private void submitByMode() {
        switch (mode) {
            case 10:
                submitSmsRegister();//手机快速登录
                break;
            case 20:
                submitUsernameRegister();//账号注册
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and makes the same onFinish call on the countdown that
        // switchMode makes when leaving SMS mode.
        countdownTimer.onFinish();
    }

    private static String randomPassword(int length) {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        // Each character is drawn on its own from 36 symbols, lowercase letters and digits, so a
        // 9-character password has 36 to the power 9 possible values.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /**
     * Copies the characters into a list, shuffles them with a new SecureRandom and joins them
     * again, so the result has exactly the characters of the input in a random order; an empty
     * input gives an empty string.
     */
    public String shuffleString(String input) {
        char[] chars = input.toCharArray();
        List<Character> characterList = new ArrayList<Character>();
        for (int i = 0; i < chars.length; i++) {
            characterList.add(chars[i]);
        }
        Collections.shuffle(characterList, new SecureRandom());
        String str = "";
        for (int i = 0; i < characterList.size(); i++) {
            str += characterList.get(i);
        }
        return str;
    }

    @Override
    public void onBackPressed() {
        // The hidden back icon is used as the flag, so on a quick-register launch neither the
        // system back key nor the title's back action leaves this screen.
        if(!titleView.ivBackIsGone()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackListener(View v) {
        // The title bar's back action goes through onBackPressed, so it obeys the same
        // quick-register rule.
        onBackPressed();
    }
}
