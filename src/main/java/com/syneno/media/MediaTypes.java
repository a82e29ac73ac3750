/*
 * Integer codes for image, GIF and video, with checks that count GIF as an image and only code 4
 * as video.
 */
package com.syneno.media;

/**
 * The file-type codes that ThumbnailBean.height and BitmapBean.type carry.
 */
public class MediaTypes {
    public static final int IMAGE = 0;
    public static final int GIF = 1;
    public static final int VIDEO = 4;

    public static boolean isVideo(int type) {
        return type == VIDEO;
    }

    /** A still image or a GIF. */
    public static boolean isImage(int type) {
        return type == IMAGE || type == GIF;
    }
}
