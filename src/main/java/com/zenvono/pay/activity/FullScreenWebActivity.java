/*
 * Shows HTML or a URL passed in the launching intent inside a full-screen WebView with a title bar
 * and back and close buttons, and gives the page a JavaScript bridge named "sdk" for login, token,
 * role, profile updates and downloads. Callbacks from the page and the WebView pass work to the
 * main-thread handler by message code: 2 opens the image picker, 255 finishes the page and
 * reflectively runs a public method named by a "zy" link, and 120 completes a login. onPageStarted
 * records the current host, and the bridge methods that hand out or change user data first compare
 * it with the host of the intent's "url" extra. A file upload goes from onShowFileChooser through
 * the picker dialog, the camera or gallery activity and onActivityResult to deliverUploadResult,
 * which answers the stored callback once and then clears it.
 */
package com.zenvono.pay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvono.core.util.DeviceInfo;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.database.UserDao;
import com.zenvono.pay.util.BitmapSaver;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.FileCache;
import com.zenvono.pay.util.GameInfo;
import com.zenvono.pay.util.ToastUtils;
import com.zenvono.pay.util.WebViewUtil;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.model.UserInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持全屏、带操作栏的通用WebView活动。<br/>
 * 通常会用于显示各种通用的内容，但需要调整显示样式时，可以继承并重载相关方法。
 */
public class FullScreenWebActivity extends BaseActivity implements BaseActivity.UserChangeListener {

    /**
     * Assigned in initViews, so onCreate must call initViews before it configures or loads the
     * WebView.
     */
    WebView webView;
    private ImageView webBackButton, webCloseButton;
    private TextView titleView;
    /**
     * Set only when inline HTML was loaded, so that onPageFinished can reload it; it stays null
     * for URL pages.
     */
    private String htmlContent;
    private ProgressBar progressBar;
    public static final String TAG = FullScreenWebActivity.class.getSimpleName();
    /**
     * Read once from the SDK singleton when the activity is constructed; handleLoginJson checks it
     * for null before posting a login or reporting a failure.
     */
    ZenvoNoSDKListener sdkListener = ZenvoNoPaySDK.getInstance().getSdkListener();

    private boolean isLoggingIn = false;
    // 当前页面所在站点，由onPageStarted记录
    private volatile String pageHost;
    /**
     * A snapshot taken at construction; getRole and updateUserInfo use it, while requestToken
     * reads the singleton again on each call.
     */
    UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity, which is the main thread; bridge and WebView callbacks post to it so UI and
     * activity work runs there.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    showPickerDialog();
                    break;
                case 255:
                    invokeMethodFromMessage(message);
                    break;
                case 120:
                    // Sent by handleLoginJson; finishAll closes the open SDK activities, this one
                    // included, before the float ball is added and the listener receives the
                    // openid and token.
                    UserInfo user = (UserInfo) message.getData().getSerializable("user");
                    if (user != null) {
                        BaseActivity.finishAll();
                        ZenvoNoPaySDK.getInstance().addFloatBall();
                        sdkListener.onLoginSuccess(user.getOpenid(), user.getToken());
                        Logger.debug("HttpUtil", "登录成功");
                    }
                    break;
            }
        }
    };

    // 关闭当前页面，并以反射调用消息中指定名称的本类公有无参方法
    protected void invokeMethodFromMessage(Message message) {
        try {
            // The page is finished before the reflective call, so the invoked method runs while
            // this activity is already finishing.
            finish();
            String methodName = (String) message.obj;
            // getDeclaredMethod searches only the runtime class, so in a subclass it finds only
            // methods that the subclass itself declares. A missing method or a non-String obj
            // throws, and the exception is only printed.
            Method method = getClass().getDeclaredMethod(methodName);
            // Non-public methods are found but never invoked.
            if (Modifier.isPublic(method.getModifiers()))
                method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and web clients must exist before the WebView is configured and loaded below.
        initViews();
        setContainerBackgroundWhite();
        // A transparent WebView lets the container's white background show through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Runs after the settings applied in initViews, so any setting it changes takes precedence
        // over them.
        WebViewUtil.configure(this, webView);

        // The "html" extra wins over "url"; when both are empty, nothing is loaded.
        loadHtmlFromIntent(this, webView);

        // Applies only when "finish_one" is true: the close button then finishes just this page.
        bindCloseButton();
    }

    /**
     * Inline HTML is loaded with a null base URL, so the WebView treats its origin as about:blank;
     * onPageFinished relies on this.
     */
    public void loadHtmlFromIntent(Activity activity, WebView webView) {
        Intent intent = activity.getIntent();
        String htmlContent = intent.getStringExtra("html");
        Logger.debug(FullScreenWebActivity.TAG, "html=====>" + htmlContent);
        if (!TextUtils.isEmpty(htmlContent)) {
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
            // The local variable shadows the field, and the field is set only on this branch.
            this.htmlContent = htmlContent;
        } else if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            webView.loadUrl(intent.getStringExtra("url"));
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {

        // Layout and views are looked up by resource name through base-class helpers.
        View rootView = inflateViewByXML("activity_full_screen_webview");

        setContentView(rootView);

        webView = (WebView) findViewByName(rootView, "webView");
        progressBar = (ProgressBar) findViewByName(rootView, "progressBar_top");
        titleView = (TextView) findViewByName(rootView, "tv_title");
        webBackButton = (ImageView) findViewByName(rootView, "iv_back");
        webCloseButton = (ImageView) findViewByName(rootView, "iv_close");
        setupTitle();

        // onMyClick at the end of the class handles clicks on these two buttons.
        setClickListeners(webBackButton, webCloseButton);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(FileCache.cacheDir.getPath());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String ua = webView.getSettings().getUserAgentString();
        // Appends an SDK marker and then DeviceInfo.sdkVersion with no separator between them, so
        // pages can tell they are running inside the SDK.
        webView.getSettings().setUserAgentString(ua + "/zenvono_mobile_android_sdk" + DeviceInfo.sdkVersion);
        Logger.debug(TAG, "当前浏览器的ua：" + ua + "/zenvono_mobile_android_sdk" + DeviceInfo.sdkVersion);

        // createJsBridge is called twice and returns a new object each time here; the second
        // instance is the one registered as "sdk". A subclass that returns null registers no
        // bridge.
        if (createJsBridge() != null) {
            webView.addJavascriptInterface(createJsBridge(), "sdk");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents is enabled only when Logger reports debug mode.
            webView.setWebContentsDebuggingEnabled(Logger.isDebug());
        }

        // https页面不加载http资源，这里使用never_allow模式。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        setOnUserChangeListener(this);
        // Installed last, because the clients use the progress bar and title view found above.
        setupWebClients();
    }

    private void bindCloseButton() {
        if (getIntent().getBooleanExtra("finish_one", false)) {
            webCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Parses the login payload, stores the user in the singleton and persists it. The rest is
     * posted as message 120 because bridge calls arrive off the main thread. A payload that fails
     * to parse is reported from the calling thread with a "user:json" prefix.
     */
    private void handleLoginJson(String jsonStr) {
        UserInfo user = UserInfo.parseUser(jsonStr);
        if (user != null) {
            ZenvoNoPaySDK.getInstance().setUserInfo(user);
            // 缓存此用户信息到本地
            UserDao.getInstance(getActivity()).saveUser(user);
            // 回调告知已经登录成功
            if (sdkListener != null) {
                // 登录成功
                Message msg = new Message();
                msg.what = 120;
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", user);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

        } else {
            Logger.debug(TAG, "登录失败");
            if (sdkListener != null) {
                sdkListener.onLoginFailure("user:json" + ZenvoNoPaySDK.getString("af_parse_exception"));
            }
        }
    }

    // 桥只回答打开本页的站点；用户点进其他站点后，那里的页面拿不到这些数据
    private boolean isOpenedSite() {
        String openedUrl = String.valueOf(getIntent().getStringExtra("url"));
        return pageHost == null || pageHost.equals(Uri.parse(openedUrl).getHost());
    }

    private class WebJsBridge implements JsBridge {
        @JavascriptInterface
        public void download(String url) {
            Logger.debug(getTag(), "下载地址为" + url);
            if (isOpenedSite())
                CommonUtils.download(FullScreenWebActivity.this, url);
        }

        @JavascriptInterface
        public void login(String jsonStr) {
            Logger.debug(TAG, "第三方登录返回的字符串：" + jsonStr);
            // Expects {"code":..,"msg":..,"data":".."} with data as a string. A code of 0 hands
            // data to handleLoginJson; any other code shows msg as a toast. A missing key throws a
            // JSONException, which is only logged.
            if (!isOpenedSite()) return;
            try {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    String data = jsonObject.getString("data");
                    if (code == 0) {
                        try {
                            handleLoginJson(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showShortToast(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.debug(getTag(), e.getMessage().toString());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public String requestToken() {
            UserInfo user = ZenvoNoPaySDK.getInstance().getUserInfo();
            if (user == null || !isOpenedSite()) {
                return "";
            } else {
                return user.getToken();
            }
        }

        @JavascriptInterface
        public String getGameId() {
            // Returns the static GameInfo.productId without checking the page's site.
            return GameInfo.productId;
        }

        /**
         * 获取角色信息的json
         */
        @JavascriptInterface
        public String getRole() {
            // Builds a JSON object with underscore-prefixed keys from the snapshot user's role. It
            // returns an empty string when the check fails, the role is missing or any exception
            // occurs.
            try {
                if (isOpenedSite() && userInfo != null && userInfo.getRole() != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("_token", userInfo.getToken());
                    jsonObject.put("_roleId", userInfo.getRole().roleId);
                    jsonObject.put("_roleName", userInfo.getRole().roleName);
                    jsonObject.put("_roleLevel", userInfo.getRole().roleLevel);
                    jsonObject.put("_roleLevelName", userInfo.getRole().roleLevelName);
                    jsonObject.put("_zoneId", userInfo.getRole().zoneId);
                    jsonObject.put("_zoneName", userInfo.getRole().zoneName);

                    return jsonObject.toString();

                } else {
                    return "";
                }
            } catch (Exception ex) {
                return "";
            }
        }

        /*
        H5修改用户信息后的通知回调
         */
        @JavascriptInterface
        public void updateUserInfo(boolean flag, String json) {
            // All six keys are required; the first missing one throws, leaving the earlier setters
            // applied and nothing saved. Changes go to the snapshot userInfo, and a null snapshot
            // throws and is caught the same way.
            if (flag && isOpenedSite()) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    userInfo.setMobile(jsonObject.getString("mobile"));
                    userInfo.setVerified(jsonObject.getBoolean("is_real"));
                    userInfo.setRealName(jsonObject.getString("real_name"));
                    userInfo.setIdNum(jsonObject.getString("card_no"));
                    userInfo.setSubNickname(jsonObject.getString("sub_nickname"));
                    userInfo.setUsername(jsonObject.getString("username"));

                    // 缓存此用户信息到本地
                    UserDao.getInstance(getActivity()).saveUser(userInfo);
                } catch (Exception ex) {
                    Logger.debug(TAG, "H5刷新客户端用户信息失败");
                }
            }
        }
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public View onCreateView() {
        return null;
    }

    private void setupWebClients() {
        // 设置WebChromeClient
        // 支持alert message
        webView.setWebChromeClient(new WebChromeClient() {

            //5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that filePathCallback will be answered later,
                // which deliverUploadResult or the dialog's dismiss listener does.
                uploadMessageArray = filePathCallback;
                // 打开文件选择器
                handler.sendEmptyMessage(2);
                //web页面需要调用选择图库或拍照，并获取返回值的回调
                Log.e(getTag(), "openFileChooser4");
                return true;
            }

            //进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown again on the first progress event after onPageFinished or
                // onReceivedError has hidden it.
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

            // 显示webpage title
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger.debug(TAG, "该网页的标题：" + title);
                // 仅当使用默认标题时才按照webview的标题进行设置
                if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                    // 若获取到了title，则以其为标题，否则沿用原标题
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.debug(TAG, "onJsConfirm:" + message);
                // Confirm and prompt dialogs keep the WebView's default handling.
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.debug(TAG, "onJsAlert:" + message);
                ToastUtils.show(FullScreenWebActivity.this, message);
                // The message is shown as a toast, and returning false leaves the WebView's
                // default alert handling in place.
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Logger.debug(TAG, "加载的url----》》" + url);
                boolean handled = false;
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (scheme != null) {
                    switch (scheme) {
                        case "http":
                        case "https":
                            handled = false;
                            break;
                        case "zy":
                            String methodName = url.substring(url.lastIndexOf("/") + 1);
                            Message msg = Message.obtain();
                            msg.obj = methodName;
                            msg.what = 255;
                            handler.sendMessage(msg);
                            handled = true;
                            break;

                        default:
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                handled = true;
                            } catch (Exception ex) {


                            }
                            break;
                    }
                }

                return handled;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.debug(TAG, "页面加载失败");
                // Hides the bar so it does not stay on an error page.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug(TAG, "页面加载完成");
                String cookieStr = CookieManager.getInstance().getCookie(url);
                // Logs only whether cookies exist, not their content.
                Logger.debug("TAG", "Cookies present = " + (cookieStr != null));

                Logger.debug(TAG, "页面加载完成");
                // Hiding after 500 ms leaves the bar visible briefly at its final progress.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                }, 500);
                // When navigation returns to about:blank with more than one history entry and
                // inline HTML was loaded, history is cleared and the HTML is reloaded, so going
                // back to the blank base page restores the content.
                int historySize = webView.copyBackForwardList().getSize();
                if (webView.getUrl().equals("about:blank")) {
                    if (historySize > 1) {
                        if (!TextUtils.isEmpty(htmlContent)) {
                            webView.clearHistory();
                            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                        }
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug(TAG, "页面加载开始:" + url);
                // Updated for every page start, redirects included, so isOpenedSite always checks
                // the page the script is currently running on.
                pageHost = Uri.parse(url).getHost();
            }

        });
    }

    String imagePath;
    ValueCallback<Uri> uploadMessage;
    ValueCallback<Uri[]> uploadMessageArray;
    AlertDialog pickDialog;
    /**
     * Checked once when the activity is constructed, not each time the picker opens.
     */
    boolean sdcardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    @Override
    public void onBackPressed() {
        // Back steps through WebView history first and closes the activity only when there is
        // nothing to go back to.
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public interface JsBridge {
    }

    /**
     * 创建一个用于JavaScript的桥，该方法会通过webView.addJavascriptInterface()方法添加到webView中。
     * 返回null则代表不需要任何JsBridge。
     */
    public JsBridge createJsBridge() {
        return new WebJsBridge();
    }

    @Override
    public String getSyvotorTitle() {
        return null;
    }

    /**
     * The user agreement title hides the back-to-game control, and the recommendation title is
     * replaced with an empty string; getString here looks the text up by resource name.
     */
    private void setupTitle() {
        String title = getIntent().getStringExtra("title");
        if (getString("user_agreement_title").equals(title)) {
            setSyvotorBackGameVisibility(false);
        } else if (getString("user_recommend").equals(title)) {
            // 如果是推荐游戏，置空头部
            title = "";
        }
        titleView.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(getTag(), "onResume");
    }

    /**
     * Without mounted external storage, a toast is shown and no dialog opens. Otherwise a target
     * path such as pictureDir/<millis>.jpg is chosen before the dialog opens, because both the
     * camera branch and the gallery re-save write to it.
     */
    protected void showPickerDialog() {
        if (!sdcardMounted) {
            ToastUtils.show(this, "SDcard_no_exit");
            return;
        }

        imagePath = FileCache.pictureDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
        String[] items = {ZenvoNoPaySDK.getString("af_open_camera"),
                ZenvoNoPaySDK.getString("af_select_gallery")};

        pickDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).
                setTitle(ZenvoNoPaySDK.getString("af_upload_pic")).setItems(items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes follow the items array: 0 opens the camera, 1 opens the gallery.
                        switch (which) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;
                        }
                    }
                }).create();
        // Dismissing the dialog without choosing answers any pending callback with null, so the
        // page's file input is not left waiting; openCamera and openGallery remove this listener
        // first.
        pickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @SuppressLint("NewApi")
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug(TAG, "onDismiss");
                if (uploadMessage != null)
                    uploadMessage.onReceiveValue(null);

                if (uploadMessageArray != null)
                    uploadMessageArray.onReceiveValue(null);
            }
        });
        // The dialog is shown only while activityIsAvailable reports the activity as usable.
        if (activityIsAvailable())
            pickDialog.show();
    }

    // 打开相机
    private void openCamera() {
        // Removed before the dialog closes, so choosing an item does not cancel the upload.
        pickDialog.setOnDismissListener(null);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File outFile = new File(imagePath);
        if (!outFile.exists()) {
            outFile.getParentFile().mkdirs();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri uri = Uri.fromFile(outFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, outFile.getAbsolutePath());
            Uri uri = this.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        // Request code 2 marks a camera result in onActivityResult.
        startActivityForResult(intent, 2);
    }

    // 将拍照的图片加入相册
    private void addImageToGallery() {
        // Registers imagePath in the MediaStore as a JPEG image.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, imagePath);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // 打开相册
    private void openGallery() {
        pickDialog.setOnDismissListener(null);
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 3 marks a gallery result in onActivityResult.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive only while a chooser callback is pending; otherwise they are ignored.
        if (uploadMessage != null || uploadMessageArray != null) {
            Uri result = null;
            Bitmap bitmap = null;
            // A camera result uses the file at imagePath only if the camera actually wrote it; a
            // gallery result uses the returned data Uri.
            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                addImageToGallery();
                File outFile = new File(imagePath);
                if (outFile.exists()) {
                    result = Uri.fromFile(outFile);
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    Logger.debug(getTag(), "result1:" + result);
                    Logger.debug(getTag(), "path1:" + imagePath);
                    bitmap = loadBitmap(result, this);
                }

            } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
                result = (data == null ? null : data.getData());

                Logger.debug(getTag(), "result2:" + result);
                bitmap = loadBitmap(result, this);
            }

            // When a bitmap could be decoded, it is written to imagePath and the file Uri is
            // delivered once saving finishes, so a gallery pick also ends up as a file at that
            // path. Otherwise the raw result is delivered, which is null when the user cancelled.
            if (bitmap != null) {
                BitmapSaver.save(this, imagePath, bitmap, new BitmapSaver.ImageSaveCallback() {
                    @Override
                    public void onFinish() {
                        Uri savedUri = Uri.fromFile(new File(imagePath));
                        Logger.debug(getTag(), "result::" + savedUri);
                        deliverUploadResult(savedUri);
                    }
                });
            } else {
                deliverUploadResult(result);
            }
        }
    }

    /**
     * Answers at most one callback and clears it, so a second delivery does nothing. The array
     * callback receives null rather than an empty array when there is no result.
     */
    private void deliverUploadResult(Uri result) {
        if (uploadMessage != null) {
            Logger.debug(getTag(), "mUploadMessage:" + uploadMessage);
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if (uploadMessageArray != null) {
            Logger.debug(getTag(), "mUploadMessage_2:" + uploadMessageArray);
            Uri uris[] = null;
            if (result != null) {
                uris = new Uri[1];
                uris[0] = result;
            }
            uploadMessageArray.onReceiveValue(uris);
            uploadMessageArray = null;
        }
    }

    // 从uri加载bitmap
    public static Bitmap loadBitmap(Uri uri, Context context) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onMyClick(View v) {
        // The back button behaves like the system back key. The close button finishes only this
        // page when "finish_one" is set; otherwise it closes all SDK activities.
        if (v == webBackButton) {
            onBackPressed();
        } else if (v == webCloseButton) {
            if (getIntent().getBooleanExtra("finish_one", false)) {
                this.finish();
            } else {
                finishAll();
            }
        }
    }
}
