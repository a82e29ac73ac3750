/*
 * Classifies a string that may be either a MIME type or a path, checking for GIF first, then other
 * images, then video, and wraps the resulting code in MediaFileType. The null-safe checks below
 * read that code back through MediaTypes.
 */
package com.syneno.media;

import java.util.Locale;

/**
 * Media type of a MIME type ("image/png") or of a file path (by its extension), as a MediaTypes
 * code.
 */
public class MediaUtils {

    public static class MediaFileType {
        public final int fileType;

        MediaFileType(int fileType) {
            this.fileType = fileType;
        }
    }

    /** null when the MIME type or extension is not a known image or video. */
    public static MediaFileType getFileType(String pathOrMimeType) {
        if (pathOrMimeType == null) {
            return null;
        }
        // Locale.US fixes the lower-casing whatever the device locale, so "PHOTO.JPG" becomes
        // "photo.jpg".
        String s = pathOrMimeType.toLowerCase(Locale.US);
        if (s.equals("image/gif") || s.endsWith(".gif")) {
            return new MediaFileType(MediaTypes.GIF);
        }
        // matches needs the whole string to fit, so the extension must end it: "a.jpeg" is IMAGE,
        // while "a.jpeg.txt" falls through to null.
        if (s.startsWith("image/") || s.matches(".*\\.(jpe?g|png|webp|bmp|heic|heif)")) {
            return new MediaFileType(MediaTypes.IMAGE);
        }
        if (s.startsWith("video/") || s.matches(".*\\.(mp4|3gp|3gpp|mkv|webm|mov|avi|m4v|ts)")) {
            return new MediaFileType(MediaTypes.VIDEO);
        }
        return null;
    }

    public static boolean isVideoFileType(int fileType) {
        return MediaTypes.isVideo(fileType);
    }

    public static boolean isImageFileType(MediaFileType type) {
        return type != null && MediaTypes.isImage(type.fileType);
    }

    public static boolean isVideoFileType(MediaFileType type) {
        return type != null && isVideoFileType(type.fileType);
    }
}
