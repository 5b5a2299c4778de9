/*
 * Shows a guest-mode introduction with a single confirm button that dismisses it; tapping outside
 * also closes it.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.ResourceUtils;

public class GuestIntroDialog extends BaseDialog implements View.OnClickListener{

    private Activity activity;
    private Button confirmButton;

    /**
     * The context is cast to Activity, so it must be one; the views are built later, in onCreate.
     */
    public GuestIntroDialog(Context context) {
        super(context);
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(ResourceUtils.getLayoutId(getContext(),"dialog_guest_intro"),null);

        // Clearing the window background removes the default dialog frame, leaving only the
        // inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(rootView);
        confirmButton = (Button) this.findViewById(ResourceUtils.getViewId(activity,"syvotor_btn_confirm"));
        confirmButton.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is fixed at 287 dp, converted to pixels for the screen density of the
        // activity's base context.
        lp.width = DensityUtils.dp2px(activity.getBaseContext(), 287f);
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        if (confirmButton == view) {
            dismiss();
        }
    }
}
