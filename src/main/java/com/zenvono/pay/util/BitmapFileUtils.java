/*
 * Writes bitmaps as JPEG files. saveBitmap derives a stable file name from the MD5 of name, so
 * saving again with the same name replaces the earlier file; BitmapSaver also uses writeJpeg.
 */
package com.zenvono.pay.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileUtils {

    /**
     * Writes {@code bitmap} as a JPEG into the app's external cache folder, named after the MD5 of
     * {@code name}, where other apps can read it for sharing.
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String name) {
        File file = new File(context.getExternalCacheDir(), MD5Utils.md5(name) + ".jpg");
        writeJpeg(bitmap, file);
        return file;
    }

    /** Writes {@code bitmap} as a JPEG to {@code file}; a failure is only logged. */
    static void writeJpeg(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // 90 is the JPEG quality on the 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
