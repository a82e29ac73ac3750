/*
 * Keeps one JSON string per vault item in a private SharedPreferences file, keyed by the hidden
 * file's name; GalleryDirs reads and writes these on its calling thread. Writes use commit, so
 * they are finished when the call returns.
 */
package com.syneno.function.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syneno.bean.LocalThumbnailBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The vault's item records, one JSON entry per hidden file name.
 */
public class SharedPrefsHelper {
    private static final String PREFS_NAME = "vault_records";

    /**
     * Stores the record under key; null removes it. True when the write succeeded.
     */
    public static boolean putObject(Context context, String key, LocalThumbnailBean value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toJson());
        }
        return editor.commit();
    }

    public static LocalThumbnailBean getObject(Context context, String key) {
        // A missing key gives null rather than an empty record.
        String json = prefs(context).getString(key, null);
        return json == null ? null : LocalThumbnailBean.fromJson(json);
    }

    public static Map<String, LocalThumbnailBean> getAll(Context context) {
        Map<String, LocalThumbnailBean> records = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            // Every entry is read as a String, so the file must hold only what putObject wrote.
            records.put(entry.getKey(), LocalThumbnailBean.fromJson((String) entry.getValue()));
        }
        return records;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
