/*
 * Bundles the send-time data one ActionHandler call produces for NetClient.
 */
package com.zenvono.core.net;

/**
 * One call to send: full url, the caller's params (common params and signature not yet added),
 * its callback and options.
 */
public class Request {

    public final String url;
    /**
     * NetClient copies these before adding common params and the signature, so this object keeps
     * only the caller's values.
     */
    public final RequestParams params;
    public final HttpCallback<?> callback;
    public final RequestOptions options;

    public Request(String url, RequestParams params, HttpCallback<?> callback, RequestOptions options) {
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.options = options;
    }
}
