// Stand-in for the absbase library's PrefsUtils (not available): the app's default SharedPreferences.
package com.android.absbase.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.absbase.AppContext;

public class PrefsUtils {
    private static final PrefsUtils INSTANCE = new PrefsUtils();

    public static PrefsUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get());
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
