/*
 * Saves a bitmap off the main thread: a new thread creates the parent folders, writes the JPEG
 * through BitmapFileUtils.writeJpeg, then posts the callback to the main looper.
 */
package com.zenvono.pay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;

public class BitmapSaver {

    public interface ImageSaveCallback {
        void onFinish();
    }

    /**
     * Writes {@code bitmap} as a JPEG to {@code path} on a worker thread, then calls
     * {@code callback} on the main thread.
     */
    public static void save(Context context, final String path, final Bitmap bitmap,
            final ImageSaveCallback callback) {
        // Built from the context's main looper, so the callback runs on the main thread whichever
        // thread calls save.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                file.getParentFile().mkdirs();
                BitmapFileUtils.writeJpeg(bitmap, file);
                // Posted after every attempt, since writeJpeg only logs a failure and never
                // reports it back.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }
}
