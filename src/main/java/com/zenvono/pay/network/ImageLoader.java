/*
 * Loads images from network URLs into bitmaps, either for a caller's callback or straight into an
 * ImageView. A load first rejects non-network URLs, then checks a static URL-keyed cache of soft
 * references. Only on a miss does it download on a shared pool of three threads, scale the image,
 * and post the result back through a Handler on the calling thread. That Handler's thread both
 * delivers the callback and stores the bitmap in the cache. The ImageView overloads wrap the
 * callback so that a success shows the bitmap and a failure shows a default drawable.
 */
package com.zenvono.pay.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.zenvono.pay.util.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 图片加载类
 */
public class ImageLoader {

    /**
     * Set by getInstance from the first Context it receives. Later contexts are ignored, so the
     * default drawable always comes from that first one.
     */
    public static ImageLoader instance;

    private Drawable defaultDrawable;
    /**
     * Keyed by URL alone, so a later load of the same URL gets the bitmap at whatever size it was
     * first stored, whatever width and height it asks for. Soft references let the collector free
     * bitmaps; a cleared entry stays in the map but reads as a miss.
     */
    private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Shared by every ImageLoader. With three threads, a fourth concurrent download waits in the
     * queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    @SuppressLint("NewApi")
    public ImageLoader(Context context) {
        defaultDrawable = context.getResources()
                .getDrawable(ResourceUtils.getDrawableId(context, "af_default_img"));
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Cache hits and rejected URLs call back synchronously on the calling thread, before load
     * returns. Only cache misses call back later.
     */
    public void load(final String url, final int width, final int height, ImageCallback callback) {
        if (!URLUtil.isNetworkUrl(url)) {
            if (callback != null) callback.onLoadFailed(url);
        } else {
            Bitmap bitmap = getCachedBitmap(url);
            if (bitmap != null) {
                if (callback != null) callback.onBitmapLoaded(bitmap);
            } else {
                loadAsync(url, width, height, callback);
            }
        }
    }

    /**
     * Loads {@code url} at its own size into {@code imageView}.
     */
    public void load(String url, ImageView imageView) {
        load(url, imageView, 0, 0, null);
    }

    /**
     * Loads {@code url} into {@code imageView}, scaled as in load(url, width, height, callback);
     * a failed load shows the default image. {@code callback} may be null.
     */
    public void load(String url, final ImageView imageView, int width, int height,
            final ImageCallback callback) {
        load(url, width, height, new ImageCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                if (callback != null) callback.onBitmapLoaded(bitmap);
            }

            @Override
            public void onLoadFailed(String uri) {
                imageView.setImageDrawable(defaultDrawable);
                if (callback != null) callback.onLoadFailed(uri);
            }
        });
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    private void loadAsync(final String url, final int width, final int height,
            final ImageCallback callback) {
        // Delivers the downloaded bitmap on the thread that created the handler
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    if (callback != null) callback.onBitmapLoaded(bitmap);
                    // Only non-null bitmaps are cached, so a URL that failed is downloaded again
                    // on its next load.
                    bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
                } else if (callback != null) {
                    callback.onLoadFailed(url);
                }
            }
        };

        executor.execute(new Runnable() {
            @Override
            public void run() {

                // downloadBitmap catches its own IO errors and returns null, which reaches the
                // handler as a failure. An exception thrown here instead, for example from
                // scaling, sends no message, so no callback runs.
                try {
                    Bitmap bitmap = fetchScaledBitmap(url, width, height);
                    Message msg = Message.obtain();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Bitmap getCachedBitmap(String url) {
        Bitmap bitmap = null;
        if (bitmapCache.containsKey(url)) {
            SoftReference<Bitmap> softBitmap = bitmapCache.get(url);
            bitmap = softBitmap.get();
        }
        return bitmap;
    }

    /**
     * Scales only when both width and height are positive; otherwise the original size is kept.
     * Aspect ratio is not preserved: 200x100 scaled to 50x50 is squashed.
     */
    private Bitmap fetchScaledBitmap(String imageUrl, int width, int height) throws Exception {
        Bitmap bitmap = downloadBitmap(imageUrl);
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     * Returns null for an empty URL, any status other than 200, an IO error, or data that
     * BitmapFactory cannot decode.
     */
    private static Bitmap downloadBitmap(String urlString) {

        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(urlString)) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection)url.openConnection();
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    if(inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the connection and its streams, whatever the status or failure.
                if (conn != null) conn.disconnect();
            }
        }

        return bitmap;
    }

    public interface ImageCallback {
        void onBitmapLoaded(Bitmap bitmap);

        void onLoadFailed(String uri);
    }
}
