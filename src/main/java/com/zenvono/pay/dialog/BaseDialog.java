/*
 * Tracks every SDK dialog between show() and dismiss() in a static set. This lets dismissAll close
 * all of them, and gives subclasses the af_dialog style and a string lookup by resource name.
 */
package com.zenvono.pay.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zenvono.pay.util.ResourceUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the SDK's dialogs. It records the dialogs that are showing, so that a switch of account
 * or a forced exit can close them all with {@link #dismissAll()}.
 */
public class BaseDialog extends Dialog {

    /**
     * Static, so the set holds dialogs from every context until they are dismissed; LinkedHashSet
     * keeps show order, and a repeated show adds nothing.
     */
    private static final Set<BaseDialog> openDialogs = new LinkedHashSet<BaseDialog>();

    public BaseDialog(Context context) {
        // af_dialog: no title bar and a transparent window, the dialogs draw their own frame.
        super(context, ResourceUtils.getStyleId(context, "af_dialog"));
    }

    @Override
    public void show() {
        super.show();
        // Added only after super.show() returns, so a dialog whose show throws is never tracked.
        openDialogs.add(this);
    }

    /**
     * Cancel, back and touches outside all end here, so every way of closing unregisters.
     */
    @Override
    public void dismiss() {
        // Removed before super.dismiss(), so the set no longer contains the dialog during its
        // dismiss handling.
        openDialogs.remove(this);
        super.dismiss();
    }

    /**
     * Dismisses every SDK dialog that is showing. Works on a copy because dismiss() changes the set.
     */
    public static void dismissAll() {
        // Dismisses the dialogs in the order they were shown, oldest first.
        for (BaseDialog dialog : new ArrayList<BaseDialog>(openDialogs)) {
            dialog.dismiss();
        }
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * The string resource with this name.
     */
    public String getString(String name) {
        return ResourceUtils.getString(getContext(), name);
    }
}
