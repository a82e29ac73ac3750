/*
 * A singleton that accepts a bitmap list only when it is non-null and
 * BitmapCountLookup.INSTANCE.find returns a non-null result for its size.
 */
package com.syneno.function.bitmap;

import android.graphics.Bitmap;

import java.util.List;

public final class BitmapValidator {

    public static final BitmapValidator INSTANCE = new BitmapValidator();

    private BitmapValidator() {
        // private constructor
    }

    /**
     * A list whose size makes find return null fails.
     */
    public final boolean isValid(List<Bitmap> bitmaps) {
        return null != bitmaps && null != BitmapCountLookup.INSTANCE.find(bitmaps
                .size());
    }

}
