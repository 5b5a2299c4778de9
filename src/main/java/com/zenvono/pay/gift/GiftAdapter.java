/*
 * List adapter for gift packs. setGifts swaps the list and refreshes it, and getView binds each
 * gift to a reused row. Each row's button carries its Gift as a tag, so one shared click handler
 * can act on it. An unclaimed gift opens the bind dialog when it needs a phone the user lacks;
 * otherwise claimGift requests it, and a claimed gift shows its stored code. A successful claim
 * marks the Gift claimed in place, shows the code dialog and lowers the floating ball's gift
 * badge. One loading dialog, created in the constructor, covers every claim request.
 */
package com.zenvono.pay.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvono.core.net.RequestBuilder;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.dialog.BindAccountDialog;
import com.zenvono.pay.dialog.GiftCodeDialog;
import com.zenvono.pay.listener.CallbackHolder;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.model.Gift;
import com.zenvono.pay.model.UserInfo;
import com.zenvono.pay.network.ApiRequests;
import com.zenvono.pay.network.RequestClient;
import com.zenvono.pay.network.ResponseCallback;
import com.zenvono.pay.util.CommonUtils;
import com.zenvono.pay.util.ToastUtils;
import com.zenvono.pay.view.LoadingDialog;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GiftAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private List<Gift> gifts;
    private CallbackHolder listener;
    private LoadingDialog loadingDialog;
    /**
     * Fetched once when the adapter is created; onClick checks its mobile number.
     */
    UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

    public GiftAdapter(Activity activity, CallbackHolder listener) {
        this.activity = activity;
        this.listener = listener;
        // Back can cancel the loading dialog, but a touch outside it cannot; every claim request
        // shares this one dialog.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
    }

    public void setGifts(final List<Gift> list) {
        // Kept by reference, so later changes to the list appear only after another
        // notifyDataSetChanged.
        this.gifts = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show before setGifts.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int pos) {
        return gifts.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position is used as the id, so ids do not follow a gift when the list is replaced.
        return pos;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder = null;
        // Only new rows inflate and look up their child views; recycled rows take the cached
        // holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(com.zenvono.pay.util.ResourceUtils.getLayoutId(activity, "item_relation_gift"), null);
            holder = new GiftViewHolder();
            holder.titleView = (TextView) convertView.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(activity, "tv_gift_title"));
            holder.contentView = (TextView) convertView.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(activity, "tv_gift_content"));
            holder.dateView = (TextView) convertView.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(activity, "tv_gift_date"));
            holder.actionButton = (Button) convertView.findViewById(com.zenvono.pay.util.ResourceUtils.getViewId(activity, "btn_get"));
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        if (gifts != null && gifts.size() >= position) {
            Gift gift = gifts.get(position);
            holder.titleView.setText(gift.name);
            holder.contentView.setText(gift.gift);
            // Fills the localized validity template with the formatted publish and expiry times;
            // Locale.ENGLISH keeps its number formatting the same on every device.
            String date = String.format(Locale.ENGLISH, ZenvoNoPaySDK.getString("af_validity"), CommonUtils.formatDate(gift.publishTime), CommonUtils.formatDate(gift.failTime));
            holder.dateView.setText(date);
            // Both branches set text, colour and background, so a recycled row never keeps the
            // previous gift's look.
            if (!gift.isGet) {
                holder.actionButton.setText(ZenvoNoPaySDK.getString("af_draw"));
                holder.actionButton.setTextColor(com.zenvono.pay.util.ResourceUtils.getColor(activity, "af_cffffff"));
                Drawable drawable = this.activity.getResources().getDrawable(com.zenvono.pay.util.ResourceUtils.getDrawableId(this.activity, "bg_button_green"));
                holder.actionButton.setBackgroundDrawable(drawable);
            } else {
                holder.actionButton.setText(ZenvoNoPaySDK.getString("af_view"));
                holder.actionButton.setTextColor(com.zenvono.pay.util.ResourceUtils.getColor(activity, "af_c999999"));
                Drawable drawable = this.activity.getResources().getDrawable(com.zenvono.pay.util.ResourceUtils.getDrawableId(this.activity, "bg_button_change"));
                holder.actionButton.setBackgroundDrawable(drawable);
            }
            // The tag is how onClick finds the gift; the same listener object serves every row.
            holder.actionButton.setTag(gift);
            holder.actionButton.setOnClickListener(this);
        }
        return convertView;
    }

    private static class GiftViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView dateView;
        public Button actionButton;
    }

    @Override
    public void onClick(View v) {
        // This listener is only set on action buttons, and getView gives each one a Gift tag.
        Gift gift = (Gift)v.getTag();
        if(gift == null){
            ToastUtils.show(activity,ZenvoNoPaySDK.getString("af_gift_not_data"));
            return;
        }
        if(!gift.isGet){
            // A phone is needed only when the gift requires binding and the user has no mobile;
            // then the bind dialog opens in place of a claim.
            if(TextUtils.isEmpty(userInfo.getMobile()) && gift.isBindPhone){
                if(CommonUtils.isActivityAlive(activity)){
                    BindAccountDialog accountDialog = new BindAccountDialog(activity);
                    accountDialog.show();
                }
            }else{
                claimGift(gift);
            }
        }else if(gift.isGet){
            //查看礼包
            showGiftCodeDialog(gift,ZenvoNoPaySDK.getString("af_gift_dialog_title"));
        }
    }

    private void claimGift(final Gift gift){
        // The request carries only gift_id, built through the shared request interceptor.
        ApiRequests.getGift(RequestBuilder.create(RequestClient.requestInterceptor).put("gift_id",gift.id).build(),null,new ResponseCallback(activity){
            @Override
            public void onResult(int code, String msg) {
                // The loading dialog is dismissed only while the activity is alive, the same guard
                // onStart uses before showing it.
                if (CommonUtils.isActivityAlive(activity) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    // On code 0, msg is JSON data holding the gift code; otherwise msg is shown as
                    // the error text.
                    if (code == 0) {
                        JSONObject jsonObject = new JSONObject(msg);
                        String giftCode = jsonObject.getString("code");
                        // Changing the shared Gift in place sends its next click to the view-code
                        // branch.
                        gift.code = giftCode;
                        gift.isGet = true;
                        showGiftResultDialog(gift,gift.code,ZenvoNoPaySDK.getString("af_gift_get_succ"));
                        //更新礼包数量
                        decrementGiftCount();
                    } else {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                if(CommonUtils.isActivityAlive(activity)){
                    if(loadingDialog != null){
                        loadingDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (CommonUtils.isActivityAlive(activity) && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Failures show a fixed message, not the server's text.
                Toast.makeText(activity, ZenvoNoPaySDK.getString("af_gift_get_fail"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirm and copy each call dismiss(), which triggers the dismiss listener. So
     * listener.setCallback(gift) runs once for every dismissal.
     */
    private void showGiftResultDialog(final Gift gift, final String code, String title){
        // No dialog is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final GiftCodeDialog dialog = new GiftCodeDialog(activity, gift, title);
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCopy() {
                dialog.dismiss();
                // Copies the code this claim just returned, the same value stored in gift.code.
                CommonUtils.copyToClipboard(code, activity);
                ToastUtils.show(activity, ZenvoNoPaySDK.getString("af_copy3"));
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.setCallback(gift);
                }
            }
        });
        dialog.show();
    }

    /**
     * Unlike the claim-result dialog, it sets no dismiss listener, so the callback holder is not
     * told when an already claimed code is viewed.
     */
    private void showGiftCodeDialog(final Gift gift, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final GiftCodeDialog dialog = new GiftCodeDialog(activity, gift, title);
        dialog.setListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCopy() {
                dialog.dismiss();
                // Copies the code stored on the Gift.
                CommonUtils.copyToClipboard(gift.code, activity);
                ToastUtils.show(activity, ZenvoNoPaySDK.getString("af_copy3"));
            }
        });
        dialog.show();
    }

    /**
     * Lowers the badge count by one, for example from 3 to 2, and redraws it; a count of 0 or less
     * is left unchanged, so this method never takes it below zero.
     */
    private void decrementGiftCount(){
        int count = FloatBallManager.getInstance().getGiftCount();
        if(count > 0){
            FloatBallManager.getInstance().setGiftCount(count - 1);
            FloatBallManager.getInstance().updateBadge();
        }
    }
}
