/*
 * Lazily renders the video drawable once into an ARGB_8888 bitmap at its intrinsic size and hands
 * every caller that same bitmap. Both the holder and the bitmap are created under a lock, so
 * concurrent first calls build only one of each.
 */
package com.syneno.function.gallery.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.absbase.AppContext;
import com.syneno.R;

/**
 * The video mark drawn on video cells, rendered once and shared.
 */
public class VideoIconHolder {
    private static VideoIconHolder instance;
    private Bitmap videoIcon;

    public static synchronized VideoIconHolder getInstance() {
        if (instance == null) {
            instance = new VideoIconHolder();
        }
        return instance;
    }

    public synchronized Bitmap getVideoIcon() {
        if (videoIcon == null) {
            Drawable drawable = AppContext.getContext().getResources().getDrawable(R.drawable.album_icon_video);
            videoIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, videoIcon.getWidth(), videoIcon.getHeight());
            // The drawable paints straight into the bitmap, and the Canvas is not kept.
            drawable.draw(new Canvas(videoIcon));
        }
        return videoIcon;
    }
}
