/*
 * Asks whether to abandon a payment after it was cancelled. The cancel action only dismisses;
 * confirm dismisses and, when the host is a GamePayActivity, calls retryPay on it.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.activity.GamePayActivity;
import com.zenvono.pay.listener.ConfirmListener;

public class PayCancelDialog extends ConfirmDialog {
    private Activity activity;


    public PayCancelDialog(Activity activity) {
        super(activity, "", ZenvoNoPaySDK.getString("af_cancel_pay"), ZenvoNoPaySDK.getString("af_continue_pay"));
        this.activity = activity;
        setMessage(ZenvoNoPaySDK.getString("af_pay_cancel_tip"));
        setListener(new ConfirmListener() {

            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onConfirm() {
                // Any other host activity just sees the dialog close, with no retry.
                dismiss();
                //重新支付
                if (PayCancelDialog.this.activity instanceof GamePayActivity) {
                    ((GamePayActivity) PayCancelDialog.this.activity).retryPay();
                }
            }
        });
    }
}
