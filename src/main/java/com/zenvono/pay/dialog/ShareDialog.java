/*
 * Full-screen translucent dialog that shares a remote image to one of two screens of a single
 * messaging app, copies a share link, asks for a reload or closes. onCreate wires every action
 * view to this dialog's onClick and asks DialogFactory for a loading dialog, which
 * LoadingDialogSetter stores through setLoadingDialog. Sharing loads the image, saves it to a
 * local file and starts an ACTION_SEND intent aimed at a fixed component. Every action except
 * share and copy closes the dialog through onBackPressed, which slides the panel out before
 * dismissing.
 */
package com.zenvono.pay.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.R;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.network.ImageLoader;
import com.zenvono.pay.util.BitmapFileUtils;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.DialogFactory;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.util.ToastUtils;
import com.zenvono.pay.view.LoadingDialog;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * 分享的dialog
 *
 */
public final class ShareDialog extends AlertDialog implements View.OnClickListener {
    private View cancelView;

    private View wxSessionView;

    private View wxTimelineView;

    private View copyView;

    private View refreshView;

    private View mainView;

    private View backgroundView;
    /**
     * Remote image that shareImage downloads and sends.
     */
    private final String imageUrl;

    /**
     * Delivered asynchronously by LoadingDialogSetter from onCreate; shareImage shows and hides
     * it, so it has to have arrived before a share click.
     */
    private LoadingDialog loadingDialog;

    public ShareDialog(Context context, String imageUrl, String shareUrl) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
    }

    public final LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public final void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    /**
     * Link copied to the clipboard, also passed to BitmapFileUtils when the shared image is saved.
     */
    private final String shareUrl;

    public final String getShareUrl() {
        return shareUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "dialog_share"), null);

        setContentView(mainView);
        // Touching outside the content or pressing back cancels the dialog.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        cancelView = mainView.findViewById(ResourceUtils.getViewId(getContext(), "actionCancel"));
        wxSessionView = mainView.findViewById(ResourceUtils.getViewId(getContext(), "shareUseWxSession"));
        wxTimelineView = mainView.findViewById(ResourceUtils.getViewId(getContext(), "shareUseWxTimeline"));
        copyView = mainView.findViewById(ResourceUtils.getViewId(getContext(), "shareUseCopy"));
        refreshView = mainView.findViewById(ResourceUtils.getViewId(getContext(), "shareRefresh"));
        backgroundView = mainView.findViewById(ResourceUtils.getViewId(getContext(), "background"));
        wxSessionView.setOnClickListener(this);
        wxTimelineView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        // The loading dialog comes back through a callback rather than a return value, arriving in
        // LoadingDialogSetter.invoke.
        DialogFactory.createLoadingDialog(getContext(), new LoadingDialogSetter());
    }

    public void onClick(View v) {
        if (v == wxSessionView) {
            shareImage(false);
            return;
        }
        if (v == wxTimelineView) {
            shareImage(true);
            return;
        }
        if (v == copyView) {
            CommonUtils.copyToClipboard(shareUrl, getContext());
            ToastUtils.show(getContext(), "\u5df2\u590d\u5236\u94fe\u63a5\u81f3\u7c98\u8d34\u677f");
            return;
        }
        if (v == refreshView) {
            // Reload is forwarded to the SDK-wide listener when one is registered, and the dialog
            // closes either way.
            ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();
            if (sdkListener != null) {
                sdkListener.onReload();
            }
            onBackPressed();
            return;
        } else {
            // Cancel, the background and any other view close the dialog.
            onBackPressed();
            return;
        }
    }

    private final void shareImage(final boolean timeline) {
        // Skips a second show call when an earlier tap is still loading.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Requests the image at 750 by 1334; both callbacks hide the loading dialog before acting.
        ImageLoader.getInstance(getContext()).load(imageUrl, 750, 1334, new ImageLoader.ImageCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
                // The bitmap is written to a file first because the send intent carries a file URI
                // stream rather than the bitmap itself.
                File localFile = BitmapFileUtils.saveBitmap(getContext(), bitmap, getShareUrl());
                Intent wechatShare = new Intent("android.intent.action.SEND");
                wechatShare.setType("image/*");
                wechatShare.putExtra("android.intent.extra.STREAM", Uri.fromFile(localFile));
                // timeline true picks the timeline screen and false the single-chat image screen;
                // setting the component makes the intent explicit, so no chooser appears.
                String componentClass = timeline?"com.tencent.mm.ui.tools.ShareToTimeLineUI": "com.tencent.mm.ui.tools.ShareImgUI";
                wechatShare.setComponent(new ComponentName("com.tencent.mm", componentClass));
                getContext().startActivity(wechatShare);
            }

            @Override
            public void onLoadFailed(String msg) {
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
                ToastUtils.show(getContext(), ZenvoNoPaySDK.getString("qrcode_error"));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Dismiss waits 200 ms to match the duration of the fade and slide started by
        // animatePanel(false).
        animatePanel(false);
        ((LinearLayout)findViewById(R.id.sharePanel)).postDelayed(new Runnable() {
            public final void run() {
                dismiss();
            }
        }, 200L);
    }

    /**
     * Showing fades the background in over 200 ms and moves the panel to translationY 0 over 300
     * ms; hiding fades it out and slides the panel down by its own height over 200 ms.
     */
    private final void animatePanel(boolean show) {
        if (show) {
            backgroundView.animate().alpha(1.0F).setDuration(200L).start();
            ((LinearLayout)findViewById(R.id.sharePanel)).setRotationY(((LinearLayout)findViewById(R.id.sharePanel)).getHeight());
            ((LinearLayout)findViewById(R.id.sharePanel)).animate().translationY(0.0F).setDuration(300L).start();
        } else {
            backgroundView.animate().alpha(0.0F).setDuration(200L).start();
            ((LinearLayout)findViewById(R.id.sharePanel)).animate().translationY(((LinearLayout)findViewById(R.id.sharePanel)).getHeight()).setDuration(200L).start();
        }
    }

    /**
     * Written as a Kotlin Function1 so it can be passed where a one-argument Kotlin function is
     * expected; super(1) declares that arity.
     */
    private final class LoadingDialogSetter extends Lambda implements Function1 {
        public final void store(Dialog dialog) {
            setLoadingDialog((LoadingDialog)dialog);
        }

        LoadingDialogSetter() {
            super(1);
        }

        @Override
        public Object invoke(Object dialog) {
            store((Dialog)dialog);
            // A Kotlin function returning Unit must hand back Unit.INSTANCE.
            return Unit.INSTANCE;
        }
    }

}
