/*
 * Fetches notices from the server and shows them one after another on a given Activity.
 * requestNotices parses the response into the notices list, stores an iterator over it in
 * noticeIterator, and shows the first entry. showNotice then advances that shared iterator, either
 * straight away or from a NoticeDialog's cancel listener. Type 1 notices open a NoticeDialog, type
 * 2 load an image into a LoadingDialog, and type 3 start WebActivity. A nonzero showMode gates
 * display through StringUtil.shouldShowNotice, using a key built from id, date string and mode.
 * showNotice reads noticeIterator, so it relies on requestNotices having set it first.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvono.core.http.RequestBuilder;
import com.zenvono.core.util.DeviceHelper;
import com.zenvono.core.util.Logger;
import com.zenvono.pay.activity.WebActivity;
import com.zenvono.pay.entity.Notice;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.dialog.LoadingDialog;
import com.zenvono.pay.dialog.NoticeDialog;
import com.zenvono.pay.util.DensityUtil;
import com.zenvono.pay.util.ImageLoader;
import com.zenvono.pay.util.ResUtil;
import com.zenvono.pay.util.StringUtil;
import com.zenvono.pay.network.ApiClient;
import com.zenvono.pay.network.ApiEndpoints;
import com.zenvono.pay.network.JsonResponseCallback;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that fetches notices and shows them one at a time. The next notice appears when the
 * current NoticeDialog is cancelled, or at once when a notice shows no dialog.
 */
public class NoticeManager {
    /**
     * Created eagerly when the class loads; getInstance hands back this same object every time.
     */
    public static NoticeManager instance = new NoticeManager();
    private ArrayList<Notice> notices;
    private static UserInfo userInfo;
    /**
     * Cursor into notices, shared by requestNotices and every chained showNotice call; each
     * successful fetch with at least one parsed notice replaces it.
     */
    Iterator<Notice> noticeIterator;

    private NoticeManager(){
    }

    /**
     * Refreshes the static userInfo from ZenvoNoPaySDK on every call, then returns the single
     * shared instance.
     */
    public static NoticeManager getInstance(){
        userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
        return instance;
    }

    /**
     * 获取公告
     */
    public void requestNotices(final Activity activity) {
        // No request parameters are added before build; only the signer is passed to create.
        RequestBuilder params = RequestBuilder.create(ApiClient.signer).build();

        ApiEndpoints.notices(params, null, new JsonResponseCallback(activity) {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Logger.e(tag, "获取" + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // Status 1 with a non-empty body counts as success; anything else leaves
                    // notices and the iterator as they were and shows nothing.
                    if (statusCode == 1 && !StringUtil.isEmpty(content)) {
                        JSONArray jsonArray = new JSONArray(content);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // A fresh list replaces any earlier one, so a second fetch restarts
                            // from its own first notice; entries for which Notice.fromJson returns
                            // null are dropped.
                            notices = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Notice notice = Notice.fromJson(jsonObject);
                                if (notice != null) {
                                    notices.add(notice);
                                }
                            }
                            // Only the first notice is shown here and showNotice walks the rest;
                            // if no entry parsed, nothing is shown.
                            if (!notices.isEmpty()) {
                                noticeIterator = notices.iterator();
                                showNotice(noticeIterator.next(), activity);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed element aborts the whole loop, so notices parsed before it are
                    // neither iterated nor shown.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 展示公告
     */
    public void showNotice(Notice notice, final Activity activity) {
        // Local, so no dialog of an earlier notice is chained or kept alive by this singleton.
        Dialog dialog = null;
        //公告弹框类型判定1弹框，2图片，3网页
        int alertType = notice.getAlertType();
        int showMode = notice.getShowMode();
        // showMode 0 shows the notice on every call; any other mode shows it only when
        // shouldShowNotice accepts the key.
        if (showMode == 0) {
            // An alertType other than 1, 2 or 3 matches no case, leaves dialog null and falls
            // through to showing the next notice.
            switch (alertType) {
                case 1://弹框
                    dialog = new NoticeDialog(activity, notice);
                    // If the activity is finishing, the dialog is not shown and the early return
                    // skips the chaining below, so later notices in the iterator are not shown by
                    // this call.
                    if (!activity.isFinishing()) {
                        dialog.show();
                        break;
                    }
                    return;
                case 2://图片
                    showImageNotice(activity, notice);
                    break;
                case 3://网页
                    openWebPage(activity, notice);
                    break;
            }
        } else {
            // Key joins id, StringUtil.getDateString() and mode with commas; for example id 7 and
            // mode 2 give "7,<date string>,2", so one notice is tracked separately for each date
            // string and each mode.
            String noticeKey = notice.getId() + "," + StringUtil.getDateString() + "," + showMode;
            Logger.d("NoticeMgr", "n_id:" + noticeKey);
            if (StringUtil.shouldShowNotice(activity, noticeKey)) {
                switch (alertType) {
                    case 1://弹框
                        dialog = new NoticeDialog(activity, notice);
                        if (!activity.isFinishing()) {
                            dialog.show();
                            break;
                        }
                        return;
                    case 2://图片
                        showImageNotice(activity, notice);
                        break;
                    case 3://网页
                        openWebPage(activity, notice);
                        break;
                }
            }
        }
        // A NoticeDialog chains when it is cancelled. Image and web notices, and notices already
        // shown today, show no dialog, so the next notice follows at once.
        if (dialog != null) {
            // Only a cancel, such as the back key or a cancel() call, fires this listener; a plain
            // dismiss() does not, and then the sequence stops at this dialog.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (noticeIterator.hasNext()) {
                        showNotice(noticeIterator.next(), activity);
                    }
                }
            });
        } else if (noticeIterator.hasNext()) {
            // Direct recursion, so each run of consecutive notices without a dialog adds one stack
            // frame per notice.
            showNotice(noticeIterator.next(), activity);
        }
    }

    /**
     * 图片加载公告弹框
     *
     * @param notice
     */
    private void showImageNotice(final Activity activity, final Notice notice) {
        // Inflated without a parent; the view only gets a window once the image has loaded and it
        // is set as the dialog's content.
        ViewGroup contentView = (ViewGroup) activity.getLayoutInflater().inflate(ResUtil.getLayoutId(activity, "dialog_activity"), null);
        ImageView iv_main = (ImageView) contentView.findViewById(ResUtil.getId(activity, "iv_main"));
        ImageView iv_close = (ImageView) contentView.findViewById(ResUtil.getId(activity, "iv_close"));
        int imageHeight;
        int imageWidth;
        //图片尺寸适配，根据设备屏幕适配
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageHeight = (int) (DeviceHelper.getScreenHeight(activity) * 0.75);
            imageWidth = DensityUtil.getWidthForHeight(imageHeight);
        } else {
            imageWidth = (int) (DeviceHelper.getScreenWidth(activity) * 0.90);
            imageHeight = DensityUtil.getHeightForWidth(imageWidth);
        }
        Logger.d("NoticeMgr", "imageHeight:" + imageHeight);
        Logger.d("NoticeMgr", "imageWidth:" + imageWidth);
        // The LoadingDialog serves only as a container: it is not shown until the image loads, and
        // its content is then replaced by contentView.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageLoader.getInstance(activity).load(notice.getImageUrl(), iv_main, imageWidth, imageHeight, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess() {
                Logger.d("NoticeMgr", "图片加载成功");
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                    loadingDialog.getWindow().setContentView(contentView);
                    // Clears the loader's callback after a success, once the dialog has been
                    // shown.
                    ImageLoader.getInstance(activity).setCallback((ImageLoader.ImageLoadCallback) null);
                }
            }

            // On a failed load no dialog appears; showNotice has already moved on, so the rest of
            // the sequence is not held up.
            @Override
            public void onLoadFailed() {
            }
        });
        //图片点击触发
        iv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", notice.getTitle());
                intent.putExtra("url", notice.getUrl());
                activity.startActivity(intent);
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        //图片关闭点击触发
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks avoid dismissing a dialog that was never shown, which happens when
                // the image has not loaded yet.
                if (!activity.isFinishing() && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 打开网页
     */
    private void openWebPage(Activity activity, Notice notice) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", notice.getUrl());
        intent.putExtra("title", notice.getTitle());
        // The Intent is built but not started when the activity is finishing; either way
        // showNotice goes on to the next notice.
        if (!activity.isFinishing()) {
            activity.startActivity(intent);
        }
    }


}
