/*
 * A two-button confirm dialog. The constructor inflates dialog_common and wires the views at once,
 * so the chained setters work before show(), and the content view is attached in onCreate on first
 * show. Button clicks go to the ConfirmListener and do not dismiss the dialog; the listener
 * decides that.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private String confirmText;
    private String cancelText;
    private String title;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;
    private TextView cancelView;
    private RelativeLayout contentLayout;
    private View rootView;

    /**
     * Must be set before either button can be clicked; onClick calls it without a null check.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Context context,String title, String cancelText,String confirmText) {
        super(context);
        this.context = context;
        // Null or empty texts become "", which refreshTexts skips, so the layout's own text
        // remains in that view.
        this.title = TextUtils.isEmpty(title) ? "" : title;
        this.cancelText = TextUtils.isEmpty(cancelText) ? "" : cancelText;
        this.confirmText = TextUtils.isEmpty(confirmText) ? "" : confirmText;
        // Inflated in the constructor, not in onCreate, so initViews and the setters can reach the
        // views before the dialog is shown.
        rootView = ResourceUtils.inflateLayout(this.context, "dialog_common");
        // Only the buttons (or back, which BaseDialog still handles) close it; a touch outside
        // does nothing.
        setCanceledOnTouchOutside(false);
        initViews(rootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the view inflated in the constructor, so texts set earlier show up unchanged.
        setContentView(rootView);
        CommonUtils.setupDialog(context, this);
    }

    private void initViews(View rootView) {
        messageView = (TextView) ResourceUtils.findViewById(context, rootView,
                "af_tv_alert_msg");
        titleView = (TextView) ResourceUtils.findViewById(context, rootView,
                "af_tv_alert_title");
        cancelView = (TextView) ResourceUtils.findViewById(context, rootView,
                "af_tv_cancel");
        confirmView = (TextView) ResourceUtils.findViewById(context, rootView,
                "af_tv_affirm");
        contentLayout = (RelativeLayout) ResourceUtils.findViewById(context,
                rootView, "af_rl_content");
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        refreshTexts();
    }

    private ConfirmDialog refreshTexts() {
        // Each view is set only for a non-empty text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        return this;
    }

    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        // An empty or null message leaves the current text, so the layout default or an earlier
        // message stays.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        return this;
    }

    public ConfirmDialog setMessage(Spanned spanned) {
        if (!TextUtils.isEmpty(spanned)) {
            messageView.setText(spanned);
        }
        return this;
    }

    public ConfirmDialog setCancelVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ConfirmDialog setConfirmText(String confirm) {
        if (!TextUtils.isEmpty(confirm)) {
            confirmView.setText(confirm);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Compares view identity against the two wired buttons; clicks on other views are ignored.
        if (v == confirmView) {
            listener.onConfirm();
        } else if (v == cancelView) {
            listener.onCancel();
        }
    }

    public boolean isActivityAlive() {
        // Assumes the context is an Activity; a non-Activity context throws ClassCastException
        // here.
        return context != null && !((Activity) context).isFinishing();
    }
}
