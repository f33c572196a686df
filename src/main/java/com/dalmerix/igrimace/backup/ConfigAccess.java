/*
 * Reads, checks and writes whole files by path, mapping paths that start with "/sdcard/" onto
 * external storage. readFile loads the entire file and decodes it with the given charset; write
 * replaces the file's contents with UTF-8 text.
 */
package com.dalmerix.igrimace.backup;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Plain file IO for SharedConfig; "/sdcard/" is the shared storage folder. */
public final class ConfigAccess {
    private ConfigAccess() {
    }

    public static boolean exists(String path) {
        return file(path).isFile();
    }

    public static String readFile(String path, String charset) throws Exception {
        File file = file(path);
        // The buffer is sized from the file length, so the whole file is held in memory at once.
        byte[] data = new byte[(int) file.length()];
        DataInputStream input = new DataInputStream(new FileInputStream(file));
        try {
            input.readFully(data);
        } finally {
            input.close();
        }
        return new String(data, charset);
    }

    public static void write(String path, String text) throws Exception {
        File target = file(path);
        // Missing parent folders are created first, so the first save to a new path succeeds.
        target.getParentFile().mkdirs();
        OutputStream output = new FileOutputStream(target);
        try {
            output.write(text.getBytes("UTF-8"));
        } finally {
            output.close();
        }
    }

    private static File file(String path) {
        // substring(8) drops the eight-character prefix, so "/sdcard/a/b.conf" becomes a/b.conf
        // under the external storage directory.
        return path.startsWith("/sdcard/")
                ? new File(Environment.getExternalStorageDirectory(), path.substring(8)) : new File(path);
    }
}
