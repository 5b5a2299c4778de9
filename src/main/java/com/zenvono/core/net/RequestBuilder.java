/*
 * Collects request parameters fluently under one ParamsInterceptor. build() hands out a separate
 * RequestParams, so the builder can be reused and built again.
 */
package com.zenvono.core.net;

import java.util.Map;

public class RequestBuilder {

    public static ParamsBuilder create(ParamsInterceptor interceptor) {
        return new ParamsBuilder(interceptor);
    }

    public static class ParamsBuilder {

        private final RequestParams params;

        public ParamsBuilder(ParamsInterceptor interceptor) {
            params = new RequestParams(interceptor);
        }

        public ParamsBuilder put(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public ParamsBuilder putAll(Map<String, ?> map) {
            params.putAll(map);
            return this;
        }

        /** A new RequestParams holding the values put so far. */
        public RequestParams build() {
            // A shallow copy with the same interceptor; later puts on the builder do not reach a
            // map already built, though the value objects are shared.
            RequestParams result = new RequestParams(params.getInterceptor());
            result.putAll(params);
            return result;
        }
    }
}
