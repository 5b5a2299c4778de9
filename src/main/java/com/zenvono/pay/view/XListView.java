/*
 * Adds one header and one footer in the constructor and drives paging through the footer's state.
 * A tap on the footer, or an idle scroll that ends on it, starts a load: the footer switches to
 * loading and the listener is asked for the next page. The caller must end each load with
 * stopLoadMore or set the footer's state itself, because a footer left loading blocks both
 * triggers. Refresh comes only from a tap on the header text; setPullRefreshEnable hides that text
 * but keeps the header row.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.ResourceUtils;

/**
 * A list that loads its next page on demand. It always holds exactly one header row (the refresh
 * row, empty while refresh is off), so list positions are one above the data index. The footer
 * row loads more when tapped or when the player scrolls to the end of the list.
 * Used in layouts as {@code com.zenvono.pay.view.XListView}.
 */
public class XListView extends ListView {

    private final TextView refreshView;
    private final FooterView footerView;
    private IXListViewListener listViewListener;
    /**
     * Checked only when a load starts; it is separate from the footer's state.
     */
    private boolean pullLoadEnable = true;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The refresh text sits in a wrapper so that hiding it leaves a header row of no height.
        LinearLayout header = new LinearLayout(context);
        refreshView = createHintView(context);
        refreshView.setText(ResourceUtils.getString(context, "af_hint_refresh"));
        refreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listViewListener != null) {
                    listViewListener.onRefresh();
                }
            }
        });
        header.addView(refreshView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Header and footer are not selectable: item clicks only ever come from data rows.
        addHeaderView(header, null, false);
        footerView = new FooterView(context);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a page loads is ignored, but a footer showing failed or no more
                // still calls startLoadMore.
                if (footerView.state != FooterView.STATE_LOADING) {
                    startLoadMore();
                }
            }
        });
        addFooterView(footerView, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer, so the last position is the footer: 20
                // data rows give 22 items, and the check is against position 21. Only a normal
                // footer loads here, so after a failed load the user has to tap.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                        && footerView.state == FooterView.STATE_NORMAL) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private static TextView createHintView(Context context) {
        TextView hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(context, 10f);
        hintView.setPadding(padding, padding, padding, padding);
        return hintView;
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Turning loading off only stops new loads; the footer keeps its text (callers then set state 4).
     * Turning it on shows the footer's normal state again.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            // Also resets a footer that showed failed or no more.
            footerView.setState(FooterView.STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        // With loading off or no listener, nothing happens and the footer keeps its state.
        if (pullLoadEnable && listViewListener != null) {
            footerView.setState(FooterView.STATE_LOADING);
            listViewListener.onLoadMore();
        }
    }

    /**
     * Ends the loading state of the footer; callers call it as soon as a page answers.
     */
    public void stopLoadMore() {
        // Other states, such as failed or no more set by the caller, are left as they are.
        if (footerView.state == FooterView.STATE_LOADING) {
            footerView.setState(FooterView.STATE_NORMAL);
        }
    }

    public FooterView getFooterView() {
        return footerView;
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The footer row: 0 normal ("load more"), 2 loading, 3 load failed (tap to retry), 4 no more.
     * State 1 (release to load) is not used: loading starts on a tap or at the end of a scroll.
     */
    public static class FooterView extends LinearLayout {

        public static final int STATE_NORMAL = 0;
        public static final int STATE_LOADING = 2;
        /**
         * Indexed by state code; slot 1 has no text because that state is not used.
         */
        private static final String[] HINTS = {"af_hint_load_more", null, "af_hint_loading", "af_hint_load_failed", "af_hint_no_more"};

        private final ProgressBar progressBar;
        private final TextView hintView;
        /**
         * Read directly by XListView to gate loads.
         */
        private int state;

        FooterView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            // The small spinner shows only while loading.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progressBar);
            hintView = createHintView(context);
            addView(hintView);
            setState(STATE_NORMAL);
        }

        public void setState(int state) {
            this.state = state;
            progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
            // The state must be 0, 2, 3 or 4; the hint string is looked up by name on each change.
            hintView.setText(ResourceUtils.getString(getContext(), HINTS[state]));
        }
    }
}
