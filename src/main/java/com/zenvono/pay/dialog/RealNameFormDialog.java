/*
 * Collects a real name and an ID number, checks them on the device and sends them to the backend's
 * attest request; the outcome reaches the game through the SDK listener when the dialog closes.
 * onClick validates the name, then the ID number, then the holder's age, and either submits at
 * once or first asks through a NonageDialog. submitRealName sets resultJson from the server status
 * before it dismisses or re-shows the dialog, and dismiss forwards whatever resultJson holds at
 * that moment, so the order of these two steps decides what the game receives. On success the
 * shared UserInfo captured at construction is updated in place.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.listener.ActionCallback;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.TitleView;

/**
 * Dialog that collects a real name and an ID number. Every dismiss reports resultJson to the SDK
 * listener, so the result sent is whatever the last submission set, or cancel if none.
 */
public class RealNameFormDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = RealNameFormDialog.class.getSimpleName();
    /**
     * 真实姓名
     */
    EditText realNameEdit;
    /**
     * 真实身份证号
     */
    EditText idNumberEdit;

    /**
     * Created in onCreate with the submitting message and with touch-outside cancel turned on.
     */
    private LoadingDialog loadingDialog;

    private TitleView titleView;

    private Button cancelButton;

    Button affirmButton;

    /**
     * Used to inflate the layout and show toasts; isActivityAlive also casts it to Activity.
     */
    private Context context;

    /**
     * When false, onCreate hides the cancel button and the back key is ignored.
     */
    private boolean cancelable;

    /**
     * userInfo, sdkListener and guideListener are read once when the dialog is constructed. Later
     * changes in ZenvoNoPaySDK are not picked up.
     */
    UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

    /**
     * 身份证未成年时是否先弹出确认框
     */
    private boolean confirmIdCard;

    /**
     * The trimmed inputs from the last affirm click, kept in fields so the NonageDialog confirm
     * path can later submit the same values.
     */
    String realName = "";
    String idNumber = "";

    /**
     * Default result, reported when the dialog closes without a successful or failed submission.
     */
    private String resultJson = "{\"status\":\"cancel\",\"msg\":\"" + ZenvoNoPaySDK.getString("af_real_name_auth_cancel") +"\"}";

    /**
     * dismiss calls this without a null check, so the SDK's listener must be set before the dialog
     * is constructed.
     */
    private ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();

    /**
     * Optional; it is called after a successful submission, before the UserInfo update and the
     * dismiss.
     */
    private ActionCallback guideListener = ZenvoNoPaySDK.getInstance().getOnGuideRealSuccessListener();

    /**
     * confirmIdCard decides whether an ID number of someone under 18 asks for confirmation first
     * or is submitted at once.
     */
    public RealNameFormDialog(Context context, boolean cancelable, boolean confirmIdCard) {
        super(context);
        this.cancelable = cancelable;
        this.context = context;
        this.confirmIdCard = confirmIdCard;
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up by resource name through ResourceUtils, so the layout must contain
        // these exact names.
        View dialogView = View.inflate(context, ResourceUtils.getLayoutId(context, "dialog_proving_real_name"), null);
        setContentView(dialogView);

        realNameEdit = (EditText) dialogView.findViewById(ResourceUtils.getViewId(context, "et_real_name"));
        idNumberEdit = (EditText) dialogView.findViewById(ResourceUtils.getViewId(context, "et_id_number"));
        affirmButton = (Button) dialogView.findViewById(ResourceUtils.getViewId(context, "btn_affirm"));
        cancelButton = (Button) dialogView.findViewById(ResourceUtils.getViewId(context, "btn_cancel"));

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(true);

        affirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleView = (TitleView) dialogView.findViewById(ResourceUtils.getViewId(context, "title_view"));
        titleView.setTitleText(ResourceUtils.getString(context, "real_name"));
        // With the back icon hidden, only the cancel button and the back key can close the dialog
        // without a submission.
        titleView.setIvBackGone(true);

        setCanceledOnTouchOutside(false);
        // When not cancelable, the back key cannot close the dialog and the cancel button is
        // hidden. That leaves the success path in submitRealName as the only dismiss call in this
        // class.
        setCancelable(cancelable);
        if (!cancelable) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure, each with its own toast: empty name,
        // name shorter than two characters, empty ID number, bad ID format, then the age check.
        // For example, a two-character name and a valid ID number of an adult go straight to
        // submitRealName.
        if (v == affirmButton) {
            realName = realNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(realName)) {
                showToast(ZenvoNoPaySDK.getString("af_input_name"));
            } else if (realName.length() < 2) {
                showToast(ZenvoNoPaySDK.getString("af_input_real_name"));
            } else {
                // The ID number is read only after the name passes, so after a name error idNumber
                // keeps its earlier value.
                idNumber = idNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(idNumber)) {
                    showToast(ZenvoNoPaySDK.getString("af_input_id_card"));
                } else if (!CommonUtils.isIdCard(idNumber)) {
                    showToast(ZenvoNoPaySDK.getString("af_input_real_id_card"));
                } else if (!CommonUtils.isAdult(idNumber) && confirmIdCard) {
                    showIdCardConfirm();
                } else {
                    submitRealName(realName, idNumber);
                }
            }
        } else if (cancelButton == v) {
            // This goes through the overridden dismiss, so it reports the cancel result unless an
            // earlier submission changed resultJson.
            dismiss();
        }
    }

    private void showIdCardConfirm() {
        // The NonageDialog receives this dialog; cancelling it re-shows this dialog, and
        // confirming it submits.
        final NonageDialog dialog = new NonageDialog(context, this);
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                // The dialog is re-shown only while the host activity is not finishing.
                if (isActivityAlive()) {
                    show();
                }
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Submits the values stored by onClick, not values read again from the fields.
                submitRealName(realName, idNumber);
            }
        }).show();
    }

    public void submitRealName(final String realName, final String idNumber) {
        // Sends the name and card_id fields through a request built with RequestClient's
        // interceptor.
        ApiRequests.attest(
                RequestBuilder.create(RequestClient.requestInterceptor)
                        .put("name", realName)
                        .put("card_id", idNumber)
                        .build(),
                null,
                new ResponseCallback(context) {

                    @Override
                    public void onResult(int status, String message) {
                        try {
                            // Status 0 is success; any other status is a rejection by the server.
                            if (status == 0) {
                                showToast(RealNameFormDialog.this.getString("commit_succeed"));
                                // The success result must be set before dismiss(), because
                                // dismiss() sends resultJson to the listener.
                                resultJson = "{\"status\":\"success\",\"msg\":\"" + ZenvoNoPaySDK.getString("af_real_name_auth_succ") + "\"}";
                                if (guideListener != null) {
                                    guideListener.call();
                                }
                                if (userInfo != null) {
                                    userInfo.setRealName(realName);
                                    userInfo.setIdNum(idNumber);
                                    userInfo.setVerified(true);
                                }
                                dismiss();
                            } else {
                                // resultJson is never reset, so a later cancel reports fail
                                // instead of cancel.
                                resultJson = "{\"status\":\"fail\",\"msg\":\"" + ZenvoNoPaySDK.getString("af_real_name_auth_fail") + "\"}";
                                // On a rejected submission the dialog is re-shown if possible and
                                // the server's message is shown as a toast.
                                if (isActivityAlive()) {
                                    show();
                                }
                                // message is the server's text for the rejection.
                                showToast(message);
                            }
                        } catch (Exception e) {
                            // An exception here is only printed; for example, if
                            // guideListener.call throws, the UserInfo update and dismiss after it
                            // do not run.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    // On a transport failure the request client's error toast tells the user; the
                    // dialog stays open and resultJson keeps its earlier value.
                    @Override
                    public void onFailure(int reason, String message) {

                    }
                }
        );
    }


    @Override
    public void dismiss() {
        // super.dismiss runs first, so the listener is called after the dialog window has closed.
        super.dismiss();
        // This runs on every dismiss, including the cancel button and the back key.
        sdkListener.onRealNameRegister(resultJson);
    }

    /**
     * Guards the show calls made from callbacks, which may arrive after the host activity began
     * finishing.
     */
    public boolean isActivityAlive() {
        // The context is cast to Activity, so it must be an Activity.
        return context != null && !((Activity) context).isFinishing();
    }
}
