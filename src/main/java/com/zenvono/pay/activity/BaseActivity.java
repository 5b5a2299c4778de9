/*
 * Base for the SDK's full-screen pages. onCreate inflates a shared container with a title bar and
 * takes the title and content view from the subclass. It puts that view at index 1 of the
 * container, then calls onInitViews and onInitData. Each instance joins a static list on create
 * and leaves it on destroy, which lets finishAll close the whole stack and notify GamePayActivity
 * instances of cancellation first. Back clicks go to onBackPressed, close clicks to finishAll, and
 * other views registered with this listener to onMyClick. Open and close animations are turned
 * off, and resume and pause are reported to a tracking agent.
 */
package com.zenvono.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity implements OnClickListener {

    private LinearLayout container;
    private TextView titleText;
    private ImageView closeButton, backButton;
    private TextView checkAllText;
    private TextView cancelText;
    private View titleBar;
    /**
     * Shared by all instances; holds the live pages in the order they were created.
     */
    public static List<BaseActivity> sListActivitys = new ArrayList<BaseActivity>();
    private UserChangeListener userChangeListener;

    public interface UserChangeListener {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because Android rejects a window feature requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Registered before any view work, so finishAll also reaches a page that is still being
        // built.
        sListActivitys.add(this);
        // Layouts and view ids are resolved by name at runtime through ResourceUtils, not through
        // generated R constants.
        RelativeLayout view = (RelativeLayout) View.inflate(this, com.zenvono.pay.util.ResourceUtils.getLayoutId(this, "activity_container"), null);
        titleBar = view.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(this, "syvotor_title"));
        titleText = (TextView) titleBar.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(this, "syvotor_title_tv"));
        backButton = (ImageView) titleBar.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(this, "iv_back"));
        backButton.setOnClickListener(this);
        closeButton = (ImageView) titleBar.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(this, "iv_close"));
        checkAllText = (TextView) titleBar.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(this, "tv_check_all"));
        cancelText = (TextView) titleBar.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(this, "tv_cancel"));
        closeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // getSyvotorTitle and onCreateView run before onInitViews, so they cannot rely on anything
        // set up there.
        titleText.setText(getSyvotorTitle());
        container = (LinearLayout) view.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(this, "syvotor_container"));
        View contentView = onCreateView();
        if (contentView != null) {
            // Weight 1 lets the content take the container's spare space along its orientation.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            // Index 1 needs the container layout to already hold a child; otherwise addView throws
            // IndexOutOfBoundsException.
            container.addView(contentView, 1, params);
            setContentView(view);
        }
        // Runs after the content view is attached, so subclass view lookups in onInitViews find
        // it.
        onInitViews();
        onInitData();
    }

    public void setContainerBackgroundWhite() {

        // Child 1 is the subclass content inserted in onCreate; if none was inserted, nothing
        // changes.
        if (container.getChildAt(1) != null) {
            container.getChildAt(1).setBackgroundResource(com.zenvono.pay.util.ResourceUtils.getDrawableId(this, "af_charge_bg"));
        }
    }

    public static void finishAll() {
        // finish only schedules destruction, so onDestroy does not shrink the list during this
        // loop and the indexes stay valid.
        for (int i = 0; i < sListActivitys.size(); i++) {
            Activity activity = sListActivitys.get(i);
            if (activity != null) {
                if (activity instanceof GamePayActivity) {
                    GamePayActivity payActivity = (GamePayActivity) activity;
                    // Pay pages are told about the cancellation before they finish.
                    payActivity.notifyPayCancel();
                }
                activity.finish();
            }
        }
        // Emptied here; the later onDestroy calls then find nothing left to remove.
        sListActivitys.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps the static list from holding pages that are already destroyed.
        sListActivitys.remove(this);
    }

    @Override
    public void onClick(View v) {
        // Back and close are handled here; any other view reaches onMyClick only if this activity
        // was set as its listener.
        if (v == backButton) {
            onBackPressed();
        } else if (v == closeButton) {
            finishAll();
        } else {
            onMyClick(v);
        }
    }

    protected void setClickListeners(View... views) {
        for (View view : views) {
            // Null entries are skipped, so subclasses can pass views that may not exist in their
            // layout.
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }
    protected TextView getCheckAllText() {
        return checkAllText;
    }

    protected TextView getCancelText() {
        return cancelText;
    }

    /**
     * Hook for subclass clicks; by default they are ignored.
     */
    protected void onMyClick(View v) {
    }

    public abstract String getSyvotorTitle();

    /**
     * A null return skips inserting content and also skips setContentView.
     */
    public abstract View onCreateView();

    protected void onInitViews() {
    }

    protected void onInitData() {
    }

    public LinearLayout getContainer() {
        return container;
    }

    protected ImageView getBackButton() {
        return backButton;
    }

    protected ImageView getCloseButton() {
        return closeButton;
    }

    public BaseActivity getActivity() {
        return BaseActivity.this;
    }

    public void setSyvotorTitleVisibility(boolean visibility) {
        titleBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setOnUserChangeListener(UserChangeListener listener) {
        userChangeListener = listener;
    }

    public void setSyvotorBackGameVisibility(boolean visibility) {
        // Only the close button is toggled, and that button finishes every tracked page.
        closeButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public View findViewByName(View root, String name) {
        return root.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(getActivity(), name));
    }

    public View inflateViewByXML(String layoutName) {
        return View.inflate(getActivity(), com.zenvono.pay.util.ResourceUtils.getLayoutId(getActivity(), layoutName), null);
    }

    public int getStringId(String name) {
        return com.zenvono.pay.util.ResourceUtils.getStringId(getActivity(), name);
    }

    public String getString(String key) {
        // The id is resolved by name; getResources().getString throws Resources.NotFoundException
        // if that id names no resource.
        return this.getResources().getString(getStringId(key));
    }

    public void setTitleText(String title) {
        // An empty title is ignored and the current one stays.
        if (!TextUtils.isEmpty(title) && this.titleText != null) {
            titleText.setText(title);
        }
    }

    public void setTitleText(int titleResid) {
        // Zero counts as no resource; the int goes through the inherited getString(int), not the
        // name-based overload above.
        if (0 != titleResid && this.titleText != null) {
            titleText.setText(getString(titleResid));
        }
    }

    public String getTag() {
        return this.getClass().getSimpleName();
    }

    public void showToast(String info) {
        if (!TextUtils.isEmpty(info)) {
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One toast is reused, so a new message replaces the one on screen instead of queuing behind
     * it.
     */
    private Toast shortToast;

    public void showShortToast(String info) {
        if (!TextUtils.isEmpty(info)) {
            // The first call creates the toast and later calls only swap its text and reset its
            // length.
            if (shortToast == null) {
                shortToast = Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT);
            } else {
                shortToast.setText(info);
                shortToast.setDuration(Toast.LENGTH_SHORT);
            }
            shortToast.show();
        }
    }

    public void cancelToast() {
        if (shortToast != null) {
            shortToast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        cancelToast();// 退出界面前取消Toast
        super.onBackPressed();
    }

    // /////////////////////////////////////////////////////////////////
    // // finish startActivity
    // ///////////////////////////////////////////////////////////////
    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the exit animation; the two start methods below do the same for
        // opening.
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public boolean activityIsAvailable() {
        // Counts as available while the page is not finishing.
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the pause call in onPause, so the tracking agent sees each foreground
        // period.
        DCTrackingAgent.resume(BaseActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DCTrackingAgent.pause(BaseActivity.this);
    }
}
