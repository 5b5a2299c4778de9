/*
 * Inflates its three children into itself and switches between them by a state code, showing at
 * most one at a time. The frame's own visibility follows the state, except while loading. Taps on
 * the no-network child go to the listener so the screen can retry.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvono.pay.util.ResourceUtils;

/**
 * Stands in for an empty list (set with {@code ListView.setEmptyView}): loading, no network (tap
 * to retry) or no data. Used in layouts as {@code com.zenvono.pay.view.EmptyView} with the id
 * {@code empty_view}; its children come from the layout {@code empty_view}.
 */
public class EmptyView extends FrameLayout {

    private final View loadingView;
    private final View noNetView;
    private final TextView noDataView;
    private NetErrorClickListener netErrorListener;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views straight into this frame; the ids loading,
        // no_net and no_data must exist in that layout.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "empty_view"), this, true);
        loadingView = ResourceUtils.findViewById(context, this, "loading");
        noNetView = ResourceUtils.findViewById(context, this, "no_net");
        noDataView = (TextView) ResourceUtils.findViewById(context, this, "no_data");
        noNetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netErrorListener != null) {
                    netErrorListener.onNetErrorClick(v);
                }
            }
        });
    }

    public void setNetErrorListener(NetErrorClickListener listener) {
        netErrorListener = listener;
    }

    /**
     * Names what is missing, e.g. "pay records" gives "no pay records yet" (string af_empty).
     */
    public void setEmptyText(String text) {
        // The af_empty string must hold one format specifier for the text.
        noDataView.setText(String.format(ResourceUtils.getString(getContext(), "af_empty"), text));
    }

    /**
     * 0 loading, 1 no network, 2 hidden, 3 empty. Loading keeps the view's own visibility, so a
     * load of the next page does not cover a list that already shows rows.
     */
    public void changeEmptyViewState(int state) {
        // Each child shows only for its own code; any other code, such as 5, hides all three and
        // leaves the frame visible.
        loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        noNetView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        noDataView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (state != 0) {
            // State 2 hides the whole frame; states 1, 3 and any other code except 0 make it
            // visible.
            setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        }
    }

    public interface NetErrorClickListener {
        void onNetErrorClick(View v);
    }
}
