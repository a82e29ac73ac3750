/*
 * Converts view rectangles between screen, local and parent coordinates.
 */
package com.syneno.utils;

import android.graphics.RectF;
import android.view.View;

public class ViewBounds {

    /** The view's rectangle in screen coordinates. */
    public static RectF getScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** A screen rectangle in the view's own coordinates. */
    public static RectF toLocal(View view, RectF screenRect) {
        RectF screen = getScreenRect(view);
        RectF rect = new RectF(screenRect);
        // E.g. a view at screen (100, 200) turns screen rect (150, 250, 170, 270) into (50, 50,
        // 70, 70).
        rect.offset(-screen.left, -screen.top);
        return rect;
    }

    /** The view's rectangle in its parent's coordinates. */
    public static RectF getBounds(View view) {
        // Layout positions relative to the parent, so translation is not included.
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
