/*
 * Ends the current session and makes the user switch accounts. Showing it tears down SDK state:
 * every BaseActivity is finished, the float ball is removed and released, open BaseDialogs are
 * dismissed and the cached user's status is set to 0. Back, outside touch and cancel are all
 * disabled, so the single button is the only exit. That button dismisses the dialog and calls
 * changeAccount on the SDK.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.activity.BaseActivity;
import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.model.UserInfo;

public class ForcedExitDialog extends Dialog implements View.OnClickListener{

    private TextView messageView;
    private Button confirmButton;
    private String message;
    private ViewGroup rootView;

    private Activity activity;
    /**
     * messageId is resolved through the activity right away, and the layout is inflated here, so
     * onCreate only attaches the prepared root view.
     */
    public ForcedExitDialog(Context context, int messageId) {
        super(context);
        activity = (Activity) context;
        message = activity.getString(messageId);
        initView();
    }

    private void initView(){
        rootView = (ViewGroup) getLayoutInflater().inflate(ResourceUtils.getLayoutId(getContext(),"dialog_forced_exit"), null);
        messageView = (TextView) ResourceUtils.findViewById(activity,rootView, "tv_msg");
        confirmButton = (Button) ResourceUtils.findViewById(activity,rootView,"syvotor_btn_confirm");
        confirmButton.setOnClickListener(this);
        if(!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        // Together with the empty onBackPressed, this leaves the confirm button as the only way to
        // close the dialog.
        setCancelable(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtils.dp2px(activity.getBaseContext(), 287f);
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        ZenvoNoPaySDK.getInstance().changeAccount(activity);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void show() {
        // The window is shown before the teardown below runs; note that this class extends Dialog,
        // not BaseDialog.
        super.show();
        BaseActivity.finishAll();
        ZenvoNoPaySDK.getInstance().removeFloatball();
        FloatBallManager.getInstance().release();
        BaseDialog.dismissAll();
        UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
        if(null != userInfo){
            userInfo.setStatus(0);
        }
    }
}
