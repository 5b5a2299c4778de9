/*
 * Prompts the user to complete real-name verification. Confirming opens a RealNameFormDialog,
 * while any other way of closing calls the SDK's cancel callback at most once.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.listener.ActionCallback;

public class RealNameDialog extends ConfirmDialog {

    /**
     * Read when the dialog is created, so a listener registered with the SDK afterwards is not
     * seen.
     */
    private ActionCallback cancelListener = ZenvoNoPaySDK.getInstance().getOnGuideRealCancelListener();
    private boolean shouldNotify = true;
    private boolean confirmed = false;

    public RealNameDialog(final Context context) {
        super(context, "", "", "");
        setConfirmText(getString("commit_go"));
        setMessage(getString("guide_real_name_hint"));
        setListener(new ConfirmListener() {
            @Override
            public void onCancel() {
                if (cancelListener != null && shouldNotify) {
                    cancelListener.call();
                    shouldNotify = false;
                }
                RealNameDialog.this.dismiss();
            }

            @Override
            public void onConfirm() {
                // confirmed is set before dismiss, so the overridden dismiss skips the cancel
                // callback.
                confirmed = true;
                RealNameDialog.this.dismiss();
                if (RealNameDialog.this.isActivityAlive()) {
                    new RealNameFormDialog(context, true, false).show();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // shouldNotify turns false after the first call, so a cancel that runs onCancel and then
        // dismiss notifies only once.
        if (!confirmed && cancelListener != null && shouldNotify) {
            cancelListener.call();
            shouldNotify = false;
        }
    }
}
