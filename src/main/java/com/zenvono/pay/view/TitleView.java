/*
 * Builds its two children in code in the constructor, so layouts supply only the bar itself. The
 * back icon takes the id named iv_back from the host's resources. The title is centred in the
 * whole bar, not in the space to the right of the icon. Taps on the icon go to the listener if one
 * is set.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.ResourceUtils;

/**
 * Title bar of the SDK's own screens and dialogs: a back icon on the left and a centred title.
 * Used in layouts as {@code com.zenvono.pay.view.TitleView} with the id {@code title_view}.
 */
public class TitleView extends RelativeLayout {

    private final ImageView backView;
    private final TextView titleView;
    private OnBackListener onBackListener;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // At least 44 dp tall; the back icon's 12 dp padding makes its tap area larger than the
        // image.
        setMinimumHeight(DensityUtils.dp2px(context, 44f));
        backView = new ImageView(context);
        backView.setId(ResourceUtils.getViewId(context, "iv_back"));
        backView.setImageResource(ResourceUtils.getDrawableId(context, "af_back"));
        int padding = DensityUtils.dp2px(context, 12f);
        backView.setPadding(padding, padding, padding, padding);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);
        titleView = new TextView(context);
        // The float version of setTextSize takes scaled pixels, so the title follows the user's
        // font-size setting.
        titleView.setTextSize(18f);
        titleView.setTextColor(ResourceUtils.getColor(context, "af_c303030"));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackListener != null) {
                    onBackListener.onBackListener(v);
                }
            }
        });
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setTitleText(int resId) {
        // resId is a string resource id.
        titleView.setText(resId);
    }

    public void setIvBackGone(boolean gone) {
        backView.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public boolean ivBackIsGone() {
        // An INVISIBLE icon counts as not gone.
        return backView.getVisibility() == View.GONE;
    }

    public void setOnBackListener(OnBackListener listener) {
        onBackListener = listener;
    }

    /**
     * Called when the back icon is tapped.
     */
    public interface OnBackListener {
        void onBackListener(View view);
    }
}
