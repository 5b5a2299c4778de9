/*
 * Builds its content in code rather than from a layout: a vertical, centred box with a spinner
 * above a white message, themed by the CustomProgressStyle style found by name.
 */
package com.zenvono.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.ResourceUtils;

/**
 * A spinner with a line of text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "CustomProgressStyle"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is 16 dp around the box and half that above the text; at density 2 that is 32 px
        // and 16 px.
        int padding = DensityUtils.dp2px(context, 16f);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundResource(ResourceUtils.getDrawableId(context, "bg_dialog_loading"));
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setPadding(0, padding / 2, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    /**
     * Can be called before or after show, since the text view is already part of the content.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}
