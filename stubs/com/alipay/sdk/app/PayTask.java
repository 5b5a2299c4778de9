// Stand-in for the Alipay SDK's PayTask, which cannot be had. It takes no payment: every pay
// answers resultStatus "6001" (user cancelled) unless a test sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";
    private static String nextResultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus of the next pay only (e.g. "9000" paid). */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextResultStatus);
            nextResultStatus = UNPAID;
        }
        return result;
    }
}
