/*
 * Defines the result contract NetClient delivers, posting each step to the main thread.
 */
package com.zenvono.core.net;

/**
 * Result of a request, always called on the main thread: onStart first, then handleResponse or
 * onFailure.
 */
public interface HttpCallback<T> {

    void onStart();

    /**
     * code: -1 no network or no connection, 0 other I/O failure, the HTTP status otherwise
     * (200 when the body is empty).
     */
    void onFailure(int code, String msg);

    /**
     * Does nothing by default, so a callback that only cares about failures need not override it.
     */
    default void onSuccess(T data) {
    }

    /** Gets each non-empty HTTP 200 body; by default hands it to onSuccess. */
    @SuppressWarnings("unchecked")
    default void handleResponse(String body) {
        // The cast is unchecked; since T is erased, the body string reaches onSuccess as it is,
        // with no conversion.
        onSuccess((T) body);
    }
}
