/*
 * Static helpers that show images and thumbnails in ImageViews. The display methods narrow down to
 * displayImageFull, which fills in LOW priority, no listener and Integer.MIN_VALUE sizes when they
 * are not given. It builds the request through AppRequestManager and the app setters of
 * AppRequestBuilder. For thumbnails, loadThumbnail first fetches a file that is missing on disk.
 * loadThumbnailBitmap then passes items to loadImageWithCallback or decodes them with
 * ThumbnailDecoder on a pool thread, keeping results in bitmapCache as soft references. The cache
 * methods clear the Sketch memory cache together with Glide's memory.
 */
package com.syneno.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.absbase.AppContext;
import com.android.absbase.utils.DisplayUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syneno.bean.DownloadResult;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.function.gallery.utils.LoadCallback;
import com.syneno.media.MediaTypes;
import com.syneno.media.ThumbnailDecoder;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.FileNameUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.xiaopan.sketch.Sketch;

public class ImageLoader {

    public static void displayImage(String url, ImageView imageView) {
        displayImageWithPlaceholder(url, -1, imageView);
    }

    public static void displayImageWithPlaceholder(String url, int placeholderResId, ImageView imageView) {
        displayImageWithPriority(url, placeholderResId, imageView, Priority.LOW);
    }

    public static void displayImageWithSize(String url, int placeholderResId, ImageView imageView, int width, int height) {
        displayImageWithPrioritySize(url, placeholderResId, imageView, Priority.LOW, width, height);
    }

    public static void displayImageWithPriority(String url, int placeholderResId, ImageView imageView, Priority priority) {
        // Integer.MIN_VALUE for width and height is Glide's Target.SIZE_ORIGINAL, so the image
        // loads at its own size instead of the view's.
        displayImageFull(url, placeholderResId, imageView, priority, null, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public static void displayImageWithPrioritySize(String url, int placeholderResId, ImageView imageView, Priority priority, int width, int height) {
        displayImageFull(url, placeholderResId, imageView, priority, null, width, height);
    }

    /**
     * Always uses the application context, so the load is not bound to any activity's lifecycle.
     */
    public static void displayImageFull(String url, int placeholderResId, ImageView imageView, Priority priority, RequestListener listener, int width, int height) {
        // Each app setter stores its change in the builder before into starts the load, so the
        // setters may come in any order but all must come before into.
        GlideManagers.getAppRequestManager(AppContext.getContext())
                .loadAny(url)
                .setOverrideSize(width, height)
                .priority(priority)
                .setPlaceholder(placeholderResId)
                .addListener(listener)
                .into(imageView);
    }

    /**
     * Passes a null callback, so the result is not reported; the request manager comes from the
     * activity.
     */
    public static void displayImageForActivity(Activity activity, String url, int placeholderResId, ImageView imageView) {
        loadImageWithCallback(activity, url, placeholderResId, imageView, null);
    }

    // Decoded thumbnails, keyed by file path; written from the decode threads, read on the main thread
    public static Map<String, SoftReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>();

    public static void loadThumbnail(final Context context, final ThumbnailBean thumbnail, final int defaultResId, final ImageView imageView, final ImageCallback callback) {
        // A file already on disk is shown at once; otherwise one is fetched first.
        if (new File(thumbnail.getPath()).exists()) {
            loadThumbnailBitmap(context, thumbnail, defaultResId, imageView, callback);
        } else {
            String fileName = FileNameUtils.formatFileName(thumbnail.getTitle());
            // When no file name can be formed from the title, nothing is loaded and the view keeps
            // what it shows.
            if (fileName != null) {
                // The download writes into the GalleryDirs directory under the formatted title. On
                // success the view is loaded from thumbnail.getPath(); on failure nothing is shown
                // and the callback is never called.
                GalleryDirs.INSTANCE.download(new File(GalleryDirs.INSTANCE.getDir(), fileName).getAbsolutePath(), new LoadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(DownloadResult result) {
                        loadThumbnailBitmap(context, thumbnail, defaultResId, imageView, callback);
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                    }
                });
            }
        }
    }

    public static void loadThumbnailBitmap(final Context context, final ThumbnailBean thumbnail, final int defaultResId, final ImageView imageView, final ImageCallback callback) {

        // Items that MediaTypes.isVideo does not flag, judged from getHeight(), go to Glide; the
        // rest are decoded here.
        if (!MediaTypes.isVideo(thumbnail.getHeight())) {
            loadImageWithCallback(context, thumbnail.getPath(), defaultResId, imageView, callback);
        } else {

            if (bitmapCache.containsKey(thumbnail.getPath())) {
                // The SoftReference may have been cleared by the garbage collector, and a null
                // bitmap falls through to a fresh decode.
                Bitmap b = bitmapCache.get(thumbnail.getPath()).get();
                if (b != null) {
                    imageView.setImageBitmap(b);
                    if (callback != null)
                        callback.onResult(b);
                    return;
                }
            }

            AsyncTask<Void, Void, Bitmap> thumbnailDecodeTask = new AsyncTask<Void, Void, Bitmap>() {


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Bitmap doInBackground(Void... params) {

                    Bitmap bitmap = ThumbnailDecoder.getInstance().decodeThumbnail(thumbnail.getPath(), DisplayUtils.dp2px(300.0F));
                    // Only a decoded bitmap is cached, so a failed decode is tried again on the
                    // next call.
                    if (bitmap != null) {
                        bitmapCache.put(thumbnail.getPath(), new SoftReference<Bitmap>(bitmap));
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // A null result leaves the view as it was and skips the callback.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        if (callback != null)
                            callback.onResult(bitmap);
                    }

                }
            };


            thumbnailDecodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }


    /**
     * result is a Bitmap from the decode path, a Drawable from Glide, or null when Glide's load
     * fails.
     */
    public interface ImageCallback {
        void onResult(Object result);
    }

    public static void loadImageWithCallback(Context context, final String url, final int placeholderResId, ImageView imageView, final ImageCallback callback) {
        try {
            // Returning false from both listener methods lets Glide still set the drawable or the
            // error into the view. Any exception thrown while building or starting the request is
            // caught and dropped, and in that case the callback is never called.
            GlideManagers.getAppRequestManager(context).loadAny(url)
                    .setPlaceholder(placeholderResId)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (callback != null) {
                                callback.onResult(resource);
                            }
                            return false;
                        }
                    })
                    .into(imageView);
        } catch (Exception e) {

        }
    }

    /**
     * Clears the whole Sketch memory cache and Glide's memory cache; Glide requires clearMemory to
     * run on the main thread.
     */
    public static void clearCache() {
        Sketch.with(AppContext.getContext()).getConfiguration()
                .getMemoryCache()
                .clear();
        GlideManagers.getGlide(AppContext.getContext()).clearMemory();
    }

    /**
     * The Sketch memory cache is cleared in full whatever the level, while Glide trims according
     * to the level.
     */
    public static void trimMemory(int level) {
        Sketch.with(AppContext.getContext()).getConfiguration()
                .getMemoryCache()
                .clear();
        GlideManagers.getGlide(AppContext.getContext()).onTrimMemory(level);
    }

    /**
     * Has the same effect as clearCache.
     */
    public static void clearAllCaches() {
        clearCache();
    }

    public static CopyOnWriteArrayList<Object> activeTargets = new CopyOnWriteArrayList<>();

}
