/*
 * Warns that a minor cannot pay and, when shown, hides the real-name form it was opened from; hide
 * keeps that form so show can bring it back later.
 */
package com.zenvono.pay.dialog;

import android.content.Context;

public class NonageDialog extends ConfirmDialog {

    private RealNameFormDialog parentDialog;

    public NonageDialog(Context context, RealNameFormDialog parentDialog) {
        super(context, "", "", "");
        setMessage(getString("nonage_pay_hint"));
        setConfirmText(getString("commit"));
        this.parentDialog = parentDialog;
    }

    @Override
    public void show() {
        super.show();
        parentDialog.hide();
    }

}
