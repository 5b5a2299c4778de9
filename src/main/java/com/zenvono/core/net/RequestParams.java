/*
 * Holds a request's parameters in insertion order, which is the order they appear in the POST
 * body.
 */
package com.zenvono.core.net;

import java.util.LinkedHashMap;

/**
 * Request parameters in insertion order, with the ParamsInterceptor that adds the common
 * parameters and the signature when they are sent.
 */
public class RequestParams extends LinkedHashMap<String, Object> {

    /**
     * Fixed at construction; NetClient copies it onto the params it sends, and null means nothing
     * is added or signed.
     */
    private final ParamsInterceptor interceptor;

    public RequestParams(ParamsInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public ParamsInterceptor getInterceptor() {
        return interceptor;
    }
}
