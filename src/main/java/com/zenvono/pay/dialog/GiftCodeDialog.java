/*
 * Shows a claimed gift code with its usage instructions. The constructor inflates the layout,
 * binds the views and fills the texts, so onCreate only attaches the root view and applies the
 * shared dialog setup. Both buttons go to the ConfirmListener passed to setListener: the confirm
 * view calls onConfirm and the cancel view calls onCopy.
 */
package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.model.Gift;

import java.util.Locale;

public class GiftCodeDialog extends BaseDialog implements View.OnClickListener {

    private View rootView;
    private Activity activity;
    private TextView titleView;
    private TextView codeView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView usageView;

    private ConfirmListener listener;

    /**
     * The context must be an Activity because it is cast, and gift.code must be non-null because
     * its length sets the highlight range.
     */
    public GiftCodeDialog(Context context, Gift gift, String title) {
        super(context);
        this.activity = (Activity) context;
        setCanceledOnTouchOutside(false);
        rootView = ResourceUtils.inflateLayout(activity, "dialog_gift_draw");
        initViews();
        String giftText = ZenvoNoPaySDK.getString("af_gift_content") + gift.gift;
        String codeText = ZenvoNoPaySDK.getString("af_gift_code") + gift.code;
        // Only the trailing code part is coloured: with a 6-character label and the code "AB12",
        // codeText has length 10, so the span runs from 6 to 10.
        SpannableStringBuilder codeSpan = CommonUtils.highlightText(
                codeText,
                ResourceUtils.getColor(context, "af_c666666"),
                codeText.length() - gift.code.length(), codeText.length());
        String dateText = String.format(Locale.ENGLISH,
                ZenvoNoPaySDK.getString("af_date_used"),
                CommonUtils.formatDate(gift.publishTime),
                CommonUtils.formatDate(gift.failTime));
        String usageText = ZenvoNoPaySDK.getString("af_usage") + gift.content;
        // An empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(codeSpan)) {
            codeView.setText(codeSpan);
        }
        if (!TextUtils.isEmpty(usageText)) {
            usageView.setText(usageText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        CommonUtils.setupDialog(activity, this);
    }

    private void initViews() {
        codeView = (TextView)
                ResourceUtils.findViewById(activity, rootView, "af_tv_gift_code");
        titleView = (TextView)
                ResourceUtils.findViewById(activity, rootView, "af_tv_alert_title");
        usageView = (TextView)
                ResourceUtils.findViewById(activity, rootView, "af_tv_gift_method");
        cancelView = (TextView)
                ResourceUtils.findViewById(activity, rootView, "af_tv_cancel");
        confirmView = (TextView)
                ResourceUtils.findViewById(activity, rootView, "af_tv_affirm");
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Returns this so it can be chained after the constructor. It must be called before the user
     * taps a button, because onClick uses the listener without a null check.
     */
    public GiftCodeDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Views are matched by identity, so taps on any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == confirmView) {
            listener.onConfirm();
        } else if (view == cancelView) {
            listener.onCopy();
        }
    }


}
