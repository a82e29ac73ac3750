/*
 * Debug-level wrappers over android.util.Log; logFlag and logFlagValue differ only in their
 * message text.
 */
package com.syneno.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void logWithTag(String tag, String event, String value) {
        // A null or empty tag falls back to "Logger"; a null event or value prints as "null".
        Log.d(tag == null || tag.isEmpty() ? TAG : tag, event + " " + value);
    }

    public static void logFlag(boolean flag) {
        Log.d(TAG, "flag " + flag);
    }

    public static void logFlagValue(boolean value) {
        Log.d(TAG, "flag value " + value);
    }
}
