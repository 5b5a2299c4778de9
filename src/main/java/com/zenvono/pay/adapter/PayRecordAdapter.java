/*
 * Binds a list of PayRecord items to rows inflated from the item_pay_record layout. Each row's
 * views are looked up by name through PayRecordActivity.findViewByName and cached in a ViewHolder
 * stored as the row's tag. Each bind sets the order id, formatted time and product name,
 * highlighted after the af_pay2 prefix. The amount with currency is filled only when recordType is
 * 0. A null list counts as empty.
 */
package com.zenvono.pay.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.activity.PayRecordActivity;
import com.zenvono.pay.model.PayRecord;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ResourceUtils;
import com.zenvono.pay.util.StringUtil;

import java.util.List;

public class PayRecordAdapter extends BaseAdapter {

    private PayRecordActivity activity;
    private List<PayRecord> records;
    private int recordType;

    public PayRecordAdapter(PayRecordActivity activity, List<PayRecord> list, int recordType) {
        this.activity = activity;
        this.records = list;
        this.recordType = recordType;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never calls getView for it.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public PayRecord getRecord(int position) {
        if (records == null) {
            return null;
        }

        // A position outside the list throws from List.get rather than returning null.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reads records directly; only valid when records is non-null and position is below
        // getCount.
        PayRecord record = records.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the row's own layout params come from the ListView
            // when it is attached.
            convertView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "item_pay_record"), null);
            viewHolder = new ViewHolder();
            viewHolder.syvotorNumView = (TextView) activity.findViewByName(convertView, "syvotor_record_anfannum");
            viewHolder.nameView = (TextView) activity.findViewByName(convertView, "syvotor_record_name");
            viewHolder.timeView = (TextView) activity.findViewByName(convertView, "syvotor_record_time");
            viewHolder.feeView = (TextView) activity.findViewByName(convertView, "syvotor_record_fee");

            convertView.setTag(viewHolder);

        } else {
            // Recycled rows reuse the cached views instead of looking them up by name again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.syvotorNumView.setText(ZenvoNoPaySDK.getString("af_order_id") + record.getOrderId());
        viewHolder.timeView.setText(StringUtil.formatTime(record.time));
        String pay2 = ZenvoNoPaySDK.getString("af_pay2");
        String text = pay2 + record.productName;
        int highlightColor = Color.parseColor("#ff3600");
        // The span covers only the product name: a 3-character prefix and the name "Gem" give
        // start 3 and end 6, highlighted in #ff3600.
        int start = pay2.length();
        int end = pay2.length() + record.productName.length();

        SpannableStringBuilder ssb = CommonUtils.highlightText(text, highlightColor, start, end);
        viewHolder.nameView.setText(ssb);
        // For recordType values other than 0 this bind does not set feeView, so it keeps whatever
        // text it already holds.
        switch (recordType) {
            case 0:
                viewHolder.feeView.setText(record.getAmount() + ZenvoNoPaySDK.getString("af_currency"));
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Cached per row as its tag so a recycled row skips the name lookups.
     */
    private static class ViewHolder {
        public TextView syvotorNumView;
        public TextView nameView;
        public TextView timeView;
        public TextView feeView;
    }
}
