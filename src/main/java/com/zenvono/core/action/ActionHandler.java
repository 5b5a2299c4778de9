/*
 * Lets NetClient ask a registered action's handler first whether it takes the call, then for the
 * Request, carrying the full URL, to send.
 */
package com.zenvono.core.action;

import com.zenvono.core.net.HttpCallback;
import com.zenvono.core.net.Request;
import com.zenvono.core.net.RequestOptions;
import com.zenvono.core.net.RequestParams;

/**
 * Turns a call of a registered action into the Request that is sent.
 */
public interface ActionHandler {

    /** Whether this handler takes the call; url is the action name the client was called with. */
    boolean accept(String url, RequestParams params, RequestOptions options);

    /**
     * The callback given here becomes Request.callback, the one NetClient reports to.
     */
    Request createRequest(String url, RequestParams params, RequestOptions options,
            HttpCallback<?> callback);
}
