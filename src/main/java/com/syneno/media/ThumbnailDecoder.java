/*
 * Uses MediaMetadataRetriever for video metadata and frames, Movie and BitmapFactory for GIFs, and
 * BitmapFactory for still images. The info loaders write straight into a BitmapBean, while
 * decodeThumbnail returns a new bitmap. Each retriever is released in a finally block that
 * swallows its own exceptions.
 */
package com.syneno.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.media.MediaMetadataRetriever;

import com.syneno.bean.BitmapBean;

/** Reads sizes and durations of videos and GIFs, and decodes small thumbnails. */
public class ThumbnailDecoder {

    private static final ThumbnailDecoder INSTANCE = new ThumbnailDecoder();

    public static ThumbnailDecoder getInstance() {
        return INSTANCE;
    }

    /** Fills width, height and duration (ms) of the video at bean.path; leaves them on failure. */
    public static void loadVideoInfo(BitmapBean bean) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(bean.path);
            // A missing or non-numeric metadata value keeps the field's current value through
            // parseInt's fallback.
            bean.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), bean.width);
            bean.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), bean.height);
            bean.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), (int) bean.duration);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Fills width, height and duration (ms) of the GIF at bean.path. */
    public static void loadGifInfo(BitmapBean bean) {
        Movie movie = Movie.decodeFile(bean.path);
        if (movie != null) {
            bean.width = movie.width();
            bean.height = movie.height();
            bean.duration = movie.duration();
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bean.path, options);
            bean.width = Math.max(options.outWidth, 0);
            bean.height = Math.max(options.outHeight, 0);
        }
    }

    /**
     * An image decoded with a power-of-two sample so that neither side is much above maxPx, or a
     * video's first frame scaled to fit maxPx; null when the file can't be decoded.
     */
    public Bitmap decodeThumbnail(String path, int maxPx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads bounds only, so nothing is allocated; a video or unreadable file leaves the sizes
        // non-positive and goes to the frame path.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            int sample = 1;
            // maxPx must be above zero. E.g. 4000×3000 with maxPx 500: 2000, 1000 and 500 are all
            // at least 500, so the sample reaches 8 and the decode is 500×375.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxPx) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                return bitmap;
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            // E.g. a 1920×1080 frame with maxPx 320 gives a scale of 1/6 and a 320×180 result;
            // Math.max(1, ...) below keeps a very thin frame at least one pixel wide and tall.
            float scale = Math.min(1f, (float) maxPx / Math.max(frame.getWidth(), frame.getHeight()));
            if (scale >= 1f) {
                return frame;
            }
            return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
