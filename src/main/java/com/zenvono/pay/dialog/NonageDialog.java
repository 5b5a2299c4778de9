package com.zenvono.pay.dialog;

import android.content.Context;

public class NonageDialog extends AlertDialog2 {

    private RealNameDialog2 parentDialog;

    public NonageDialog(Context context, RealNameDialog2 real) {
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
