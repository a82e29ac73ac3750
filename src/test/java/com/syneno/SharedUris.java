/*
 * Test helpers for shared content: reset runs before a test so FileProvider builds its roots
 * again, and read opens a content URI through the application's resolver and returns every byte.
 */
package com.syneno;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;

// Files the app hands to other apps through its FileProvider, read back as another app reads them.
public class SharedUris {
    // The provider keeps its roots in a static map, and each test has a new data folder.
    public static void reset() throws Exception {
        // sCache is private, so it is opened by reflection and cleared in place.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static byte[] read(Uri uri) throws Exception {
        // Rejects file URIs up front, so a shared file must come through the provider.
        assertEquals("content", uri.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }
}
