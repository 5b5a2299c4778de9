/*
 * Shows a message body passed in as an HTML string in a WebView, with a top progress bar and a
 * title taken from the launching Intent. onCreateView builds and configures the WebView and
 * registers the "sdk" JavaScript bridge, and onCreate then loads the HTML, so the view setup must
 * come first. Links are routed by scheme: http and https load in place, other schemes go to the
 * system, and "zy" URLs become a message to the handler. The handler finishes the activity and
 * reflectively calls a public no-argument method on this class. The loaded HTML is kept in
 * htmlContent so onPageFinished can restore it when navigation ends on a blank page.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.core.util.DeviceInfo;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ToastUtils;
import com.zenvono.pay.util.WebViewUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class MessageDetailsActivity extends BaseActivity implements BaseActivity.UserChangeListener {

    public static final String logTag = MessageDetailsActivity.class.getSimpleName();
    private ProgressBar progressBar;
    WebView webView;
    public TextView titleView;
    private String htmlContent;

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 255:  //调用java方法
                    invokeMethodByName(msg);

                    break;
            }
        }
    };

    /**
     * Looks the method up with getDeclaredMethod and no parameter types, so only no-argument
     * methods declared on the runtime class itself match, not inherited ones. A missing name
     * throws NoSuchMethodException, which is caught and printed like any other failure.
     */
    protected void invokeMethodByName(Message msg) {
        try {
            // finish() runs before the lookup, so the activity closes even when no method matches
            // or the call throws.
            finish();
            String methodName = (String) msg.obj;
            Method method = this.getClass().getDeclaredMethod(methodName);
            // Non-public matches are skipped silently.
            if (Modifier.isPublic(method.getModifiers()))
                method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
        // webView is assigned in onCreateView, so that must already have run when these calls
        // execute.
        WebViewUtil.configure(this, webView);
        loadHtml(this, webView);
    }

    /**
     * 加载Intent中传入的html内容
     */
    public void loadHtml(Activity context, WebView webView) {
        String html = context.getIntent().getStringExtra("html");
        Logger.debug(FullScreenWebActivity.TAG, "html=====>" + html);
        if (!TextUtils.isEmpty(html)) {
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            // Kept so onPageFinished can reload the same content.
            htmlContent = html;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView() {
        View view = inflateViewByXML("activity_message_details");
        progressBar = (ProgressBar) findViewByName(view, "progressBar_top");
        webView = (WebView) findViewByName(view, "webView");
        titleView = (TextView) findViewByName(view, "tv_content_title");
        titleView.setText(getIntent().getStringExtra("content_title"));
        webView.getSettings().setJavaScriptEnabled(true);// 页面支持JavaScript
        webView.getSettings().setBlockNetworkImage(false);
        // initWebView later sets LOAD_NO_CACHE, and that later setting is the one that stays.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setDomStorageEnabled(true);// 保存本地存储
        String agent = webView.getSettings().getUserAgentString();
        // Appends an SDK marker and DeviceInfo.sdkVersion to the default agent string so the page
        // can identify the client.
        webView.getSettings().setUserAgentString(agent + "/sample_mobile_android_sdk" + DeviceInfo.sdkVersion);
        // getJsInterface builds a new object on each call, so the instance checked here is not the
        // one registered; page scripts reach it as "sdk".
        if (getJsInterface() != null)
            webView.addJavascriptInterface(getJsInterface(), "sdk");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        setOnUserChangeListener(this);
        initWebView();
        return view;
    }


    private void initWebView() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.debug(logTag, "当前加载进度:" + newProgress);
                // At 100 the bar is hidden, and any lower value shows it again and updates it, so
                // a later navigation brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            //注入alert的回调方法
            @Override
            public boolean onJsAlert(WebView webView, String url, String message,
                                     final JsResult result) {
                ToastUtils.show(MessageDetailsActivity.this, message);
                // The message is shown as a toast, and returning false leaves the alert to the
                // WebView's default handling as well.
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug(logTag, "加载的url---》》" + url);
                String uriScheme = Uri.parse(url).getScheme();
                // Relative or scheme-less URLs fall through to normal WebView loading.
                if (uriScheme == null) return false;
                switch (uriScheme) {
                    case "https":
                    case "http":
                        //webView实现webclient方法去处理
                        return false;
                    case "zy": {
                        // zy协议：取url最后一段作为方法名，交给handler调用
                        String methodName = url.substring(url.lastIndexOf("/") + 1);
                        Message message = Message.obtain();
                        message.obj = methodName;
                        message.what = 255;
                        handler.sendMessage(message);
                    }
                    return true;

                    // Other schemes go to the system with ACTION_VIEW; if startActivity throws,
                    // for example because no app handles the scheme, false lets the WebView try
                    // the URL itself.
                    default:
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } catch (Exception ignored) {
                        }
                        return false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                Logger.debug(logTag, "页面加载失败");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(logTag, "页面加载完成");
                // The bar is also hidden 500 ms after the page finishes, covering the case where
                // onProgressChanged never reports 100.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 500);
                WebBackForwardList wbList = webView.copyBackForwardList();
                int size = wbList.getSize();
                // When navigation ends on about:blank with more than one history entry and stored
                // HTML exists, history is cleared and the HTML is reloaded, so the message
                // replaces the blank page.
                if (webView.getUrl().equals("about:blank")&&size>1&&!TextUtils.isEmpty(htmlContent)) {
                    webView.clearHistory();
                    webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(logTag, "页面加载开始:" + url);
            }
        });
    }

    @Override
    public void onBackPressed() {

            // Back steps through the WebView's history first and only closes the activity when
            // there is nothing to go back to.
            if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
                webView.goBack();
                return;
            }

            super.onBackPressed();

    }

    public JSCallJavaInterface getJsInterface() {
        return new MyJavaScript();
    }

    public interface JSCallJavaInterface {

    }

    /**
     * Only download is exposed to scripts, and it hands the URL to CommonUtils.download with this
     * activity as context.
     */
    private class MyJavaScript implements JSCallJavaInterface {
        //注入的方法必须有这个注解，且方法不能是private的，否则会代码混淆后报错
        @JavascriptInterface
        public void download(String url) {
            CommonUtils.download(MessageDetailsActivity.this, url);
        }
    }

    @Override
    public String getSyvotorTitle() {
        return ZenvoNoPaySDK.getString("af_mag_detail");
    }
}
