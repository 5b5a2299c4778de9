/*
 * A single no-argument action, invoked as a callback with no result.
 */
package com.zenvono.pay.listener;

public interface ActionCallback {
    void call();
}
