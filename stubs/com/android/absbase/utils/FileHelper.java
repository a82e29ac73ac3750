// Stand-in for the absbase library's FileHelper (not available): file deletion, cache folders and copies.
package com.android.absbase.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static String getCacheDirPath(Context context, String sub) {
        File dir = new File(context.getCacheDir(), sub);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void copyFile(String from, String to, boolean overwrite) throws IOException {
        File target = new File(to);
        if (target.exists() && !overwrite) {
            throw new IOException("File exists: " + to);
        }
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
