/*
 * A fixed set of shapes, each a width:height pair with an icon and a name resource; isSame
 * compares two shapes and fit places one inside an area.
 */
package com.syneno.function.collage.template;

import android.graphics.RectF;

import com.syneno.R;

/**
 * Width to height shape of the collage.
 */
public class CollageRatio {
    /**
     * DEFAULT takes the first entry, so reordering the array changes the default.
     */
    public static final CollageRatio[] ALL = {
            new CollageRatio(1, 1, R.drawable.collage_ratio_1_1, R.string.collage_ratio_1_1),
            new CollageRatio(4, 5, R.drawable.collage_ratio_4_5, R.string.collage_ratio_4_5),
            new CollageRatio(3, 4, R.drawable.collage_ratio_3_4, R.string.collage_ratio_3_4),
            new CollageRatio(9, 16, R.drawable.collage_ratio_9_16, R.string.collage_ratio_9_16),
            new CollageRatio(4, 3, R.drawable.collage_ratio_4_3, R.string.collage_ratio_4_3),
            new CollageRatio(16, 9, R.drawable.collage_ratio_16_9, R.string.collage_ratio_16_9)
    };
    public static final CollageRatio DEFAULT = ALL[0];

    private final int width;
    private final int height;
    private final int iconRes;
    private final int nameRes;

    /**
     * Private, so ALL holds every ratio there is.
     */
    private CollageRatio(int width, int height, int iconRes, int nameRes) {
        this.width = width;
        this.height = height;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public static boolean isSame(CollageRatio a, CollageRatio b) {
        // Cross-multiplying compares shapes without division: 1:1 against 4:5 gives 1*5 against
        // 1*4, false. A null on either side gives false.
        return a != null && b != null && a.width * b.height == a.height * b.width;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    /**
     * The largest rect of this shape centred in a width x height area.
     */
    public RectF fit(float areaWidth, float areaHeight) {
        float w = areaWidth;
        // Width fills first; if the height then overflows, height fills instead. 4:5 in 1000x1000
        // gives h 1250, too tall, so h 1000, w 800, left 100, top 0.
        float h = areaWidth * height / width;
        if (h > areaHeight) {
            h = areaHeight;
            w = areaHeight * width / height;
        }
        float left = (areaWidth - w) / 2;
        float top = (areaHeight - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }
}
