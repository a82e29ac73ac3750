// Stand-in for the Sketch image library (not served): only its memory cache, which clear() empties.
package me.xiaopan.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class Sketch {
    private static final Sketch INSTANCE = new Sketch();
    private final Configuration configuration = new Configuration();

    public static Sketch with(Context context) {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public static class Configuration {
        private final MemoryCache memoryCache = new MemoryCache();

        public MemoryCache getMemoryCache() {
            return memoryCache;
        }
    }

    public static class MemoryCache {
        private final LruCache<String, Bitmap> cache = new LruCache<>(32);

        /**
         * Nothing is ever put in this cache, so unlike Sketch's own cache, clear() frees no
         * bitmaps.
         */
        public void clear() {
            cache.evictAll();
        }
    }
}
