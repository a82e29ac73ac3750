/*
 * Reads and writes two prefs entries through PrefsUtils: a boolean for the video collage and a
 * save counter that starts at 0. setSaveCount overwrites the counter, so callers add to
 * getSaveCount themselves.
 */
package com.syneno.ga;

import com.android.absbase.utils.PrefsUtils;

/** Usage counts, kept in prefs. */
public class GAUtils {

    public static void setVideoCollage(boolean video) {
        PrefsUtils.getInstance().putBoolean("ga_video_collage", video);
    }

    public static int getSaveCount() {
        return PrefsUtils.getInstance().getInt("ga_save_count", 0);
    }

    public static void setSaveCount(int count) {
        PrefsUtils.getInstance().putInt("ga_save_count", count);
    }
}
