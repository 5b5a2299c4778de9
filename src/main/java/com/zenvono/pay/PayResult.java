/*
 * Reads only resultStatus out of the raw result map.
 */
package com.zenvono.pay;

import java.util.Map;

/**
 * The Alipay pay result: "9000" paid, "8000" waiting for confirmation, anything else unpaid.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            // A null map, or a map without that key, leaves resultStatus null.
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
