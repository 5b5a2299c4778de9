/*
 * Two-step completion hook that NetClient calls at send time on the copied params.
 */
package com.zenvono.core.net;

/**
 * Completes request parameters at send time: NetClient calls addCommonParams, then sign, on a
 * copy of the caller's params.
 */
public interface ParamsInterceptor {

    void addCommonParams(RequestParams params);

    void sign(RequestParams params);
}
