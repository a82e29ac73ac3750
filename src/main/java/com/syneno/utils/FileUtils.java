/*
 * Helpers for paths and file copies; unzip and copyFile share one copy loop that leaves closing
 * the streams to its callers.
 */
package com.syneno.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /** Where rendered collages are saved; ends with a separator. */
    public static final String IMAGE_SAVE_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Collage" + File.separator;

    /** The last path segment of the URL, without query or fragment. */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        // A '#' counts only when it comes before the '?'.
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        // Searching back from end - 1 skips any '/' in the query; e.g. for h/a/b.png?x=/1 the last
        // '/' before '?' gives b.png, and a URL with no '/' there gives everything up to end.
        return url.substring(url.lastIndexOf('/', end - 1) + 1, end);
    }

    /** Extracts every entry of the zip file into dir. */
    public static void unzip(String zip, String dir) throws IOException {
        File target = new File(dir);
        target.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are made here for files whose directory entry is absent or comes
                    // later in the archive.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // Copies only the current entry: the zip stream signals end of data at the
                        // entry's end and stays open for the next getNextEntry.
                        copy(in, out);
                    }
                }
            }
        }
    }

    /** Copies the file into dir under the same name. */
    public static void copyToDir(String file, String dir) throws IOException {
        File source = new File(file);
        File target = new File(dir);
        target.mkdirs();
        // A file of the same name already in dir is overwritten.
        copyFile(source, new File(target, source.getName()));
    }

    public static boolean exists(String path) {
        // Null and empty paths give false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** True when path names an existing file that can be loaded directly. */
    public static boolean canLoadFromPath(String path) {
        return exists(path);
    }

    public static boolean deleteFile(String path) {
        // False for null; File.delete removes only files and empty directories.
        return path != null && new File(path).delete();
    }

    /** The file name without its directory and extension. */
    public static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name with only a leading dot whole; e.g. a.tar.gz gives a.tar.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read gives -1 only at end of stream; each pass writes exactly the bytes read.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
