/*
 * Shows a full-window overlay for a fixed 1.5 seconds by adding a view to the anchor's root view,
 * then posts its own removal to the main thread. show must run on the UI thread because it changes
 * the view tree directly. The finish listener is read only when the delay ends, so a listener set
 * after show is still called.
 */
package com.zenvono.pay.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with the "af_loading" text laid over the window for a moment, for example between a
 * successful registration and entering the game; then it removes itself and calls the finish
 * listener.
 */
public class LoadingOverlay {

    private static final long DURATION_MS = 1500;

    private final Activity activity;
    private OnOverlayFinishListener finishListener;

    public interface OnOverlayFinishListener {
        void onFinish();
    }

    public LoadingOverlay(Activity activity) {
        this.activity = activity;
    }

    public void setOnFinishListener(OnOverlayFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * @param anchor     a view of the window to cover
     * @param onShown    runs once the overlay is on screen
     * @param hideAnchor hides the anchor while the overlay shows
     * @param dimBehind  darkens the window behind the spinner
     */
    public void show(final View anchor, Runnable onShown, final boolean hideAnchor, boolean dimBehind) {
        // The anchor's root view is cast to ViewGroup, so the overlay covers the whole window
        // rather than only the anchor's parent.
        final ViewGroup root = (ViewGroup) anchor.getRootView();
        final LinearLayout overlay = new LinearLayout(activity);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        // Swallows taps so the screen below cannot be used meanwhile
        overlay.setClickable(true);
        if (dimBehind) {
            overlay.setBackgroundColor(0x99000000);
        }
        overlay.addView(new ProgressBar(activity));
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setText(ResourceUtils.getString(activity, "af_loading"));
        overlay.addView(textView);
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (hideAnchor) {
            anchor.setVisibility(View.INVISIBLE);
        }
        // onShown runs at once, after the overlay is attached but before it has been drawn.
        onShown.run();
        // A Handler on the main looper removes the overlay on the UI thread 1500 ms later. Each
        // call of show adds its own overlay and schedules its own removal, and each removal
        // restores the anchor if hideAnchor was set.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(overlay);
                if (hideAnchor) {
                    anchor.setVisibility(View.VISIBLE);
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }, DURATION_MS);
    }
}
