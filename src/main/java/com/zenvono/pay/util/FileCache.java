/*
 * Holds the SDK folders as shared static fields. The class initialiser points them at a folder on
 * external storage named by the SDK string, and createDirs later replaces them with the caller's
 * folders and creates all five on disk.
 */
package com.zenvono.pay.util;

import android.os.Environment;

import com.zenvono.pay.ZenvoNoPaySDK;

import java.io.File;

/**
 * The SDK's folders on external storage: the root (named by the string "sdk_dir", holding the
 * shared account database), its picture folder and its web cache.
 */
public class FileCache {

    public static File rootDir;
    public static File pictureDir;
    public static File cacheDir;

    static {
        rootDir = new File(Environment.getExternalStorageDirectory(), ZenvoNoPaySDK.getString("sdk_dir"));
        pictureDir = new File(rootDir, "imageCache");
        cacheDir = new File(rootDir, "cache");
    }

    /** Makes the folders and uses them from now on. */
    public static void createDirs(File root, File pictures, File download, File cache, File temp) {
        rootDir = root;
        pictureDir = pictures;
        cacheDir = cache;
        // The download and temp folders are created but not kept in any field, and the result of
        // mkdirs is not checked.
        for (File dir : new File[] {root, pictures, download, cache, temp}) {
            dir.mkdirs();
        }
    }
}
