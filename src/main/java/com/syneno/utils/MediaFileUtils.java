/*
 * Picks where output files go and gets them into the media store. createOutputFile names a new
 * file by the current time in the cache or the public Pictures/Collage folder, copyToExternal
 * copies a finished file into Pictures or Movies, scanMediaFile inserts a store row, and
 * prepareShareFile looks up an existing row before falling back to scanMediaFile. Both store paths
 * call the callback exactly once, on the calling thread.
 */
package com.syneno.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.syneno.media.MediaTypes;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Where saved collages go, and their registration with the media store.
 */
public class MediaFileUtils {
    // kind of output file: a merged video
    public static final int KIND_VIDEO = 3;
    /**
     * Subfolder shared by the public and cache save dirs.
     */
    private static final String FOLDER = "Collage";

    public interface ScanCallback {
        void onScanCompleted(String path, Uri uri, int fileType);
    }

    public static String getRecommendSavePath() {
        return saveDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /** The Collage folder of a public folder type, under the external storage root; made if missing. */
    private static File saveDir(String type) {
        // E.g. DIRECTORY_MOVIES gives Movies/Collage under the storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), type + File.separator + FOLDER);
        dir.mkdirs();
        return dir;
    }

    /** A new file named by the time: an .mp4 for KIND_VIDEO, else a .jpg; in the cache unless external. */
    public static File createOutputFile(Context context, int kind, boolean external) {
        File dir = external ? new File(getRecommendSavePath()) : new File(context.getCacheDir(), FOLDER);
        dir.mkdirs();
        // Two calls in the same millisecond get the same name; any kind but KIND_VIDEO gets .jpg.
        return new File(dir, System.currentTimeMillis() + (kind == KIND_VIDEO ? ".mp4" : ".jpg"));
    }

    /** Copies file into the public folder for its MIME type; the original when that fails. */
    public static File copyToExternal(Context context, File file, String mimeType) {
        // A null or non-video MIME type saves under Pictures.
        String type = mimeType != null && mimeType.startsWith("video/") ? Environment.DIRECTORY_MOVIES
                : Environment.DIRECTORY_PICTURES;
        // The copy keeps the file's name and overwrites an earlier file of that name there.
        File target = new File(saveDir(type), file.getName());
        try {
            FileUtils.copyFile(file, target);
            return target;
        } catch (IOException e) {
            return file;
        }
    }

    /**
     * Registers file with the media store and calls back with the store's Uri, or null when the
     * store doesn't take it. fileType is 4 for a video and 0 for an image.
     */
    public static void scanMediaFile(Context context, File file, String mimeType, ScanCallback callback) {
        if (mimeType == null) {
            // Falls back to a guess from the file name, e.g. image/jpeg for a .jpg.
            mimeType = URLConnection.guessContentTypeFromName(file.getName());
        }
        // Anything not known as video, an unknown type included, goes to the images table.
        boolean video = mimeType != null && mimeType.startsWith("video/");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // DATE_ADDED is in seconds, hence the division.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException ignored) {
        }
        callback.onScanCompleted(file.getAbsolutePath(), uri, video ? MediaTypes.VIDEO : MediaTypes.IMAGE);
    }

    /**
     * Finds the media store's Uri of file to share it with (when useStoreUri), registers the file
     * when it isn't there and register is set, and calls back with the Uri or null; fileType is
     * handed back as it came.
     */
    public static void prepareShareFile(Activity activity, File file, boolean useStoreUri, boolean register,
                                        int fileType, ScanCallback callback) {
        Uri uri = null;
        if (useStoreUri) {
            // The files table spans images and videos, so one query by path finds either.
            Uri files = MediaStore.Files.getContentUri("external");
            try (Cursor cursor = activity.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
                // Only the first matching row is used.
                if (cursor != null && cursor.moveToFirst()) {
                    uri = ContentUris.withAppendedId(files, cursor.getLong(0));
                }
            } catch (RuntimeException ignored) {
            }
        }
        // register matters only when no Uri was found; the scan then reports its own fileType from
        // the file name, not the one passed in.
        if (uri == null && register) {
            scanMediaFile(activity, file, null, callback);
        } else {
            callback.onScanCompleted(file.getAbsolutePath(), uri, fileType);
        }
    }
}
