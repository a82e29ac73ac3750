/*
 * Measures each entry by its bitmap's byte count, so the limit, an eighth of the heap in bytes,
 * bounds pixel memory; e.g. a 256 MB heap allows 32 MB.
 */
package com.syneno.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Process-wide bitmap memory cache, sized to an eighth of the heap. */
public class BitmapCache extends LruCache<String, Bitmap> {

    private static final BitmapCache INSTANCE = new BitmapCache();

    private BitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    public void clear() {
        evictAll();
    }
}
