/*
 * toFileName and formatFileName both come down to getFileName, so every name lookup gives the last
 * path segment, and md5 gives a fixed-length hex digest of any text.
 */
package com.syneno.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names of the vault's files. A hidden file and its record are named after the original file's
 * plain name, so toFileName and formatFileName give the same name for the original path and for
 * its plain copy in the thumbnail dir.
 */
public class FileNameUtils {

    /** The last segment of the path, or null when there is none. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        // A path ending in '/' or an empty path gives null; a path without '/' is returned whole.
        return name.isEmpty() ? null : name;
    }

    public static String toFileName(String path) {
        return getFileName(path);
    }

    public static String formatFileName(String path) {
        return toFileName(path);
    }

    /** Lower-case hex MD5 of the text, 32 characters; null for null. */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x pads the positive BigInteger with leading zeros, so a digest starting with
            // zero bytes still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
