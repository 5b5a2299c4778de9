// Stand-in for the ipaynow WeChat pay plug-in, which cannot be had. It takes no payment: every
// pay answers respCode "02" (cancelled) to the result activity's onActivityResult(0, ...), on the
// main thread, unless a test sets the next answer.
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class WechatPayPlugin {
    private static final String UNPAID = "02";
    private static final WechatPayPlugin instance = new WechatPayPlugin();
    private static String nextRespCode = UNPAID;
    private Activity resultActivity;

    public static WechatPayPlugin getInstance() {
        return instance;
    }

    /** For tests: the respCode of the next pay only ("00" paid, "01" failed, "03" unknown). */
    public static synchronized void setNextRespCode(String respCode) {
        nextRespCode = respCode;
    }

    public WechatPayPlugin init(Activity activity) {
        // Nothing to set up without the real plug-in.
        return this;
    }

    public WechatPayPlugin setCallResultActivity(Activity activity) {
        resultActivity = activity;
        return this;
    }

    public WechatPayPlugin setShowConfirmDialog(boolean show) {
        return this;
    }

    public void pay(String payData) {
        final String respCode;
        synchronized (WechatPayPlugin.class) {
            respCode = nextRespCode;
            nextRespCode = UNPAID;
        }
        final Activity activity = resultActivity;
        final Intent data = new Intent();
        data.putExtra("respCode", respCode);
        data.putExtra("errorCode", "00".equals(respCode) ? "" : respCode);
        data.putExtra("respMsg", "00".equals(respCode) ? "paid" : "02".equals(respCode) ? "cancelled" : "failed");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
                            Intent.class);
                    method.setAccessible(true);
                    method.invoke(activity, 0, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
