/*
 * Lets a finger doodle into a caller-supplied bitmap that lies over a rect given in screen
 * coordinates. setBoundRect stores that rect, and updateBound converts it to view coordinates on
 * each layout. Touches are then shifted into bitmap coordinates, and the bitmap is drawn in place.
 * Each touch step redraws the current stroke into the bitmap and widens drawnRect, which
 * getGraffitiBitmap uses to cut out only the drawn part. Touches draw nothing until a bitmap is
 * set.
 */
package com.syneno.function.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The doodle layer: while enabled, a finger draws strokes into a bitmap that covers the collage's
 * content rect. Rects given and returned are in screen coordinates.
 */
public class GraffitoView extends View {

    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF screenRect = new RectF();
    private final RectF boundRect = new RectF();
    /** What the strokes cover, in the bitmap's coordinates. */
    private final RectF drawnRect = new RectF();
    private boolean drawn;
    private float lastX;
    private float lastY;

    public GraffitoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        // Touches reach the layer only while the doodle tab enables it.
        setEnabled(false);
    }

    public void setBoundRect(RectF rect) {
        // Kept without this view's translation, and mapped again whenever the view is laid out.
        screenRect.set(rect);
        screenRect.offset(-getTranslationX(), -getTranslationY());
        updateBound();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBound();
    }

    private int[] updateBound() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        boundRect.set(screenRect);
        // Converts from screen to view coordinates by adding the translation back and subtracting
        // the view's screen position. Example: content left 100, view at screen x 40 and no
        // translation give boundRect.left 60, so a touch at x 70 lands at bitmap x 10.
        boundRect.offset(getTranslationX() - location[0], getTranslationY() - location[1]);
        invalidate();
        return location;
    }

    /** The bitmap strokes are drawn into, the size of the content rect. */
    public void setGraffitiBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapCanvas = new Canvas(bitmap);
        drawn = false;
        invalidate();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bitmapCanvas == null) {
            return false;
        }
        float x = event.getX() - boundRect.left;
        float y = event.getY() - boundRect.top;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                // A dot for a tap without moving.
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move curves through the previous point and ends halfway to the new one,
                // which smooths the line; the whole path since the down event is redrawn each
                // time.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Other actions, such as extra pointers, are consumed without drawing or moving
                // the last point.
                return true;
        }
        lastX = x;
        lastY = y;
        bitmapCanvas.drawPath(path, paint);
        RectF stroke = new RectF();
        path.computeBounds(stroke, false);
        // Widened by half the stroke plus one pixel to cover caps and anti-aliasing; with an 8 px
        // stroke, each side grows by 5. An empty drawnRect takes the first stroke's bounds on
        // union.
        stroke.inset(-paint.getStrokeWidth() / 2 - 1, -paint.getStrokeWidth() / 2 - 1);
        drawnRect.union(stroke);
        drawn = true;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && drawn) {
            // Drawn at boundRect's corner so the bitmap lines up with the content rect on screen.
            canvas.drawBitmap(bitmap, boundRect.left, boundRect.top, null);
        }
    }

    /** Draws the doodle onto an output canvas whose origin is the content rect's top left. */
    public void drawOnCanvas(Canvas canvas, float scale) {
        if (bitmap != null && drawn) {
            canvas.save();
            // scale maps bitmap pixels, which match the on-screen content size, to the output's
            // pixels.
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * A copy of the drawing cut to what the strokes cover, with its place on screen in outRect;
     * null when nothing was drawn.
     */
    public Bitmap getGraffitiBitmap(RectF outRect) {
        Rect cut = new Rect();
        drawnRect.roundOut(cut);
        // The cut is clipped to the bitmap, since stroke bounds can run past its edges; no
        // overlap, an empty drawing or a missing bitmap gives null.
        if (bitmap == null || !drawn || !cut.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        int[] location = updateBound();
        outRect.set(cut);
        // Converts from bitmap to screen coordinates using boundRect and the fresh screen
        // location. Example: cut left 10, with boundRect.left 60 and the view at screen x 40,
        // gives 110.
        outRect.offset(boundRect.left + location[0], boundRect.top + location[1]);
        return Bitmap.createBitmap(bitmap, cut.left, cut.top, cut.width(), cut.height());
    }

    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        path.reset();
        drawnRect.setEmpty();
        drawn = false;
        invalidate();
    }

    public void release() {
        // The bitmap is only dropped, not recycled; with no canvas, touches are refused until a
        // new bitmap is set.
        bitmap = null;
        bitmapCanvas = null;
        drawn = false;
    }
}
