/*
 * Supplies the font store's address, using the pref font_store_url when it is set and the string
 * resource otherwise, read afresh on each call. It keeps no state of its own, so any instance
 * behaves the same as the shared one.
 */
package com.syneno.function.store;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.absbase.AppContext;
import com.syneno.R;

public class StoreManager {
    // Pref that overrides the store's address in res
    public static final String PREF_STORE_URL = "font_store_url";

    private static final StoreManager INSTANCE = new StoreManager();

    public static StoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * The store's address, ending with a slash.
     */
    public String getStoreUrl() {
        Context context = AppContext.get();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_STORE_URL, context.getString(R.string.font_store_url));
    }

    /**
     * A downloaded package is kept under the file name its URL ends with.
     */
    public String getSavedFileName(String fileName) {
        return fileName;
    }
}
