/*
 * Shows a bottom-anchored popup, sized to an anchor view, where the user sees the amount due,
 * picks one of two payment icons and confirms with a pay button. The chosen type is kept as a tag
 * on the pay button, taken from the af_pay_item array by the selected index, and is handed to a
 * PayTypeListener on confirm. setAmount should run before showAt, because showAt reads the stored
 * amount to hide the payment-type row when it is zero. A tap released above that row closes the
 * popup, and the tip line makes the service phone number a link that opens the dialer.
 */
package com.zenvono.pay.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.ServiceConfig;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;

import java.text.DecimalFormat;

public class PayTypePopup extends PopupWindow implements View.OnClickListener {

	private Context context;

	private View contentView;

	private Button payButton;

	private ImageView wxIcon, zfbIcon;

	private TextView amountView, tipView;

	private LinearLayout payTypeLayout;

	/**
	 * Index of the highlighted payment icon within payTypeLayout; it starts at 0, matching the
	 * default tag set in initViews.
	 */
	private int selectedIndex;

	private PayTypeListener listener;

	private double amount;

	private View anchorView;

	/**
	 * Payment type tags looked up by selectedIndex; the icons use indices 0 and 1, and index 0 is
	 * the default.
	 */
	String[] payTypes = ZenvoNoPaySDK.getStringArray("af_pay_item");

	@SuppressLint("InflateParams")
	public PayTypePopup(Context context, View anchorView) {
		super(context);
		this.context = context;
		this.anchorView = anchorView;
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(ResourceUtils.getLayoutId(context, "ppw_pay_type"), null);

		initViews(contentView);

		setContentView(contentView);

		// Copies the anchor's current size, so the anchor must already be laid out or both
		// dimensions come out as 0.
		setWidth(this.anchorView.getWidth());
		setHeight(this.anchorView.getHeight());
		setClippingEnabled(false);
		setFocusable(true);
		setBackgroundDrawable(this.context.getResources().getDrawable(
				ResourceUtils.getDrawableId(this.context, "bg_ppw_share")));
		// 点击支付面板上方的区域时关闭
		contentView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int layoutTop = contentView.findViewById(ResourceUtils.getViewId(context, "pay_type_layout"))
						.getTop();
				int touchY = (int) event.getY();
				// Only an ACTION_UP above the top of pay_type_layout dismisses; returning false
				// leaves the event unconsumed so child views still get their touches.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (touchY < layoutTop) {
						dismiss();
					}
				}
				return false;
			}
		});

	}

	private void initViews(View contentView) {
		payButton = (Button) ResourceUtils.findViewById(context, contentView, "bt_pay");
		amountView = (TextView) ResourceUtils.findViewById(context, contentView, "tv_pay_amount");
		tipView = (TextView) ResourceUtils.findViewById(context, contentView, "tv_tip");
		String txt = CommonUtils.formatPhoneText(ServiceConfig.getServicePhone());
		SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
		// The span covers just the phone digits inside the formatted text, from their first
		// occurrence to start plus the raw number's length.
		int start = txt.indexOf(ServiceConfig.getServicePhone());
		ssb.setSpan(new URLSpan(ServiceConfig.getServicePhone()) {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// getURL returns the raw service phone given to the span, so the dial screen opens
				// with that number filled in.
				Uri data = Uri.parse("tel:" + getURL());
				intent.setData(data);
				context.startActivity(intent);
			}
		}, start, start + ServiceConfig.getServicePhone().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipView.setText(ssb);
		tipView.setMovementMethod(LinkMovementMethod.getInstance());
		payTypeLayout = (LinearLayout) ResourceUtils.findViewById(context, contentView, "ll_pay");
		zfbIcon = (ImageView) ResourceUtils.findViewById(context, contentView, "iv_zfb");
		wxIcon = (ImageView) ResourceUtils.findViewById(context, contentView, "iv_wx");
		zfbIcon.setOnClickListener(this);
		wxIcon.setOnClickListener(this);
		payButton.setOnClickListener(this);
		payButton.setTag(payTypes[0]);
		// amount still holds its default 0 during construction, so the row starts hidden; showAt
		// repeats this check after setAmount.
		if (this.amount == 0) {
			payTypeLayout.setVisibility(View.GONE);
		} else {
			payTypeLayout.setVisibility(View.VISIBLE);
		}
	}

	public void setAmount(double amount) {
		// Positive and zero amounts render the same way: 12.5 becomes "12.50" plus the currency
		// string, appended to the af_need_pay label, and only that trailing amount part is colored
		// red. Negative values leave the text as it was but are still stored below.
		if (amount != -1 && amount > 0) {
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			String amountStr = decimalFormat.format(amount)
					+ ZenvoNoPaySDK.getString("af_currency");
			String payAmount = ZenvoNoPaySDK
					.getString("af_need_pay") + amountStr;
			amountView.setText(CommonUtils.highlightText(payAmount,
					Color.RED, payAmount.length() - amountStr.length(),
					payAmount.length()));
		} else if (amount == 0) {
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			String amountStr = decimalFormat.format(amount) + ZenvoNoPaySDK.getString("af_currency");
			String payAmount = ZenvoNoPaySDK.getString("af_need_pay") + amountStr;
			amountView.setText(CommonUtils.highlightText(payAmount,
					Color.RED, payAmount.length() - amountStr.length(),
					payAmount.length()));
		}
		// Stored for showAt, which hides the payment-type row when it is 0.
		this.amount = amount;
	}

	@Override
	public void onClick(View v) {
		if (payButton == v) {
			// A listener has to be registered through setPayTypeListener before the button is
			// tapped.
			listener.onSelected(payButton.getTag());
		} else if (zfbIcon == v) {
			// Resets the previously selected child of payTypeLayout to the normal background,
			// which assumes the layout's child order matches the indices 0 and 1 used for the two
			// icons.
			View view = payTypeLayout.getChildAt(selectedIndex);
			view.setBackgroundResource(ResourceUtils
					.getDrawableId(context, "af_paytype_normal_bg"));
			zfbIcon.setBackgroundResource(ResourceUtils
					.getDrawableId(context, "af_paytype_next"));
			selectedIndex = 0;
			payButton.setTag(payTypes[selectedIndex]);
		} else if (wxIcon == v) {
			View view = payTypeLayout.getChildAt(selectedIndex);
			view.setBackgroundResource(ResourceUtils
					.getDrawableId(context, "af_paytype_normal_bg"));
			wxIcon.setBackgroundResource(ResourceUtils
					.getDrawableId(context, "af_paytype_next"));
			selectedIndex = 1;
			payButton.setTag(payTypes[selectedIndex]);
		}
	}

	public void setPayTypeListener(PayTypeListener listener) {
		this.listener = listener;
	}

	public void showAt(View parent) {
		Logger.debug("ddd", anchorView.getBottom() + "bottom");
		if (this.amount == 0) {
			payTypeLayout.setVisibility(View.GONE);
		} else {
			payTypeLayout.setVisibility(View.VISIBLE);
		}
		// With BOTTOM gravity the y offset is measured up from the screen bottom, so display
		// height minus anchor bottom lines the popup's bottom edge up with the anchor's; for
		// example 1920 - 1700 = 220 pixels.
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				((WindowManager) context.getSystemService(
						Context.WINDOW_SERVICE)).getDefaultDisplay()
						.getHeight() - anchorView.getBottom());

	}

	/**
	 * Receives the pay button's tag, one of the payTypes strings, when the user confirms.
	 */
	public interface PayTypeListener {
		public void onSelected(Object payTypeTag);
	}

}
