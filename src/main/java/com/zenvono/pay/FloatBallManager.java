/*
 * Keeps one draggable floating ball on top of the host activity, added to and removed from that
 * activity's WindowManager. attach builds the views once and adds them. detach saves the position
 * and removes the window. release drops the views so the next attach rebuilds them. Touches move
 * the window's LayoutParams directly: a tap opens UserCenterActivity and a drag snaps the ball to
 * the nearer side edge, while Handler message 0, queued 4 seconds after attach, snapping and the
 * reminder, tucks the ball half off-screen and sets hidden.
 */
package com.zenvono.pay;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.core.util.Logger;
import com.zenvono.pay.activity.UserCenterActivity;
import com.zenvono.pay.listener.SimpleAnimatorListener;
import com.zenvono.pay.util.DateFormatter;
import com.zenvono.pay.network.ImageLoader;
import com.zenvono.pay.util.PrefsUtils;
import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.GameInfo;
import com.zenvono.pay.util.ResourceUtils;
import org.greenrobot.eventbus.EventBus;
import com.zenvono.pay.util.event.FloatBallEvents.StateEvent;
import com.zenvono.pay.model.BallConfig;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.view.RedPointView;

import java.util.Timer;

/**
 * Implements its own listeners so the Handler, the ball view and the remind popup all call back
 * into this one object and share its position and state fields.
 */
public class FloatBallManager implements Handler.Callback, View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {


    /**
     * Read once when the singleton is constructed, from ZenvoNoPaySDK's current instance.
     */
    private UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

    /**
     * Delay in milliseconds before the auto-hide message 0 fires; queued again after attach,
     * snapping, showing the reminder and closing it.
     */
    private final int HIDE_DELAY = 4 * 1000;
    private final int initialMode = 2;
    /**
     * Duration in ms of the overshoot snap back to an edge; attach lowers it to 1000 in portrait.
     */
    private int snapDuration = 2000;
    /**
     * Tension of the OvershootInterpolator used by snapToEdge; attach raises it to 3.0 in
     * portrait, so the snap overshoots further in less time.
     */
    private float overshootTension = 1.5f;
    private int pendingTicks = 0;
    private static int DEFAULT_TIMEOUT = 60;
    /**
     * Cleared when removeMenuView takes the menu window down.
     */
    private boolean menuShown = false;
    private boolean touchLocked = false;
    private boolean dragging = false;
    private ImageView ballView;
    private ImageView followView;
    private RedPointView redPoint;
    /**
     * Badge flags derived from the counts by updateBadge; either one being true shows the red
     * point.
     */
    private boolean hasGift, hasMessage;
    private int messageCount, giftCount;
    /**
     * Last raw screen position seen on DOWN or MOVE; ACTION_UP compares it with the down position
     * to tell a tap from a drag.
     */
    private float lastRawX, lastRawY;
    /**
     * Created in attach with this object as callback, so every message it delivers runs
     * handleMessage; only what 0 is queued or removed here.
     */
    private Handler handler;
    static FloatBallManager instance;
    /**
     * Daemon timer, so it does not keep the process alive; release cancels it and sets it to null.
     */
    private Timer timer = new Timer(true);
    Activity activity;
    WindowManager windowManager;
    View menuView;
    /**
     * Window parameters of the ball, shared by every drag, snap, hide and reveal step; x and y are
     * offsets from the top-left because gravity is LEFT|TOP.
     */
    WindowManager.LayoutParams layoutParams;
    float screenWidth;
    float screenHeight;
    PopupWindow remindPopup;
    BallConfig ballInfo;
    /**
     * Action run when the slide in animateToX ends: 10 opens the user center, 20 plays the icon
     * animation, and it is reset to 0 afterwards.
     */
    private int pendingAction;
    /**
     * True while the reminder should be visible; attach checks it 400 ms after adding the window
     * to show the reminder again.
     */
    private boolean remindVisible;
    private String remindText;
    private RelativeLayout rootLayout;
    ValueAnimator snapAnimator;
    ValueAnimator hideAnimator;
    ValueAnimator moveAnimator;
    private int frequency;
    /**
     * True once hideToEdge finishes tucking the ball half off-screen; cleared by snapping,
     * revealing, opening the user center or showing the reminder.
     */
    private boolean hidden;
    /**
     * Raw screen position at ACTION_DOWN, used only for the tap test on ACTION_UP.
     */
    private float touchDownRawX;
    private float touchDownRawY;
    /**
     * Top-left the window is moved to during a drag: the raw finger position minus the touch
     * offset inside the ball.
     */
    float dragDeltaX;
    float dragDeltaY;
    /**
     * Touch offset inside the ball at ACTION_DOWN, kept so the ball does not jump to put its
     * corner under the finger.
     */
    private float touchDownX;
    private float touchDownY;
    private int onlineTime;
    /**
     * Orientation captured when the views were built; detach saves the position only while the
     * current orientation still matches it.
     */
    private int orientation;
    /**
     * Ball size in pixels (45 dp), set on each attach and used for the right-edge x when opening
     * the user center or revealing.
     */
    private int ballSize;

    private FloatBallManager() {
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static FloatBallManager getInstance() {
        if (instance == null) {
            instance = new FloatBallManager();
        }
        return instance;
    }

    /**
     * Builds the views, handler and layout parameters only while rootLayout is null, so calls
     * after detach reuse the same views and position, while calls after release rebuild them.
     * Screen size and orientation are captured only at build time.
     */
    public void attach(Activity activity) {
        if (this.rootLayout == null) {
            this.activity = activity;
            DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
            this.screenWidth = metrics.widthPixels;
            this.screenHeight = metrics.heightPixels;
            this.orientation = activity.getResources().getConfiguration().orientation;
            // Portrait gets a faster, springier snap: 1000 ms with tension 3.0 instead of 2000 ms
            // with 1.5.
            if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.snapDuration = 1000;
                this.overshootTension = 3.0f;
            }
            this.handler = new Handler(this);
            this.rootLayout = (RelativeLayout) ResourceUtils.inflateLayout(this.activity, "window_float_ball");
            this.ballView = (ImageView) ResourceUtils.findViewById(this.activity, this.rootLayout, "iv_float_ball");
            this.followView = (ImageView) ResourceUtils.findViewById(this.activity, this.rootLayout, "iv_float_follow");
            this.followView.setVisibility(View.GONE);
            // Picks the default or configured icon; it needs ballView, which is assigned just
            // above.
            this.refreshBallIcon();
            this.redPoint = new RedPointView(this.activity, this.ballView);
            this.ballView.setOnClickListener(this);
            this.ballView.setOnTouchListener(this);
            this.windowManager = this.activity.getWindowManager();
            // Runs after redPoint exists, so restoring the edge side also sets the red point's tip
            // side.
            this.initLayoutParams();
        }
        // Adding runs on every call; an exception here, such as adding a view that is already
        // attached, is only logged and leaves isAdd unchanged.
        try {
            Logger.debug("FloatBallMgr", "添加悬浮球");
            this.windowManager.addView(this.rootLayout, this.layoutParams);
            ZenvoNoPaySDK.isAdd = true;
            // Shows the reminder again 400 ms later if it was visible before detach;
            // showRemindPopup uses the ball's measured width for its offset.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (remindVisible) {
                        showRemindPopup();
                    }
                }
            }, 400);
            this.ballSize = DensityUtils.dp2px(this.activity, 45);
            Logger.debug("changeBallViewLocation", "球的大小：" + this.ballSize);
            // Starts the auto-hide countdown: after 4 s, handleMessage tucks the ball half
            // off-screen.
            this.handler.sendEmptyMessageDelayed(0, HIDE_DELAY);
        } catch (Exception e) {
            Logger.error("FloatBallMgr", e);
        }
    }

    /**
     * Shows the reminder text beside the ball, or only updates the text if the popup is already
     * up. The PopupWindow is created once and reused, but a fresh TextView is inflated each time
     * it is shown.
     */
    private void showRemindPopup() {
        Logger.debug("FloatBallMgr", "展示文案:" + this.remindText);
        // Nothing happens before the views exist or when there is no text.
        if ((this.rootLayout == null) || (TextUtils.isEmpty(this.remindText))) return;
        if ((this.remindPopup != null) && (this.remindPopup.isShowing())) {
            Logger.debug("FloatBallMgr", "showRemindPPW:1)");
            // 更新文案
            ((TextView) this.remindPopup.getContentView()).setText(this.remindText);
        } else {
            // 显示窗口
            if (this.remindPopup == null) {
                Logger.debug("FloatBallMgr", "showRemindPPW:2)");
                this.remindPopup = new PopupWindow(this.activity);
                this.remindPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                this.remindPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // An empty BitmapDrawable serves as the window background; the visible background
                // comes from the TextView set below.
                this.remindPopup.setBackgroundDrawable(new BitmapDrawable());
                this.remindPopup.setOutsideTouchable(false);
                this.remindPopup.setClippingEnabled(false);
                this.remindPopup.setTouchable(true);
                // Not focusable, so key input stays with the activity while the reminder is up.
                this.remindPopup.setFocusable(false);
            }
            Logger.debug("1111", "球的宽高：" + this.ballView.getWidth() + "," + this.ballView.getHeight());
            TextView textView = (TextView) this.activity.getLayoutInflater().inflate(ResourceUtils.getLayoutId(this.activity, "ppw_remind"), null);
            textView.setText(this.remindText);
            this.remindPopup.setContentView(textView);
            // Tapping the text closes it for good: remindVisible false stops attach from showing
            // it again.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remindPopup.dismiss();
                    remindVisible = false;
                }
            });
            int bgResId;
            int gravity;
            int destX;
            // The side is chosen by the ball's left x, not its center. On the left half the popup
            // uses bg_float_menu_right with the left animation; on the right half it uses the
            // mirrored pair.
            if (layoutParams.x < screenWidth / 2) {
                bgResId = ResourceUtils.getDrawableId(this.activity, "bg_float_menu_right");
                this.remindPopup.setAnimationStyle(ResourceUtils.getStyleId(this.activity, "ppw_left_animation"));
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                destX = 0;
            } else {
                bgResId = ResourceUtils.getDrawableId(this.activity, "bg_float_menu_left");
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                // Example: on a 1080 px wide screen at density 3, destX = 1080 - 132 = 948, which
                // is where a hidden ball is pulled to.
                destX = (int) screenWidth - DensityUtils.dp2px(this.activity, 44);
                Logger.debug("1111", "mWidthPixels:" + screenWidth);
                Logger.debug("1111", "destX:" + destX);
                Logger.debug("1111", "ppwwith:" + this.remindPopup.getWidth());
                this.remindPopup.setAnimationStyle(ResourceUtils.getStyleId(this.activity, "ppw_right_animation"));
            }
            textView.setBackgroundResource(bgResId);
            Logger.debug("FloatBallMgr", "isHide" + this.hidden);
            // A hidden ball is first moved to destX and gets its normal icon back, so the reminder
            // opens next to a fully shown ball.
            if (hidden) {
                // 展开到屏幕边缘
                this.layoutParams.x = destX;
                if (isActivityValid())
                    try {
                        this.windowManager.updateViewLayout(this.rootLayout, this.layoutParams);
                    } catch (Exception e) {
                    }
                this.hidden = false;

                refreshBallIcon();//更换ballview的icon
            }
            this.remindVisible = true;
            Logger.debug("FloatBallMgr", "showRemindPPW:3)");
            // showAtLocation measures x from the left edge for LEFT gravity and from the right
            // edge for RIGHT, so the popup lands one ball width plus 1 dp in from the screen side
            // the ball is on.
            int offsetX = this.ballView.getMeasuredWidth() + DensityUtils.dp2px(this.activity, 1);
            Logger.debug("1111", "mWMParams.x:" + this.layoutParams.x);
            Logger.debug("1111", "mWMParams.y:" + this.layoutParams.y);
            Logger.debug("1111", "offsetX:" + offsetX);
            this.remindPopup.showAtLocation(this.ballView, gravity, offsetX, 0);
            // Any dismissal goes to onDismiss, which queues the hide countdown again.
            this.remindPopup.setOnDismissListener(this);
            // 延时自动隐藏
            this.handler.sendEmptyMessageDelayed(0, HIDE_DELAY);
        }
    }


    /**
     * Queues the 4 s auto-hide when the reminder closes; earlier queued messages are not removed,
     * so a hide already pending can come sooner.
     */
    public void onDismiss() {
        this.handler.sendEmptyMessageDelayed(0, HIDE_DELAY);
    }

    /**
     * Sets up the ball's window and restores its saved position, always placed at a side edge.
     */
    private void initLayoutParams() {
        this.layoutParams = new WindowManager.LayoutParams();
        // Application window type, added through the activity's own WindowManager.
        this.layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key and input-method focus with the activity; LAYOUT_NO_LIMITS lets
        // x go negative so the ball can sit half off-screen when hidden.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 默认初始宽高
        this.layoutParams.width = DensityUtils.dp2px(this.activity, 45);
        this.layoutParams.height = this.layoutParams.width;
        // 读取X坐标并设置给控件

        layoutParams.x = PrefsUtils.getInt(this.activity, "lastX", 0);
        // The saved x is reduced to a side: on a 1080 px screen, a saved 300 becomes 0 and a saved
        // 700 becomes 1080 minus the 45 dp width.
        if (layoutParams.x < (screenWidth / 2)) {
            layoutParams.x = 0;
            if (redPoint != null)
                redPoint.setTipLayoutParams(TipSide.left);
        } else {
            layoutParams.x = (int) (screenWidth - layoutParams.width);
            if (redPoint != null)
                redPoint.setTipLayoutParams(TipSide.right);
        }
        refreshRedPoint();

        // 读取Y坐标并设置给控件
        this.layoutParams.y = PrefsUtils.getInt(this.activity, "lastY", ((int) (screenHeight - layoutParams.height)) / 2);
        if ((layoutParams.y < 0) || (layoutParams.y > screenHeight)) {
            this.layoutParams.y = ((int) (screenHeight - layoutParams.height)) / 2;
        }

        Logger.debug("FloatBallMgr", "initParams--x: " + layoutParams.x);
        Logger.debug("FloatBallMgr", "initParams--y: " + layoutParams.y);

        this.onlineTime = PrefsUtils.getInt(activity, BallConfig.ONLINE_TIME_KEY, 0);
        this.frequency = PrefsUtils.getInt(activity, BallConfig.FREQUENCY_KEY, 0);
    }

    /**
     * Removes the ball window only if the SDK flag says it is added, after cancelling the pending
     * hide and closing the reminder. Views and parameters are kept so attach can add them back.
     */
    public void detach(Activity activity) {
        if (ZenvoNoPaySDK.isAdd) {
            Logger.debug("FloatBallMgr", "悬浮被移除");
            dragging=false;
            if (this.handler != null && this.handler.hasMessages(0)) {
                this.handler.removeMessages(0);
            }
            if ((remindPopup != null) && (this.remindPopup.isShowing())) {
                this.remindPopup.dismiss();
            }

            if (this.rootLayout != null) {
                int currentOrientation = activity.getResources().getConfiguration().orientation;
                if (currentOrientation == this.orientation) {
                    // The saved x and y are what initLayoutParams reads back on the next build.
                    PrefsUtils.putInt(activity, "lastX", this.layoutParams.x);
                    PrefsUtils.putInt(activity, "lastY", this.layoutParams.y);
                }
                try {
                    // Animators are cancelled only after a successful removal; if
                    // removeViewImmediate throws, they keep running and isAdd stays true.
                    this.windowManager.removeViewImmediate(this.rootLayout);
                    if (this.hideAnimator != null && this.hideAnimator.isStarted()) {
                        this.hideAnimator.cancel();
                    }
                    if ((this.snapAnimator != null) && (this.snapAnimator.isStarted())) {
                        this.snapAnimator.cancel();
                    }
                    ZenvoNoPaySDK.isAdd = false;
                } catch (Exception ex) {
                    Logger.error("FloatBallMgr", ex);
                }
            }
        }
    }

    /**
     * Takes down the menu window, if any, and clears menuShown.
     */
    private void removeMenuView() {
        if (this.menuView != null) {
            this.windowManager.removeViewImmediate(this.menuView);
            this.menuView = null;
            this.menuShown = false;
        }
    }

    /**
     * Drops the ball and popup references so the next attach builds everything again; of the
     * windows, it removes only the menu, and the ball window is removed by detach.
     */
    public void release() {
        removeMenuView();
        this.rootLayout = null;
        this.remindPopup = null;
        Logger.debug("FloatBallMgr", "停止timer");
        if (timer != null) {
            // The timer is cancelled and set to null, so nothing can be scheduled on it again on
            // this instance.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        this.onlineTime = 2;
        this.pendingTicks = 0;
    }

    /**
     * Animates the ball from its current x to the nearer side edge with an overshoot, picking the
     * side by the ball's center. Example on a 1080 px screen with a 135 px ball: x 400 has center
     * 467, below 540, so it goes to 0; x 500 has center 567, so it goes to 945.
     */
    private void snapToEdge() {
        Logger.debug("FloatBallMgr", "adjustFloatballPos");

        int destX = 0;
        // 如果控件中心X<屏幕宽度的50%,移动到最左侧
        if (layoutParams.x + ballView.getWidth() / 2 < screenWidth / 2) {
            if (redPoint != null)
                redPoint.setTipLayoutParams(TipSide.left);
        } else {
            // 否则移动到最右侧
            destX = (int) screenWidth - ballView.getWidth();
            if (redPoint != null)
                redPoint.setTipLayoutParams(TipSide.right);
        }
        // Starts from the current x, so the snap continues from wherever a drag left the ball;
        // onTouch cancels it on the next touch.
        snapAnimator = ValueAnimator.ofFloat(layoutParams.x, destX);
        snapAnimator.setDuration(snapDuration);
        snapAnimator.setInterpolator(new OvershootInterpolator(this.overshootTension));
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                layoutParams.x = (int) x;
                if ((rootLayout != null) && (isActivityValid()))
                    try {
                        windowManager.updateViewLayout(rootLayout,
                                layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        snapAnimator.start();
        // Set at once, not at the end of the animation; the hide queued below fires after 4 s,
        // later than the longest 2 s snap.
        hidden = false;
        handler.sendEmptyMessageDelayed(0,
                HIDE_DELAY);
    }


    /**
     * Handles dragging and tap detection itself and returns true for every event, so the view's
     * own click handling never runs and taps reach onClick only through the ACTION_UP branch.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch stops a running snap and the pending auto-hide, so the ball stays visible
        // while the finger is down.
        if (snapAnimator != null)
            snapAnimator.cancel();
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug("FloatBallMgr", "----down---");
                dragging = true;
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.debug("FloatBallMgr", "---move--");
                dragging = true;
                // Restores the normal icon, replacing the half-hidden one while the ball is
                // dragged.
                refreshBallIcon();

                if ((remindPopup != null) && (remindPopup.isShowing()))
                    remindPopup.dismiss();
                remindVisible = false;

                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Subtracts the touch offset inside the ball: grabbing 20 px in from the ball's
                // left edge with the finger at raw x 300 gives x 280.
                dragDeltaX = (lastRawX - touchDownX);
                dragDeltaY = (lastRawY - touchDownY);
                // 确保不超过屏幕边缘
                if ((dragDeltaY >= 0.0F) && (dragDeltaY < screenHeight - layoutParams.height)) {
                    Logger.debug("FloatBallMgr", "curX--->" + dragDeltaX);
                    Logger.debug("FloatBallMgr", "curY--->" + dragDeltaY);
                    layoutParams.x = (int) dragDeltaX;
                    layoutParams.y = (int) dragDeltaY;
                    if ((isActivityValid()) && (rootLayout != null)) {
                        try {
                            windowManager.updateViewLayout(rootLayout, layoutParams);
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                refreshBallIcon();//更新icon
                Logger.debug("FloatBallMgr", "触发事件---up");
                dragging = false;
                // A tap is a release within 5 dp of the down point on both axes, measured against
                // the last MOVE position, or the down position itself if there was no move.
                float tolerance = DensityUtils.dp2px(this.activity, 5);
                float minX = lastRawX - tolerance;
                float maxX = lastRawX + tolerance;
                float minY = lastRawY - tolerance;
                float maxY = lastRawY + tolerance;
                if ((touchDownRawX >= minX) && (touchDownRawX <= maxX) && (touchDownRawY >= minY) && (touchDownRawY <= maxY)) {
                    // A tap on a hidden ball first slides it out; pendingAction 10 makes
                    // animateToX open the user center when that slide ends.
                    if (hidden) {
                        //如果悬浮球处于隐藏状态，先展开
                        revealFromEdge();
                        this.pendingAction = 10;//showMenu
                    } else {
                        this.onClick(this.ballView);
                    }
                } else {
                    snapToEdge();//回弹到屏幕边缘
                }

                break;
            // A cancelled gesture still snaps to an edge, so the ball is not left in mid-screen.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                snapToEdge();
                break;
        }
        return true;
    }

    /**
     * Acts for the ball view only and cancels the auto-hide without queueing it again. The x
     * passed on is where a hidden ball is placed first: 0 on the left half, or screen width minus
     * ballSize on the right, for example 1080 - 135 = 945.
     */
    public void onClick(View v) {
        int x = 0;
        if (v == this.ballView) {
            if (this.handler.hasMessages(0)) {
                this.handler.removeMessages(0);
            }
            this.remindVisible = false;
            Logger.debug("FloatBallMgr", "弹菜单");
            if (!(this.layoutParams.x < this.screenWidth / 2)) {
                x = (int)this.screenWidth - this.ballSize;
                Logger.debug("FloatBallMgr", "mWidthPixels:" + this.screenWidth);
                Logger.debug("FloatBallMgr", "destX:" + x);
            }

            //打开用户中心
            openUserCenter(x);
        }
    }

    /**
     * Swaps in the configured icon with a pop effect. It grows the window to 130 dp, scales the
     * image up and then down to 0.1, loads the icon, bounces to 1.2 and back to 1.0, and finally
     * shrinks the window and shows the reminder. Touch and click listeners are removed for the
     * whole sequence.
     */
    private void playIconAnimation() {
        // 放大
        this.setBallEnlarged(true);
        this.ballView.animate().scaleX(1.2F).scaleY(1.2F).setDuration(300L)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        ballView.setOnTouchListener(null);
                        ballView.setOnClickListener(null);
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        // Scales to the value already reached, so this step only holds the
                        // enlarged size for 200 ms.
                        ballView.animate().scaleX(1.2F).scaleY(1.2F).setDuration(200L).setListener(new SimpleAnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                ballView.animate().scaleX(0.1f).scaleY(0.1f).setDuration(200L).setListener(new SimpleAnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        if (ballView != null) {
                                            ballView.animate().setListener(null);
                                            long currentTime = System.currentTimeMillis() / 1000;
                                            // Times are in seconds. Example: with a show window
                                            // from 1000 to 2000 and nothing stored, running at
                                            // 1500 stores 1500 as the first load time, which
                                            // refreshBallIcon needs in order to keep the
                                            // configured icon.
                                            if ((currentTime >= ballInfo.getShowStartTime()) && (currentTime <= ballInfo.getShowEndTime())) {
                                                long time = PrefsUtils.getLong(activity, "load_ball_icon_time", 0L);
                                                if ((time == 0) || (time < ballInfo.getShowStartTime())) {
                                                    //记录首次替换图片的时间
                                                    PrefsUtils.putLong(activity, "load_ball_icon_time", currentTime);
                                                }
                                            }
                                            ImageLoader.getInstance(activity).load(ballInfo.getIcon(), ballView);
                                            // followView is visible only while the new icon
                                            // bounces in.
                                            followView.setVisibility(View.VISIBLE);
                                            ballView.animate().scaleY(1.2f).scaleX(1.2f)
                                                    .setDuration(150).setListener(new SimpleAnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animator) {

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animator) {
                                                    ballView.animate().scaleY(1.0f).scaleX(1.0f)
                                                            .setDuration(150).setListener(new SimpleAnimatorListener() {
                                                        @Override
                                                        public void onAnimationStart(Animator animator) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animator animator) {
                                                            // The listeners come back only here, so the ball
                                                            // ignores touches for the 1000 ms the chain takes
                                                            // (300+200+200+150+150).
                                                            ballView.setOnTouchListener(FloatBallManager.this);
                                                            ballView.setOnClickListener(FloatBallManager.this);
                                                            // Shrinking shifts x and y back by 42.5 dp, undoing
                                                            // the shift made when enlarging.
                                                            setBallEnlarged(false);
                                                            // ViewPropertyAnimator keeps its listener for later
                                                            // animate() calls on this view, so it is cleared to
                                                            // stop this ending from running again.
                                                            ballView.animate().setListener(null);

                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    showRemindPopup();
                                                                }
                                                            }, 400);
                                                            followView.setVisibility(View.GONE);
                                                        }
                                                    }).start();
                                                }
                                            }).start();
                                        }
                                    }
                                }).start();
                            }

                        }).start();
                    }
                }).start();
    }

    /**
     * Every message, whatever its what, hides the ball halfway past the nearer edge. Example with
     * a 135 px ball on a 1080 px screen: the left half gives -135/2 = -67, the right half gives
     * 1080 - 67 = 1013. Returns true so the Handler does no further handling.
     */
    public boolean handleMessage(Message msg) {
        int destX;
        if (layoutParams.x < (screenWidth / 2)) {
            destX = -ballView.getWidth() / 2;
        } else {
            destX = (int) screenWidth - ballView.getWidth() / 2;
        }
        hideToEdge(destX);
        return true;
    }

    /**
     * A hidden ball jumps straight to destX, without animation, before UserCenterActivity starts;
     * refreshBallIcon then replaces the half-hidden icon.
     */
    private void openUserCenter(int destX) {

        if (hidden) {
            //如果当前处于隐藏,现在展开
            this.layoutParams.x = destX;
            if (isActivityValid())
                try {
                    windowManager.updateViewLayout(this.rootLayout, this.layoutParams);
                } catch (Exception e) {

                }
            hidden = false;
        }
        // 跳到个人中心
        Intent intent = new Intent(this.activity, UserCenterActivity.class);
        activity.startActivity(intent);
        refreshBallIcon();
    }

    /**
     * 隐藏悬浮球
     */
    private void hideToEdge(final int destX) {
        // Skipped when the ball is already hidden or not in the window; otherwise slides x to
        // destX over 200 ms.
        Logger.debug("FloatBallMgr", "isHide:" + hidden);
        if ((hidden) || (!ZenvoNoPaySDK.isAdd)) return;
        Logger.debug("FloatBallMgr", "rl_float:" + this.rootLayout.getWidth());
        //如果在左侧，则将宽度的一半隐藏
        Logger.debug("FloatBallMgr", "移动距离:" + destX);
        Logger.debug("FloatBallMgr", "destX:" + destX);
        Logger.debug("FloatBallMgr", "mWMParams.x前:" + this.layoutParams.x);
        this.hideAnimator = ValueAnimator.ofFloat(this.layoutParams.x, destX);
        this.hideAnimator.setDuration(200L);
        this.hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                layoutParams.x = (int) x;
                if ((rootLayout != null) && (isActivityValid()))
                    try {
                        windowManager.updateViewLayout(rootLayout, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        Logger.debug("FloatBallMgr", "mWMParams.x后:" + this.layoutParams.x);
        this.hideAnimator.addListener(new Animator.AnimatorListener() {
            // Set when detach cancels the slide, so a cancelled slide never marks the ball hidden
            // or swaps its icon.
            private boolean cancelled;

            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                // The side is read from the sign of destX: handleMessage passes a negative x for
                // the left edge and a positive one for the right.
                if (destX <= 0) {
                    ballView.setImageResource(
                            ResourceUtils.getDrawableId(activity,
                                    "ic_float_inner_off_left"));
                    hidden = true;
                } else {
                    ballView.setImageResource(
                            ResourceUtils.getDrawableId(activity,
                                    "ic_float_inner_off_right"));
                    hidden = true;
                }
            }

            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        this.hideAnimator.start();
    }

    /**
     * Slides the ball to x over 300 ms, then runs pendingAction once; hidden is cleared before the
     * slide starts.
     */
    private void animateToX(float x) {
        hidden = false;
        moveAnimator = ValueAnimator.ofFloat(layoutParams.x, x);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fx = (Float) animation.getAnimatedValue();
                layoutParams.x = (int) fx;
                if ((rootLayout != null) && (isActivityValid()))
                    try {
                        windowManager.updateViewLayout(rootLayout, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        moveAnimator.setDuration(300);
        moveAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs the queued action only after the ball is fully out; clearing it afterwards
                // means a later reveal does nothing extra.
                switch (pendingAction) {
                    case 10://打开用户中心
                        onClick(ballView);
                        break;
                    case 20://播放图标动画
                        playIconAnimation();
                        break;
                }
                pendingAction = 0;
            }

        });
        moveAnimator.start();
    }

    public boolean isActivityValid() {
        // Guards every updateViewLayout call, so a finishing activity's window is not updated.
        return (activity != null) && (!activity.isFinishing());
    }

    /**
     * 刷新小红点
     */
    public void refreshRedPoint() {

        // Does nothing before attach creates the red point. With a message or a gift it shows the
        // point and posts a StateEvent on EventBus; hiding the point posts no event.
        if (redPoint != null) {
            if (hasGift || hasMessage) {
                redPoint.show();
                EventBus.getDefault().post(new StateEvent(hasMessage, hasGift));
            } else {
                redPoint.hide();
            }
        }
    }

    public boolean isHasMessage() {
        return hasMessage;
    }

    public boolean isHasGift() {
        return hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    /**
     * Turns the counts into flags, with zero or a negative count meaning none, then refreshes the
     * red point. Example: 3 messages and 0 gifts give hasMessage true and hasGift false, so the
     * point shows and StateEvent(true, false) is posted.
     */
    public void updateBadge() {
        if (getMessageCount() <= 0)
            setHasMessage(false);
        else if (getMessageCount() > 0)
            setHasMessage(true);

        if (getGiftCount() <= 0)
            setHasGift(false);
        else if (getGiftCount() > 0) {
            setHasGift(true);
        }
        Logger.debug("FloatBallMgr", "新礼包的数量：" + getGiftCount());
        Logger.debug("FloatBallMgr", "新消息的数量：" + getMessageCount());
        refreshRedPoint();
    }

    /**
     * Chooses between the bundled ic_float_ball_pre icon and the remote configured one. The remote
     * icon needs three things: a full URL, a stored first load time inside the show window, and a
     * current time inside it too. Example in seconds: window 1000 to 2000 with 1500 stored uses
     * the remote icon at 1800 and the default at 2100.
     */
    private void refreshBallIcon() {
        if (ballInfo == null) {
            ballView.setImageResource(
                    ResourceUtils.getDrawableId(activity, "ic_float_ball_pre"));

        } else {
            if (GameInfo.isFullUrl(ballInfo.getIcon())) {
                long time = PrefsUtils.getLong(activity, "load_ball_icon_time", 0L);//首次替换图片时间
                // The stored time is in seconds, while DateFormatter receives milliseconds.
                Logger.debug("FloatBallMgr", "上次首次更换图片的时间" + DateFormatter.format(time * 1000));
                long currentTime = System.currentTimeMillis() / 1000;
                if (time >= ballInfo.getShowStartTime() && time <= ballInfo.getShowEndTime()) {//首次显示时间在图标范围内
                    if (currentTime >= ballInfo.getShowStartTime() && currentTime <= ballInfo.getShowEndTime()) {//当前时间范围在图标显示的范围内
                        ImageLoader.getInstance(activity).load(ballInfo.getIcon(), ballView);
                    } else {
                        ballView.setImageResource(
                                ResourceUtils.getDrawableId(activity, "ic_float_ball_pre"));
                    }
                } else {
                    ballView.setImageResource(
                            ResourceUtils.getDrawableId(activity, "ic_float_ball_pre"));
                }

            } else {
                Logger.debug("FloatBallMgr", "链接地址不对");
                ballView.setImageResource(
                        ResourceUtils.getDrawableId(activity, "ic_float_ball_pre"));
            }
        }
    }

    private void setBallEnlarged(boolean enlarged) {
        // Switches the window between 130 dp and 45 dp and shifts x and y by 42.5 dp, half the 85
        // dp difference, so the ball's center stays in place. The new size takes effect by
        // removing and re-adding the window, and errors from that are ignored.
        this.layoutParams.width = DensityUtils.dp2px(this.activity, enlarged ? 130 : 45);
        this.layoutParams.height = this.layoutParams.width;
        float deltaXY;
        if (enlarged) {
            deltaXY = DensityUtils.dp2px(this.activity, -42.5F);
        } else {
            deltaXY = DensityUtils.dp2px(this.activity, 42.5F);
        }
        this.layoutParams.x += (int) deltaXY;
        this.layoutParams.y += (int) deltaXY;
        try {
            // detach saves the shifted x and y to preferences when the orientation matches.
            detach(this.activity);
            attach(this.activity);
        } catch (Exception e) {
        }
    }

    /**
     * Brings a hidden ball fully back on its side: to 0 on the left half, otherwise to the screen
     * width minus ballSize.
     */
    private void revealFromEdge() {
        refreshBallIcon();
        if (layoutParams.x < screenWidth / 2) {
            animateToX(0);
        } else {
            animateToX((int) screenWidth - ballSize);
        }
    }

    /**
     * Side of the ball the red point tip is placed on, matching the edge the ball rests at.
     */
    public static enum TipSide {
        left, right;
    }
}
