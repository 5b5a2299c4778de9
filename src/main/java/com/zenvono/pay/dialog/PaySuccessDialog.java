/*
 * Confirms a successful payment and cannot be cancelled. Confirm finishes the host activity; the
 * cancel action opens customer service without closing the dialog.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.util.ActivityNavigator;

public class PaySuccessDialog extends ConfirmDialog {
    private Activity activity;
    /**
     * Loaded once when the class initialises. The array needs at least three entries, which become
     * the three constructor texts.
     */
    private static String[] flags = ZenvoNoPaySDK.getStringArray("af_pay_flag");

    public PaySuccessDialog(Activity activity) {
        super(activity, flags[0], flags[1], flags[2]);
        this.activity = activity;
        setMessage(ZenvoNoPaySDK.getString("af_pay_succ_tip"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setCancelVisible(false);
        setListener(new ConfirmListener() {

            @Override
            public void onCancel() {
                ActivityNavigator.openCustomerService(PaySuccessDialog.this.activity);
            }

            @Override
            public void onConfirm() {
                dismiss();
                PaySuccessDialog.this.activity.finish();
            }
        });
    }
}
