/*
 * A plain holder filled only by fromJson. orderId and amount are private with getters, while
 * productName and time are public fields read directly.
 */
package com.zenvono.pay.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the player's orders, a row of the consume list.
 */
public class PayRecord {
    private String orderId;
    private String amount;
    public String productName;
    /** Order time, unix seconds. */
    public long time;

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Reads a record from its JSON object: order_id, product_name, amount, time.
     * Returns null when a field is missing.
     */
    public static PayRecord fromJson(JSONObject json) {
        try {
            PayRecord record = new PayRecord();
            record.orderId = json.getString("order_id");
            record.productName = json.getString("product_name");
            record.amount = json.getString("amount");
            // getLong also accepts a numeric string such as "1700000000"; a value that is not a
            // number throws JSONException, and the whole record comes back as null.
            record.time = json.getLong("time");
            return record;
        } catch (JSONException e) {
            return null;
        }
    }
}
