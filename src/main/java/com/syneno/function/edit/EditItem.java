/*
 * Draws a bitmap stretched into the element's bounds, so scaling the element resizes the picture,
 * while rotation and flips come from the base transform. It reports the doodle type and offers the
 * settings handle, and the bitmap can be swapped in place without touching the bounds.
 */
package com.syneno.function.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A picture element (an emoji sticker, or a finished doodle) drawn from its bitmap into its bounds.
 */
public class EditItem extends EditElement {

    /** The doodle turned into an element; EmojiSticker is type 1, text is type 2. */
    public static final int TYPE_GRAFFITI = 3;

    protected Bitmap bitmap;
    protected int width;
    protected int height;
    /** The bounds the item started with. */
    protected RectF originalBounds = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public EditItem(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        // Starts at the origin at the bitmap's pixel size; the container may overwrite bounds
        // afterwards to place it.
        bounds.set(0, 0, width, height);
        originalBounds.set(bounds);
    }

    @Override
    public int getType() {
        return TYPE_GRAFFITI;
    }

    @Override
    public boolean hasSetting() {
        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // save and restore confine the rotation and flips to this element, so elements drawn later
        // are untransformed.
        canvas.save();
        applyTransform(canvas);
        paint.setAlpha(alpha);
        // A null source rect draws the whole bitmap, scaled to fill bounds whatever its aspect
        // ratio.
        canvas.drawBitmap(bitmap, null, bounds, paint);
        canvas.restore();
    }

    @Override
    public EditItem clone() {
        // The copy shares the bitmap reference; only originalBounds is duplicated here, on top of
        // the base class's copy of bounds.
        EditItem copy = (EditItem) super.clone();
        copy.originalBounds = new RectF(originalBounds);
        return copy;
    }
}
