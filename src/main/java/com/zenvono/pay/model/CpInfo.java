/*
 * Holds the game's product id and app key. Both can be set after the no-argument constructor, but
 * only the app key has a getter.
 */
package com.zenvono.pay.model;

/**
 * The game's identity at the backend: product (app) id and app key, from the game's config.
 */
public class CpInfo {
    private String productId;
    private String appKey;

    public CpInfo() {
    }

    public CpInfo(String productId, String appKey) {
        this.productId = productId;
        this.appKey = appKey;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
