/*
 * Carries one purchase between screens as a Parcelable: the game's order id, goods name,
 * description and amount, set at construction, plus the SDK order id, set later. writeToParcel and
 * the Parcel constructor must keep the same field order, with the four constructor fields first
 * and sdkOrderId last.
 */
package com.zenvono.pay.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order as the game builds it; the SDK adds its own order id once the backend created it.
 */
public class OrderInfo implements Parcelable {
    private String orderId;
    private String goodsName;
    private String goodsDesc;
    private String payAmount;
    private String sdkOrderId;

    /**
     * @param orderId   the game's order id
     * @param payAmount the amount in yuan, e.g. "6.00"
     */
    public OrderInfo(String orderId, String goodsName, String goodsDesc, String payAmount) {
        this.orderId = orderId;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.payAmount = payAmount;
    }

    /**
     * Reads the four strings in constructor order and then sdkOrderId, matching writeToParcel.
     */
    protected OrderInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
        sdkOrderId = in.readString();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getSdk_order_id() {
        return sdkOrderId;
    }

    /**
     * The only mutable field; it is written into the parcel too, so it must be set before the
     * order is put into an Intent or Bundle.
     */
    public void setSdk_order_id(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(goodsName);
        dest.writeString(goodsDesc);
        dest.writeString(payAmount);
        dest.writeString(sdkOrderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel in) {
            return new OrderInfo(in);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
