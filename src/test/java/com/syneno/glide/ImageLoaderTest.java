/*
 * Checks that ImageLoader.displayImage shows a stored photo whole. A 200x100 red PNG is written to
 * the cache dir and loaded into a 100x100 ImageView. The shown bitmap must keep the 2:1 shape and
 * have a red corner pixel. Native graphics mode makes the PNG encode and decode real.
 */
package com.syneno.glide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void photoLoadsWhole() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);
        // The fixed 100x100 size gives the loader a target narrower than the 200-pixel source, so
        // the shown image has to be scaled down.
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 100));
        shadowOf(Looper.getMainLooper()).idle();

        ImageLoader.displayImage(photo.getPath(), view);
        // Up to 100 rounds of looper idle plus a 20 ms sleep, about 2 s, because the load finishes
        // off the main thread and posts back.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // fitted into the view, not cut to a circle: same shape, opaque corners
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Scaling keeps the 200:100 ratio, so, for example, a 100x50 result passes; the width must
        // be exactly twice the height.
        assertEquals(2 * shown.getHeight(), shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }
}
