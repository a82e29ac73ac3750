/*
 * Lets the collage treat photo, GIF and video items alike: set content and shape, start and stop
 * playback, draw the still into a frame, or make a thumbnail for a maximum size.
 */
package com.syneno.function.collage.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.template.CollageTemplate;

/**
 * An item of the collage: a photo or GIF (CollagePathView) or a video (CollageVideoView).
 */
public interface CollageItemView {
    BitmapBean getBitmapBean();

    void setContent(Bitmap bitmap, BitmapBean bean);

    /** The outline of the template the item sits in, with the corner radius. */
    void setShape(CollageTemplate template, float radius);

    void play();

    void pause();

    /** Draws the item's still picture into its frame (0, 0, width, height) on canvas. */
    void drawItem(Canvas canvas, float width, float height);

    Bitmap createThumbnail(int maxSize);
}
