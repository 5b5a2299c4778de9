package com.zenvono.core.net;

/**
 * Per-request options, read by the client's interceptors and error listeners
 * (see RequestClient.ToastRequestOptions). The core itself reads none.
 */
public class RequestOptions {
}
