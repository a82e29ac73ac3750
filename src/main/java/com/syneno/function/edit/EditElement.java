/*
 * Models a movable overlay element as an upright rectangle plus a rotation in degrees and mirror
 * and flip flags, all taken about the rectangle's centre. Hit tests undo the rotation on the touch
 * point, so containment and handle checks work against plain axis-aligned bounds, while getCorners
 * and applyTransform apply the rotation forwards for drawing. Every change made through move,
 * scaleAndRotate, rotate or flip ends in refresh, which subclasses override to keep their bounds
 * in step with their content.
 */
package com.syneno.function.edit;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * An element laid over the collage: an upright rectangle in container coordinates, turned by
 * rotation degrees about its centre. Touches are tested against the turned rectangle and its
 * three corner handles.
 */
public abstract class EditElement implements Cloneable {

    /**
     * Returned by hitHandle when the point is near no corner.
     */
    public static final int HANDLE_NONE = 0;
    /** Top-left corner. */
    public static final int HANDLE_DELETE = 1;
    /** Top-right corner. */
    public static final int HANDLE_SETTING = 2;
    /** Bottom-right corner: drag to scale and rotate. */
    public static final int HANDLE_SCALE_ROTATE = 3;

    /**
     * Upright rectangle in container coordinates; rotation and flips are applied about its centre
     * rather than stored in it.
     */
    protected RectF bounds = new RectF();
    protected float rotation;
    protected boolean mirrored;
    protected boolean flipped;
    /**
     * Opacity 0..255, which subclasses combine with their own paint colours when drawing.
     */
    protected int alpha = 255;

    public abstract int getType();

    /** Draws the element in container coordinates. */
    public abstract void draw(Canvas canvas);

    /** Called after every change of bounds or rotation. */
    public void refresh() {
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** Whether the element has a settings handle. */
    public boolean hasSetting() {
        return false;
    }

    /** Maps a point into the element's upright frame. */
    private float[] unrotate(float x, float y) {
        // Rotating by the negative angle about the same centre maps a screen point back into the
        // frame where bounds is upright; for example, with rotation 90 about (0,0), the point
        // (0,10) maps to (10,0).
        float[] p = {x, y};
        Matrix m = new Matrix();
        m.setRotate(-rotation, bounds.centerX(), bounds.centerY());
        m.mapPoints(p);
        return p;
    }

    public boolean contains(float x, float y) {
        float[] p = unrotate(x, y);
        return bounds.contains(p[0], p[1]);
    }

    /** Which handle, if any, lies within radius of the point. */
    public int hitHandle(float x, float y, float radius) {
        float[] p = unrotate(x, y);
        // Corners are tried in the order delete, settings, scale, so where the circles overlap on
        // a small element the earlier handle wins. For example, with radius 32 a point 20 right
        // and 20 below the top-left corner gives 800 <= 1024 and hits delete.
        if (near(p, bounds.left, bounds.top, radius)) {
            return HANDLE_DELETE;
        }
        // The top-right corner counts only for elements with a settings handle; otherwise a touch
        // there falls through to the scale check and then to HANDLE_NONE.
        if (hasSetting() && near(p, bounds.right, bounds.top, radius)) {
            return HANDLE_SETTING;
        }
        if (near(p, bounds.right, bounds.bottom, radius)) {
            return HANDLE_SCALE_ROTATE;
        }
        return HANDLE_NONE;
    }

    private static boolean near(float[] p, float x, float y, float radius) {
        float dx = p[0] - x;
        float dy = p[1] - y;
        // Compares squared distances to avoid a square root; a point exactly on the circle counts
        // as near.
        return dx * dx + dy * dy <= radius * radius;
    }

    /** The four corners as turned on screen: left-top, right-top, right-bottom, left-bottom. */
    public float[] getCorners() {
        // Packed as x,y pairs in drawing order, so a caller can join consecutive pairs into the
        // outline.
        float[] p = {bounds.left, bounds.top, bounds.right, bounds.top,
                bounds.right, bounds.bottom, bounds.left, bounds.bottom};
        Matrix m = new Matrix();
        m.setRotate(rotation, bounds.centerX(), bounds.centerY());
        m.mapPoints(p);
        return p;
    }

    public void move(float dx, float dy) {
        bounds.offset(dx, dy);
        refresh();
    }

    /**
     * The scale handle moved from (fromX, fromY) to (toX, toY): the element grows by the ratio of
     * their distances from the centre and turns by the angle between them.
     */
    public void scaleAndRotate(float fromX, float fromY, float toX, float toY) {
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        double from = Math.hypot(fromX - cx, fromY - cy);
        double to = Math.hypot(toX - cx, toY - cy);
        // A point on the centre has no distance or angle, and a zero from would divide by zero, so
        // the step is skipped.
        if (from == 0 || to == 0) {
            return;
        }
        // The size ratio, e.g. centre (100,100) with from (150,100) and to (100,200): distances 50
        // and 100, so the element doubles.
        scale((float) (to / from));
        // The same points give atan2 angles of 90 and 0 degrees, so the element turns 90 degrees
        // clockwise on screen.
        rotation += (float) Math.toDegrees(Math.atan2(toY - cy, toX - cx) - Math.atan2(fromY - cy, fromX - cx));
        // Java's remainder keeps the sign, so rotation stays strictly between -360 and 360 and may
        // be negative.
        rotation %= 360;
        refresh();
    }

    /** Scales the bounds about their centre. */
    protected void scale(float factor) {
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float halfWidth = bounds.width() * factor / 2;
        float halfHeight = bounds.height() * factor / 2;
        // Keeps the centre and the aspect ratio; factor 2 on a 100x50 rect centred at (50,25)
        // gives (-50,-25,150,75).
        bounds.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
    }

    public void rotate(float degrees) {
        rotation = (rotation + degrees) % 360;
        refresh();
    }

    /** mirror turns the element left to right, otherwise it is flipped upside down. */
    public void flip(boolean mirror) {
        if (mirror) {
            mirrored = !mirrored;
        } else {
            flipped = !flipped;
        }
        refresh();
    }

    /** Applies the element's rotation and flips about its centre to the canvas. */
    protected void applyTransform(Canvas canvas) {
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        // Applied after the rotation, the -1 scale mirrors within the element's own upright frame
        // about the same centre, so a flipped element stays in place.
        canvas.scale(mirrored ? -1 : 1, flipped ? -1 : 1, bounds.centerX(), bounds.centerY());
    }

    @Override
    public EditElement clone() {
        try {
            EditElement copy = (EditElement) super.clone();
            // super.clone copies fields shallowly; bounds gets its own RectF, so moving a copy
            // cannot move the original.
            copy.bounds = new RectF(bounds);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
