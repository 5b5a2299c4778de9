/*
 * Stores strings as UTF-8 files named by key in a folder inside the app's internal cache
 * directory, which the system may clear. Each get call builds a new instance on the same folder,
 * so all instances share their data through the files. put overwrites the key's whole file, and
 * write errors are only printed.
 */
package com.zenvono.pay.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A small key/value store: one file per key in the app's cache folder. */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Runs on every construction; a folder that already exists is left as it is.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, key));
            try {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The stored value, or null when there is none. */
    public String getAsString(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // The buffer has the file's current length, and readFully fills all of it; a read
                // error, or a file that shrank in the meantime, leads to null.
                byte[] bytes = new byte[(int) file.length()];
                in.readFully(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
