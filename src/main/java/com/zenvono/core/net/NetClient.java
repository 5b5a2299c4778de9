/*
 * Sends a named action as a form POST. request() resolves the handler and builds the Request on
 * the caller's thread, then posts onStart. It copies the params, has the params' interceptor add
 * the common fields and sign them, and hands the copy to a shared thread pool. Every outcome goes
 * back through mainHandler: a 200 body passes through the response interceptors to handleResponse,
 * and any failure goes to the error listeners and then onFailure. Posting everything through one
 * handler keeps onStart ahead of the result.
 */
package com.zenvono.core.net;

import android.os.Handler;
import android.os.Looper;

import com.zenvono.core.action.Action;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends registered actions as form-encoded POSTs on a worker thread and reports on the main
 * thread.
 */
public class NetClient {

    private static final int TIMEOUT = 15000;

    /**
     * Shared by all NetClient instances; a cached pool starts a thread when none is idle, so
     * concurrent requests do not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * One main-looper handler for onStart, results and failures. Its FIFO order guarantees onStart
     * runs first, even when the failure is posted at once.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ResponseInterceptor> responseInterceptors = new ArrayList<ResponseInterceptor>();
    /**
     * Both lists are read inside main-thread runnables in the order they were added; the first
     * interceptor's output is the second's input.
     */
    private final List<ErrorListener> errorListeners = new ArrayList<ErrorListener>();

    /** Sees each HTTP 200 body before the callback; returns the body passed on. */
    public interface ResponseInterceptor {
        String onResponse(Request request, String response);
    }

    /** Told of every failure before the callback's onFailure. */
    public interface ErrorListener {
        void onError(Request request, int errorCode, String description);
    }

    public void addResponseInterceptor(ResponseInterceptor interceptor) {
        responseInterceptors.add(interceptor);
    }

    public void addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
    }

    /** False makes every request fail with -1 without connecting. */
    protected boolean checkNetwork() {
        return true;
    }

    /**
     * Sends the action registered under this exact name. The params' own interceptor adds the
     * common params and the signature to a copy, so the caller's params stay unchanged.
     */
    public void request(String action, RequestParams params, RequestOptions options,
            HttpCallback<?> callback) {
        Action registered = Action.get(action);
        // Throws synchronously before any callback if the name is unregistered or the handler's
        // accept returns false, so onStart is never called for such a call.
        if (registered == null || !registered.handler.accept(action, params, options)) {
            throw new IllegalArgumentException("No action registered for " + action);
        }
        final Request request = registered.handler.createRequest(action, params, options, callback);
        // Posted before the network check, so even the no-network path calls onStart before
        // onFailure(-1).
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.callback.onStart();
            }
        });
        if (!checkNetwork()) {
            fail(request, -1, "网络不可用");
            return;
        }
        // The copy takes the original's interceptor. Common params and the signature are added
        // only to it, so Request.params still holds just the caller's values when listeners see
        // the request.
        final RequestParams sent = new RequestParams(request.params.getInterceptor());
        sent.putAll(request.params);
        // Params built without an interceptor are sent as given, with no common params and no
        // signature.
        if (sent.getInterceptor() != null) {
            sent.getInterceptor().addCommonParams(sent);
            sent.getInterceptor().sign(sent);
        }
        // From here on the caller's thread is free; all results arrive later on the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request, sent);
            }
        });
    }

    private void execute(final Request request, RequestParams sent) {
        // The values are already URL-encoded by the interceptor's sign.
        StringBuilder body = new StringBuilder();
        // Pairs follow RequestParams insertion order with no encoding here, so {a=1, b=x} becomes
        // "a=1&b=x".
        for (Map.Entry<String, Object> entry : sent.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(entry.getKey()).append('=').append(entry.getValue());
        }
        HttpURLConnection connection;
        try {
            // A malformed URL or a failed connect is reported as -1, the same code as no network.
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
        } catch (IOException e) {
            // Returns before the try with the finally, so no disconnect call is made on this path.
            fail(request, -1, "网络连接失败");
            return;
        }
        try {
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the written body and reads the status line.
            int status = connection.getResponseCode();
            // Any status other than 200, such as 302 or 500, goes to onFailure with that status
            // and the server's reason phrase.
            if (status != HttpURLConnection.HTTP_OK) {
                fail(request, status, connection.getResponseMessage());
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            final String response = bytes.toString("UTF-8");
            // An empty 200 body counts as a failure with code 200, so handleResponse only ever
            // gets a non-empty body.
            if (response.length() == 0) {
                fail(request, status, "返回数据为空");
                return;
            }
            // The body is handed over inside a main-thread runnable, so interceptors and the
            // callback run on the main thread, not the worker.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String result = response;
                    // Each interceptor gets the previous one's return value, so one returning a
                    // changed body changes what handleResponse receives.
                    for (ResponseInterceptor interceptor : responseInterceptors) {
                        result = interceptor.onResponse(request, result);
                    }
                    request.callback.handleResponse(result);
                }
            });
        } catch (IOException e) {
            // Any I/O error while writing, reading the status or reading the body becomes code 0.
            fail(request, 0, "网络异常");
        } finally {
            // Runs after every outcome of the second try, including the non-200 and empty-body
            // returns.
            connection.disconnect();
        }
    }

    private void fail(final Request request, final int code, final String description) {
        // Error listeners run before the callback's onFailure, inside the same main-thread
        // runnable.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ErrorListener listener : errorListeners) {
                    listener.onError(request, code, description);
                }
                request.callback.onFailure(code, description);
            }
        });
    }
}
