package com.zenvono.pay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.core.util.Logger;
import com.zenvono.pay.activity.FullScreenWebActivity;
import com.zenvono.pay.util.DensityUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.model.SdkConfig;

import java.lang.reflect.Method;

public class NoticeDialog extends BaseDialog implements View.OnClickListener{

    private TextView titleView;
    private WebView contentView;
    private Button confirmButton;
    private Activity activity;

    private SdkConfig notice;
    private RelativeLayout closeLayout;

    public NoticeDialog(Context context, SdkConfig notice) {
        super(context);
        activity = (Activity) context;
        this.notice = notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(ResourceUtils.getLayoutId(getContext(),"dialog_notice"),null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(rootView);
        contentView = (WebView) this.findViewById(ResourceUtils.getViewId(activity,"webView_content"));
        WebSettings settings = contentView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // The HTML string is loaded with a null base URL and an explicit utf-8 encoding, matching
        // the default set just above.
        contentView.loadDataWithBaseURL(null, notice.getAppName(), "text/html", "utf-8", null);
        confirmButton = (Button) this.findViewById(ResourceUtils.getViewId(activity,"syvotor_btn_confirm"));
        closeLayout = (RelativeLayout) this.findViewById(ResourceUtils.getViewId(activity,"rl_notice_close"));
        confirmButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        String buttonText = notice.getAppIcon();
        if (!TextUtils.isEmpty(buttonText)) {
            confirmButton.setText(buttonText);
        }
        titleView = (TextView) this.findViewById(ResourceUtils.getViewId(activity,"tv_notice_title"));
        String titleText = notice.getAppId();
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtils.dp2px(activity.getBaseContext(), 287f);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);

        String url = notice.getAppUrl();
        // Hiding the close area leaves only the confirm button, which for this URL ends the
        // process.
        if("zy://go_finish".equals(url)) {
            closeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (confirmButton == view) {
            // A null URL becomes "", so the checks below see an empty string rather than null.
            String url = TextUtils.isEmpty(notice.getAppUrl())?"":notice.getAppUrl();
            if (TextUtils.isEmpty(url)) {
                dismiss();
            } else if (url.startsWith("zy://")) {
                // the part after the last slash names a public no-arg method of this dialog
                String method = url.substring(url.lastIndexOf("/")+1);
                Logger.debug(FullScreenWebActivity.TAG, "使用反射方法名："+method);
                try {
                    Method m = this.getClass().getMethod(method);
                    m.invoke(this);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug(FullScreenWebActivity.TAG, "异常情况不能启动的方法名" + e.getMessage());
                    dismiss();
                }
            } else if (url.startsWith("http:")||url.startsWith("https:")) {
                Intent intent = new Intent(activity, FullScreenWebActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
                dismiss();
            }
        } else if (closeLayout == view) {
            dismiss();
        }
    }

    /**
     * Reached only through the reflective call. It kills this app's process immediately, so
     * nothing after it in onClick runs.
     */
    public void go_finish() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onBackPressed() {
        String url = notice.getAppUrl();
        if(!"zy://go_finish".equals(url)) {
            super.onBackPressed();
        }
    }
}
