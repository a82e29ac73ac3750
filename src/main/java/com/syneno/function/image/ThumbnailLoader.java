/*
 * Turns media files into bitmaps sized for a collage and writes a finished collage as a JPEG.
 * Pictures are decoded in two passes, bounds first and then with a power-of-two sample size.
 * Videos give their first frame, scaled down after decoding. The longest side allowed shrinks as
 * the collage holds more items. Unreadable input gives null instead of an exception, and
 * loadThumbnails leaves such items out.
 */
package com.syneno.function.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.syneno.bean.BitmapBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.media.MediaTypes;
import com.syneno.utils.MediaFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Loads the collage editor's pictures (sampled down to what the collage needs) and saves its
 * result.
 */
public class ThumbnailLoader {
    // longest side of a picture that fills a whole collage
    private static final int MAX_SIDE = 2048;

    /** One bitmap per bean; a bean that can't be read is left out. */
    public static ArrayList<Bitmap> loadThumbnails(ArrayList<BitmapBean> beans) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (BitmapBean bean : beans) {
            // Every picture is sized for the full list, so an unreadable item does not change the
            // others' limit.
            Bitmap bitmap = loadBitmap(bean, beans.size());
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    /** The bean's picture (a video's first frame) sized for a collage of itemCount items. */
    public static Bitmap loadBitmap(BitmapBean bean, int itemCount) {
        // The collage is treated as a square grid: 4 items give 2048 / 2 = 1024, 5 to 9 items give
        // 2048 / 3 = 682, and from 17 items on the floor of 480 applies. Zero or fewer items count
        // as one, which gives 2048.
        int maxSide = Math.max(480, MAX_SIDE / (int) Math.ceil(Math.sqrt(Math.max(1, itemCount))));
        if (MediaTypes.isVideo(bean.type)) {
            return videoFrame(bean.path, maxSide);
        }
        return decode(bean.path, maxSide);
    }

    public static Bitmap decodeBitmap(BitmapBean bean) {
        return decode(bean.path, MAX_SIDE);
    }

    private static Bitmap decode(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        // The bounds pass decodes no pixels; a missing or unreadable file leaves the sizes not
        // positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles until the longest side fits: a 4000 px side with maxSide 1024 goes 4000, 2000,
        // then 1000, so sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeFile(path, options);
    }

    // through a buffered stream: BitmapFactory reads a bare FileInputStream by its descriptor
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            // Returns null in the bounds pass; the sizes arrive in options.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap videoFrame(String path, int maxSide) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Time 0 asks for a frame near the start, and the frame is only ever scaled down,
            // never up.
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            // Example: a 1920 x 1080 frame with maxSide 682 gives scale 0.355 and about 682 x 384.
            float scale = Math.min(1F, maxSide / (float) Math.max(frame.getWidth(), frame.getHeight()));
            if (scale < 1F) {
                frame = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                        Math.round(frame.getHeight() * scale), true);
            }
            return frame;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Release errors are swallowed so they never replace the frame or null already
                // chosen.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static String generateFileName(long millis) {
        // Locale.US keeps the digits ASCII, and the milliseconds keep two saves within one second
        // apart.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(millis));
    }

    /**
     * Writes bitmap as a JPEG named after fileName's last part into recommendPath, then registers
     * it with the media store, which answers through callback. False when it can't be written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String recommendPath, String fileName,
                                     MediaFileUtils.ScanCallback callback) {
        File dir = new File(recommendPath);
        dir.mkdirs();
        // Only the last part of fileName is used, so any folders in it are ignored.
        File file = new File(dir, new File(fileName).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 95 of 100; compress returns false on failure instead of throwing.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        // The scan is only started here; true means the file was written, not that it has been
        // indexed.
        MediaFileUtils.scanMediaFile(context, file, "image/jpeg", callback);
        return true;
    }

    /** A bean for the picture at uri (a file or a media store item), or null. */
    public static BitmapBean getBeanFromUri(Context context, Uri uri) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // A refused or failing query throws, and the error is ignored, leaving path
                    // null.
                    path = cursor.getString(0);
                }
            } catch (RuntimeException ignored) {
            }
        }
        // A path that doesn't name an existing regular file gives null.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the bounds are decoded, to fill in width and height.
        decodeFile(path, options);
        BitmapBean bean = new BitmapBean();
        bean.path = path;
        bean.uri = uri;
        bean.width = options.outWidth;
        bean.height = options.outHeight;
        return bean;
    }

    /** A vault record's real file is its original path; an ordinary item's is its path. */
    public static BitmapBean toBitmapBean(ThumbnailBean thumbnail) {
        BitmapBean bean = new BitmapBean();
        // Orientation 0 takes path; GalleryDirs.toThumbnail sets 1 on vault items, which sends
        // them to the original path.
        bean.path = thumbnail.getOrientation() == 0 ? thumbnail.getPath() : thumbnail.getOriginalPath();
        bean.uri = thumbnail.getUri();
        bean.orientation = thumbnail.getOrientation();
        bean.timestamp = thumbnail.getTimestamp();
        bean.duration = thumbnail.getDuration();
        return bean;
    }

    /** A new bitmap of the width x height top-left part of source, turned by degrees. */
    public static Bitmap cropBitmap(Bitmap source, int degrees, int width, int height, boolean filter) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // width and height must fit inside source; a 90 or 270 degree turn swaps the result's
        // width and height.
        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, filter);
    }
}
