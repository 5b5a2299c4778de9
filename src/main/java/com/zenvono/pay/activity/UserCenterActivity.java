/*
 * Shows the personal center for the cached user: name, avatar, a bound-phone label, a guest tip,
 * and red dots for messages and gifts. initViews builds the layout from onCreate instead of
 * through onCreateView, which returns null. Clicks go through onMyClick to phone bind or unbind
 * (request codes 1 and 3), password change, payment records, customer service, gifts, messages,
 * the forum page, the logout confirm dialog, back and close. onActivityResult updates the phone
 * label for those two request codes, and onResume refreshes the red dots from FloatBallManager.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.ServiceConfig;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.dialog.GuestIntroDialog;
import com.zenvono.pay.util.ActivityNavigator;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.network.ImageLoader;
import com.zenvono.pay.model.UserInfo;

/**
 * 个人中心
 */
public class UserCenterActivity extends BaseActivity {

    private ImageView backView,closeView,headView,msgTipView,giftTipView,guestTipView;
    private TextView nameView,bindView,titleView;
    private RelativeLayout updatePwdLayout,rechargeRecordLayout,kefuLayout;
    private FrameLayout snsLayout,giftLayout,msgLayout;
    private Button changeUserButton;

    /**
     * Read once when the activity is constructed and may be null; onMyClick and initViews check it
     * before use.
     */
    private UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
    private ZenvoNoPaySDK sdk = ZenvoNoPaySDK.getInstance();

    @Override
    protected void onInitData() {
    }

    @Override
    protected void onInitViews() {}

    @Override
    protected void onMyClick(View v) {
        // One Intent is shared by all branches; each branch that starts an activity sets its
        // target class, and the other branches leave it unused.
        Intent intent =  new Intent();
        // The mobile field decides the action: no mobile starts binding with request code 1, a
        // bound mobile starts unbinding with request code 3, and onActivityResult matches on these
        // two codes.
        if (bindView == v && userInfo != null) {//绑定手机
            if(TextUtils.isEmpty(userInfo.getMobile())){//绑定手机
                intent.setClass(this, BoundPhoneActivity.class);
                intent.putExtra("title",ZenvoNoPaySDK.getString("bind_phone"));
                startActivityForResult(intent, 1);
            }else{//解绑手机
                intent.setClass(this, BoundPhoneActivity.class);
                intent.putExtra("title",ZenvoNoPaySDK.getString("unbind_phone"));
                startActivityForResult(intent, 3);
            }

        }else if (changeUserButton == v) {//切换账户
            showLogoutDialog();
        }else if (updatePwdLayout == v) {
            intent.setClass(this,RevisePasswordActivity.class);
            startActivity(intent);
        }else if (rechargeRecordLayout == v) {
            intent.setClass(this, PayRecordActivity.class);
            startActivity(intent);
        }  else if (kefuLayout == v) {//客服
            ActivityNavigator.openCustomerService(this);
        } else if (giftLayout == v) {//礼包
            ActivityNavigator.openGift(this);
        } else if (msgLayout == v) {//消息
            ActivityNavigator.openMessage(this);
        }else if (closeView == v) {//关闭界面
            // Close calls finishAll, while back finishes only this screen.
            finishAll();
        }else if (v == backView) {
            finish();
        }else if (v == guestTipView) {
        	// The guest introduction dialog is shown only while the activity is available.
        	if(activityIsAvailable())
        		new GuestIntroDialog(this).show();
        }else if(snsLayout == v){
            // Opens the forum home page full-screen, passing the URL under the "url" extra.
            intent.setClass(this, FullScreenWebActivity.class);
            intent.putExtra("url", ServiceConfig.getHomeUrl());
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView() {
        // Returns no view because initViews sets the content directly from onCreate.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews(){

        // The layout and each view id are looked up by name through ResourceUtils at runtime
        // rather than through generated resource constants.
        setContentView(getLayoutInflater().inflate(ResourceUtils.getLayoutId(this, "activity_ucenter"),null));
        backView = (ImageView) findViewById(ResourceUtils.getViewId(this, "iv_back"));
        closeView = (ImageView) findViewById(ResourceUtils.getViewId(this, "iv_close"));
        headView = (ImageView) findViewById(ResourceUtils.getViewId(this, "iv_head"));
        guestTipView = (ImageView) findViewById(ResourceUtils.getViewId(this, "tv_guest_tip"));
        nameView = (TextView) findViewById(ResourceUtils.getViewId(this, "tv_name"));
        titleView = (TextView) findViewById(ResourceUtils.getViewId(this, "syvotor_title_tv"));
        titleView.setText(this.getString("af_user_center"));
        bindView = (TextView) findViewById(ResourceUtils.getViewId(this, "tv_bind"));
        guestTipView.setOnClickListener(this);
        msgTipView = (ImageView)findViewById(ResourceUtils.getViewId(this, "iv_msg_tip"));
        giftTipView = (ImageView)findViewById(ResourceUtils.getViewId(this, "iv_gift_tip"));

        kefuLayout =(RelativeLayout)findViewById(ResourceUtils.getViewId(this, "rl_kefu"));
        giftLayout =(FrameLayout)findViewById(ResourceUtils.getViewId(this, "rl_gift"));
        msgLayout =(FrameLayout)findViewById(ResourceUtils.getViewId(this, "rl_msg"));
        snsLayout =(FrameLayout)findViewById(ResourceUtils.getViewId(this, "rl_sns"));
        updatePwdLayout =(RelativeLayout)findViewById(ResourceUtils.getViewId(this, "rl_update_pwd"));
        rechargeRecordLayout =(RelativeLayout)findViewById(ResourceUtils.getViewId(this, "rl_recharge_record"));

        updatePwdLayout.setOnClickListener(this);
        rechargeRecordLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        snsLayout.setOnClickListener(this);

        backView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        changeUserButton = (Button) findViewById(ResourceUtils.getViewId(this, "bt_change_user"));
        changeUserButton.setOnClickListener(this);

        bindView.setOnClickListener(this);

        if (userInfo != null) {
            //是否是游客模式
            boolean isGuest = userInfo.getRegType() == 6 && TextUtils.isEmpty(userInfo.getMobile());
            nameView.setText("账号:" + userInfo.getUsername());
            if (isGuest) {
                guestTipView.setVisibility(View.VISIBLE);
            }else{
                guestTipView.setVisibility(View.GONE);
            }
            ImageLoader.getInstance(this).load(userInfo.getAvatar(), headView);
            // An unbound account shows an underlined prompt, while a bound one shows the masked
            // number underlined in green through Html.fromHtml.
            if (TextUtils.isEmpty(userInfo.getMobile())) {
                bindView.setText(Html.fromHtml("<u>" +ZenvoNoPaySDK.getString("af_unbind") + "</u>"));
            }else{
                bindView.setText(Html.fromHtml("<u><font color=\"#6ed23a\">" + CommonUtils.maskPhone(userInfo.getMobile()) + "</font></u>"));
            }
        }
        // The forum entry is made visible only when ServiceConfig is enabled; otherwise it keeps
        // the visibility set in the layout.
        if (ServiceConfig.isEnabled()) {// 启动论坛
        	snsLayout.setVisibility(View.VISIBLE);
        	snsLayout.setOnClickListener(this);
        }
    }

    @Override
    public String getSyvotorTitle() {
        return null;
    }
    
    
    /**
     * Cancel only dismisses the dialog; confirm dismisses it and then calls changeAccount, and the
     * dialog is shown only while the activity is available.
     */
    public void showLogoutDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), null,ZenvoNoPaySDK.getString("af_cancel"), ZenvoNoPaySDK.getString("af_affirm"));
        dialog.setMessage(getString("son_account_exit"));
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // 退出登录
                ZenvoNoPaySDK.getInstance().changeAccount(
                        UserCenterActivity.this.getActivity());
            }
        });
        if(getActivity().activityIsAvailable())
        	dialog.show();
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(getTag(), "requestCode:" + requestCode);
        Logger.debug(getTag(), "resultCode:" + resultCode);
        // Each branch updates the label only for the matching success result; the bind branch
        // reads the mobile from the same userInfo object, so the label shows whatever that object
        // holds at that moment.
        if (requestCode == 1) {
            if (resultCode == BoundPhoneActivity.resultBound) {//手机绑定成功返回
                bindView.setText(Html.fromHtml("<u><font color=\"#6ed23a\">" + CommonUtils.maskPhone(userInfo.getMobile()) + "</font></u>"));
            }

        }else if (requestCode == 3) {
            if (resultCode == BoundPhoneActivity.resultUnbound) {
                bindView.setText(Html.fromHtml("<u>" + ZenvoNoPaySDK.getString("af_unbind") + "</u>"));
            }
        }
    }

    //更新小红点状态
    public void updateTipVisibility(){
        // Each dot is visible exactly when FloatBallManager reports pending messages or gifts, and
        // hidden otherwise.
        if(FloatBallManager.getInstance().isHasMessage()){
            msgTipView.setVisibility(View.VISIBLE);
        }else{
            msgTipView.setVisibility(View.GONE);
        }
        if(FloatBallManager.getInstance().isHasGift()){
            giftTipView.setVisibility(View.VISIBLE);
        }else{
            giftTipView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the dots update after returning from the message or gift
        // screens.
        updateTipVisibility();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the float ball's red point is refreshed once
        // this screen is left.
        FloatBallManager.getInstance().refreshRedPoint();
    }
}
