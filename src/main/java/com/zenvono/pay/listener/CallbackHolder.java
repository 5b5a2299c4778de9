/*
 * Receives a Gift through setCallback; implementers decide what to do with it.
 */
package com.zenvono.pay.listener;

import com.zenvono.pay.model.Gift;

public interface CallbackHolder {

    void setCallback(Gift gift);
}
