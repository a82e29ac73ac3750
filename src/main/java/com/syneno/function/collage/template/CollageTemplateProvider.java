/*
 * Builds candidate templates in a fixed order and keeps each only if no earlier one has the same
 * cells and shape flag; grid splits an area into lines of cells.
 */
package com.syneno.function.collage.template;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the templates for a number of items: rows, columns, one big item beside the rest, and an
 * oval shape variant of the rows. Every count from 1 up has them.
 */
public class CollageTemplateProvider {

    public static List<CollageTemplate> getTemplates(int itemCount) {
        List<CollageTemplate> templates = new ArrayList<>();
        if (itemCount < 1) {
            return templates;
        }
        // Rows form the first template and are reused for the shape variant.
        RectF[] rows = grid(itemCount, false, new RectF(0, 0, 1, 1));
        add(templates, new CollageTemplate(rows, false));
        // With 4 items rows and columns give the same 2x2 cells, so this one is dropped.
        add(templates, new CollageTemplate(grid(itemCount, true, new RectF(0, 0, 1, 1)), false));
        if (itemCount > 2) {
            RectF[] cells = new RectF[itemCount];
            cells[0] = new RectF(0, 0, 0.5F, 1);
            // The rest stack in columns in the right half; for 3 items, the right half's top and
            // bottom. For 2 items this split would equal the rows template.
            System.arraycopy(grid(itemCount - 1, true, new RectF(0.5F, 0, 1, 1)), 0, cells, 1, itemCount - 1);
            add(templates, new CollageTemplate(cells, false));
        }
        add(templates, new CollageTemplate(rows, true));
        return templates;
    }

    private static void add(List<CollageTemplate> templates, CollageTemplate template) {
        for (CollageTemplate t : templates) {
            if (t.hasSameCells(template)) {
                return;
            }
        }
        templates.add(template);
    }

    /**
     * count cells in about sqrt(count) rows (or columns), spread as evenly as they go, inside area.
     */
    private static RectF[] grid(int count, boolean columns, RectF area) {
        // 5 gives sqrt 2.24, rounded to 2 lines; 2 gives 1 line.
        int lines = Math.max(1, Math.round((float) Math.sqrt(count)));
        RectF[] cells = new RectF[count];
        int index = 0;
        for (int line = 0; line < lines; line++) {
            // Earlier lines take the leftover: 5 items in 2 lines give 3 then 2.
            int inLine = count / lines + (line < count % lines ? 1 : 0);
            float lineStart = (float) line / lines;
            // The last line and cell end at exactly 1, so float division leaves no gap; layout's
            // edge test and cell equality depend on it.
            float lineEnd = line == lines - 1 ? 1 : (float) (line + 1) / lines;
            for (int k = 0; k < inLine; k++) {
                float cellStart = (float) k / inLine;
                float cellEnd = k == inLine - 1 ? 1 : (float) (k + 1) / inLine;
                RectF unit = columns ? new RectF(lineStart, cellStart, lineEnd, cellEnd) : new RectF(cellStart, lineStart, cellEnd, lineEnd);
                // A unit edge of 1 maps exactly to the area's own edge, for the same reason.
                cells[index++] = new RectF(area.left + unit.left * area.width(), area.top + unit.top * area.height(),
                        unit.right == 1 ? area.right : area.left + unit.right * area.width(),
                        unit.bottom == 1 ? area.bottom : area.top + unit.bottom * area.height());
            }
        }
        return cells;
    }
}
