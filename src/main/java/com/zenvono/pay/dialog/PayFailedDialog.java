/*
 * Reports a failed payment with its cancel button hidden. Its cancel action opens customer
 * service, and confirm only closes the dialog.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.util.ActivityNavigator;

public class PayFailedDialog extends ConfirmDialog {
    private Activity activity;


    public PayFailedDialog(Activity activity) {
        super(activity,
                ZenvoNoPaySDK.getString("af_pay_failed"),
                ZenvoNoPaySDK.getString("af_contact_service"), null);
        this.activity = activity;
        setMessage(ZenvoNoPaySDK.getString("af_server_helper"));
        setCanceledOnTouchOutside(true);
        setCancelVisible(false);
        setListener(new ConfirmListener() {

            @Override
            public void onCancel() {
                // The dismiss is guarded by isActivityAlive and isShowing, but customer service
                // opens even when that check fails.
                if (isActivityAlive() && isShowing()) {
                    dismiss();
                }
                ActivityNavigator.openCustomerService(PayFailedDialog.this.activity);
            }

            @Override
            public void onConfirm() {
                // This uses the same guard as onCancel, so a dialog whose activity is gone is left
                // alone.
                if (isActivityAlive() && isShowing()) {
                    dismiss();
                }
            }
        });
    }
}
