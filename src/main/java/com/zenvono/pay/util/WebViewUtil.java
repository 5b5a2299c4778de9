/*
 * Hooks a WebView's downloads into CommonUtils.download, passing only the URL. The user agent,
 * content disposition, MIME type and length are dropped.
 */
package com.zenvono.pay.util;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebView;

public class WebViewUtil {

    /** Makes links to files in the page download through the system download manager. */
    public static void configure(final Context context, WebView webView) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // The listener holds the context given to configure for as long as the WebView
                // keeps it.
                CommonUtils.download(context, url);
            }
        });
    }
}
