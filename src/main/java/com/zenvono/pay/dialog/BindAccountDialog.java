/*
 * Asks the user to bind their account before claiming a gift. It reuses ConfirmDialog with close
 * and go-bind labels and cannot be dismissed by tapping outside. Its confirm action opens the bind
 * page.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.util.ActivityNavigator;

public class BindAccountDialog extends ConfirmDialog {
    private Activity activity;


    public BindAccountDialog(Context context) {
        super(context, null, ZenvoNoPaySDK.getString("af_close"), ZenvoNoPaySDK.getString("af_go_bind"));
        // The cast means the context passed in must be an Activity, or construction throws
        // ClassCastException.
        activity = (Activity) context;
        setMessage(ZenvoNoPaySDK.getString("af_gift_get_tip"));
        setCanceledOnTouchOutside(false);
        setListener(new ConfirmListener() {

            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onConfirm() {
                dismiss();
                ActivityNavigator.openBindPage(activity);
            }
        });
    }


}
