/*
 * Binds a new phone number to the signed-in user or unbinds the current one, and picks the mode by
 * comparing the title intent extra with the bind_phone string. The get-code button sends an SMS
 * code request for that mode and starts a countdown when it succeeds. The confirm button checks
 * the number and the code, then sends the bind or unbind request. Each request disables its button
 * until a result or failure arrives. A successful bind or unbind updates the shared userInfo,
 * saves it through UserDao, sets a result code and finishes the screen.
 */
package com.zenvono.pay.activity;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.ActivityNavigator;
import com.zenvono.pay.util.CodeCountdown;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.view.ClearEditText;
import com.zenvono.pay.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定新手机/解绑旧手机
 */

public class BoundPhoneActivity extends BaseActivity {
    /**
     * Result codes passed to setResult on success: resultBound after binding and resultUnbound
     * after unbinding, so the launching screen can tell the two outcomes apart.
     */
    static int resultUnbound = 4;
    static int resultBound = 2;


    ClearEditText phoneEdit;
    EditText codeEdit;
    Button getCodeButton;
    Button confirmButton;
    TextView notReceiveCodeView;
    /**
     * Number chosen by the last sendCode or submitBinding call; the success handler in
     * bindNewPhone reads this field when it saves the user.
     */
    String phone = "";
    String placeholder = "";

    private LoadingDialog loadingDialog;


    /**
     * Both are read once, when the activity object is constructed. bindPhoneTitle is the string
     * the title extra must equal to select bind mode, and any other title selects unbind mode.
     */
    private UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
    String bindPhoneTitle = ZenvoNoPaySDK.getString("bind_phone");
    private CodeCountdown countDown;

    @Override
    public String getSyvotorTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(this,
                ResourceUtils.getLayoutId(this, "activity_bound_phone"), null);

        phoneEdit = (ClearEditText) view.findViewById(ResourceUtils.getViewId(this, "et_phone"));
        codeEdit = (EditText) view.findViewById(ResourceUtils.getViewId(this, "et_code"));
        getCodeButton = (Button) view.findViewById(ResourceUtils.getViewId(this, "syvotor_btn_getcode"));
        confirmButton = (Button) view.findViewById(ResourceUtils.getViewId(this, "syvotor_bound_phone_boundbtn"));
        notReceiveCodeView = (TextView) findViewByName(view, "tv_not_receive_code");
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing has to be
        // switched back on afterwards, in this order.
        notReceiveCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        notReceiveCodeView.getPaint().setAntiAlias(true);//抗锯齿

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);

        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        notReceiveCodeView.setOnClickListener(this);
        countDown = new CodeCountdown(this, getCodeButton);

        if (getSyvotorTitle().equals(bindPhoneTitle)) {//绑定手机
            confirmButton.setText(ZenvoNoPaySDK.getString("af_affirm_bound"));
        } else {//解绑手机
            // In unbind mode the box shows only the masked stored number and is locked. Requests
            // use the unmasked number from userInfo, never this box's text.
            String phone = userInfo.getMobile();
            phoneEdit.setText(CommonUtils.maskPhone(phone));
            phoneEdit.setClearIconVisible(false);
            phoneEdit.setEnabled(false);
            phoneEdit.setFocusable(false);
            confirmButton.setText(ZenvoNoPaySDK.getString("af_affirm_unbound"));
        }


        return view;
    }

    @Override
    protected void onMyClick(View v) {
        if (v == confirmButton) {
            submitBinding();
        } else if (v == getCodeButton) {
            sendCode();
        } else if (v == notReceiveCodeView) {
            ActivityNavigator.openCustomerService(this);
        }
    }

    /**
     * Picks the number by mode, checks it with isPhoneNumber, then asks for a bind or unbind code.
     * A user with no stored mobile in unbind mode gets "" here, fails the check and sees the
     * need_input_phone toast.
     */
    private void sendCode() {
        if (getSyvotorTitle().equals(bindPhoneTitle)) {
            phone = phoneEdit.getText().toString().trim();

        } else {
            phone = TextUtils.isEmpty(userInfo.getMobile()) ? ""
                    : userInfo.getMobile();
        }

        if (!CommonUtils.isPhoneNumber(phone)) {
            showShortToast(getString("need_input_phone"));
        } else {
            if (getSyvotorTitle().equals(bindPhoneTitle)) {
                requestBindSmsCode(phone);//绑定
            } else {
                requestUnbindSmsCode(phone);//解绑
            }

        }
    }

    /**
     * Uses the same number selection as sendCode, then checks the number before the code, so a bad
     * number is reported before a bad code; only when both pass does it bind or unbind.
     */
    private void submitBinding() {
        if (getSyvotorTitle().equals(bindPhoneTitle)) {
            phone = phoneEdit.getText().toString().trim();

        } else {
            phone = TextUtils.isEmpty(userInfo.getMobile()) ? ""
                    : userInfo.getMobile();
        }

        String code = codeEdit.getText().toString().trim();

        if (!CommonUtils.isPhoneNumber(phone)) {
            showShortToast(getString("need_input_phone"));
        } else if (!CommonUtils.isVerifyCode(code)) {
            showShortToast(getString("need_input_correct_code"));
        } else {
            if (getSyvotorTitle().equals(bindPhoneTitle)) {
                bindNewPhone(phone, code);//绑定
            } else {
                unbindPhone(phone, code);//解绑
            }
        }
    }

    /**
     * 绑定获取验证码
     *
     * @param phone
     */
    private void requestBindSmsCode(String phone) {
        // onStart disables the code button and both outcomes re-enable it, so a second tap cannot
        // send another request while one is in flight. The countdown starts only when the server
        // answers with code 0; any other code shows the server's content as a toast.
        ApiRequests.smsBindPhone(RequestBuilder.create(RequestClient.requestInterceptor).put("mobile",
                phone).build(), null, new ResponseCallback(this) {
            @Override
            public void onStart() {
                getCodeButton.setClickable(false);
            }

            @Override
            public void onFailure(int code, String content) {
                showShortToast(getString("code_get_fail"));
                getCodeButton.setClickable(true);
            }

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
        });
    }

    /**
     * 解绑获取验证码
     *
     * @param phone
     */
    private void requestUnbindSmsCode(String phone) {
        // Unlike the bind request, no mobile entry is put into this request; button and countdown
        // handling match requestBindSmsCode.
        ApiRequests.smsUnbindPhone(RequestBuilder.create(RequestClient.requestInterceptor).build(), null, new ResponseCallback(this) {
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
                showShortToast(getString("code_get_fail"));
                getCodeButton.setClickable(true);
            }

            @Override
            public void onStart() {
                getCodeButton.setClickable(false);
            }

        });
    }

    /**
     * 绑定
     */
    private void bindNewPhone(String phone, String code) {
        // Sends the number and the code. The loading dialog and the disabled confirm button cover
        // the request, and both the result and the failure path undo them.
        ApiRequests.bindPhone(RequestBuilder.create(RequestClient.requestInterceptor).put("mobile",
                phone).put("code", code).build(), null, new ResponseCallback(this) {
            @Override
            public void onStart() {
                loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
                // The dialog is shown only while activityIsAvailable reports true, since a dialog
                // cannot be attached to an activity whose window is gone.
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
                confirmButton.setClickable(false);
            }

            @Override
            public void onResult(int code, String content) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                confirmButton.setClickable(true);
                if (code == 0) {
                    showShortToast(ZenvoNoPaySDK.getString("af_bind_succ"));
                    // On code 0 the new number goes into the shared userInfo and is saved through
                    // UserDao before resultBound is set and the screen closes. A nonzero code
                    // changes nothing and shows the server's content.
                    userInfo.setMobile(BoundPhoneActivity.this.phone);
                    UserDao.getInstance(getActivity()).saveUser(userInfo);
                    setResult(resultBound);
                    finish();
                } else {
                    showShortToast(content);
                }
            }

            @Override
            public void onFailure(int code, String content) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                confirmButton.setClickable(true);
            }
        });

    }

    /**
     * 解绑
     */
    private void unbindPhone(String phone, String code) {

        ApiRequests.unbindPhone(RequestBuilder.create(RequestClient.requestInterceptor).put("code",
                code).build(), null, new ResponseCallback(this) {
            @Override
            public void onStart() {
                loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
                confirmButton.setClickable(false);
            }

            @Override
            public void onResult(int code, String content) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                confirmButton.setClickable(true);
                try {
                    if (code == 0) {
                        // Success content must be a JSON object holding username and text. If
                        // either is missing, getString throws JSONException, which is only
                        // printed, so nothing is saved and the screen stays open.
                        JSONObject json = new JSONObject(content);

                        String username = json.getString("username");//回调接口返回的用户名
                        String text = json.getString("text");//回调接口返回的提示信息
                        showShortToast(text);

                        //更新数据库
                        userInfo.setMobile("");//清除手机号
                        // Unbinding clears the stored mobile and takes the username the server
                        // returned, and the saved record carries both changes.
                        userInfo.setUsername(username);//更新username
                        UserDao.getInstance(getActivity()).saveUser(userInfo);
                        setResult(resultUnbound);
                        finish();
                    } else {
                        showShortToast(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String content) {
                if (activityIsAvailable() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                confirmButton.setClickable(true);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Gives the countdown its onFinish call after the base teardown, the same call switchStep
        // in the password screen uses to end a countdown.
        countDown.onFinish();
    }


}
