/*
 * Shows a short toast; like any toast, it must be made on a thread with a looper, usually the UI
 * thread.
 */
package com.zenvono.pay.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /** Shows {@code text} in a short toast. */
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
