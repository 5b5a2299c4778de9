/*
 * Builds the loading dialog with its text already set and lets the caller adjust it through the
 * Kotlin callback before getting it back. The dialog is not shown here.
 */
package com.zenvono.pay.util;

import android.content.Context;

import com.zenvono.pay.view.LoadingDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DialogFactory {

    /** Makes a loading dialog with the "af_loading" text and hands it to {@code onCreated}. */
    public static LoadingDialog createLoadingDialog(Context context, Function1<? super LoadingDialog, Unit> onCreated) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(ResourceUtils.getString(context, "af_loading"));
        onCreated.invoke(dialog);
        return dialog;
    }
}
