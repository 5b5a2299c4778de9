package com.zenvono.pay.dialog;

import android.content.Context;

public class NonageDialog extends ConfirmDialog {

    private RealNameFormDialog parentDialog;

    public NonageDialog(Context context, RealNameFormDialog real) {
        super(context, "", "", "");
        setMessage(getString("nonage_pay_hint"));
        setConfirmText(getString("commit"));
        this.parentDialog = real;
    }

    @Override
    public void show() {
        super.show();
        parentDialog.hide();
    }

}
