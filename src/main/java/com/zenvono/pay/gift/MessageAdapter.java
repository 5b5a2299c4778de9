/*
 * Binds a list of Msg objects to message-centre rows for a ListView. setData swaps the list and
 * refreshes at once, while setEditMode only stores the flag, so the caller has to trigger
 * notifyDataSetChanged for the check marks to appear or vanish. Because the list is shared with
 * the caller, changes to it or to a message's flag or read state show on the next refresh.
 */
package com.zenvono.pay.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvono.pay.model.Msg;
import com.zenvono.pay.util.ResourceUtils;

import java.util.List;

/**
 * Rows of the message centre: title, summary and a read/unread icon. In edit mode each row shows
 * a check mark that follows the message's flag. The list is held by reference, not copied.
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<Msg> messages;
    private boolean editMode;

    public MessageAdapter(Context context, List<Msg> messages) {
        this.context = context;
        this.messages = messages;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Shows or hides the check marks on the next refresh.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * The list must not be null, because getCount calls size on it.
     */
    public void setData(List<Msg> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is stored in the tag so recycled rows skip the view lookups.
        if (convertView == null) {
            // Each row is inflated and its views are found by resource name only once; recycled
            // rows reuse the holder.
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "item_msg"), null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) ResourceUtils.findViewById(context, convertView, "cb_select");
            holder.stateView = (ImageView) ResourceUtils.findViewById(context, convertView, "iv_state");
            holder.titleView = (TextView) ResourceUtils.findViewById(context, convertView, "tv_title");
            holder.contentView = (TextView) ResourceUtils.findViewById(context, convertView, "tv_content");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Msg msg = messages.get(position);
        // Every bound field is set on each call, because a recycled row still shows the previous
        // message's state; the check box even takes msg.isFlag() while it is hidden.
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(msg.isFlag());
        // Read messages get ic_news_done and unread ones get ic_news.
        holder.stateView.setImageResource(ResourceUtils.getDrawableId(context, msg.isRead() ? "ic_news_done" : "ic_news"));
        holder.titleView.setText(msg.getTitle());
        holder.contentView.setText(msg.getSummary());
        return convertView;
    }

    private static class ViewHolder {
        public CheckBox checkBox;
        public ImageView stateView;
        public TextView titleView;
        public TextView contentView;
    }
}
