/*
 * Holds cells as unit-square fractions, maps them into a content rect with spacing, and builds
 * each item's clip outline. hasSameCells lets the provider drop duplicate templates.
 */
package com.syneno.function.collage.template;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.HashSet;

/**
 * One arrangement of a number of items: cells in the unit square that tile it. A shape template
 * clips each item to an oval inside its cell.
 */
public class CollageTemplate {
    /**
     * Tolerance for telling an outer edge at 0 or 1 from an inner one despite float error.
     */
    private static final float EPSILON = 0.0001F;

    private final RectF[] cells;
    private final boolean shape;

    /**
     * Package-private: only this package builds templates, and the cells array is kept as passed.
     */
    CollageTemplate(RectF[] cells, boolean shape) {
        this.cells = cells;
        this.shape = shape;
    }

    public boolean isShapeTemplate() {
        return shape;
    }

    public int getCount() {
        return cells.length;
    }

    // the same cells in any order
    boolean hasSameCells(CollageTemplate other) {
        // Relies on RectF's value equals and hashCode; order is ignored and repeats collapse. The
        // shape flag must match too.
        return shape == other.shape && new HashSet<>(Arrays.asList(cells)).equals(new HashSet<>(Arrays.asList(other.cells)));
    }

    /**
     * The item frames inside content. Outer edges keep spacing to the border, and neighbours keep
     * spacing between them.
     */
    public RectF[] layout(RectF content, float spacing) {
        RectF[] frames = new RectF[cells.length];
        float half = spacing / 2;
        for (int i = 0; i < cells.length; i++) {
            RectF c = cells[i];
            // Content 0..1000 wide, spacing 10, cells 0..0.5 and 0.5..1 give 10..495 and 505..990:
            // 10 at each border and 10 between.
            frames[i] = new RectF(
                    content.left + c.left * content.width() + (c.left < EPSILON ? spacing : half),
                    content.top + c.top * content.height() + (c.top < EPSILON ? spacing : half),
                    content.left + c.right * content.width() - (c.right > 1 - EPSILON ? spacing : half),
                    content.top + c.bottom * content.height() - (c.bottom > 1 - EPSILON ? spacing : half));
        }
        return frames;
    }

    /**
     * The outline of an item of this template in a width x height frame, with rounded corners of
     * the given radius.
     */
    public Path createPath(float width, float height, float radius) {
        Path path = new Path();
        // A shape template draws an oval and ignores radius.
        if (shape) {
            path.addOval(new RectF(0, 0, width, height), Path.Direction.CW);
        } else {
            path.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
        }
        return path;
    }
}
