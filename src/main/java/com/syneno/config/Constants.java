/*
 * Builds the font folder paths once, when the class is first used, under the app's private files
 * directory.
 */
package com.syneno.config;

import com.android.absbase.AppContext;

import java.io.File;

public class Constants {
    // Font packages as downloaded, the copies kept after a download, and the unzipped .ttf files
    public static final String FONT_DOWNLOAD_PATH = fontDir("download");
    public static final String FONT_SAVE_PATH = fontDir("saved");
    public static final String FONT_INSTALL_PATH = fontDir("installed");

    /**
     * Needs AppContext.init to have run first; "download" gives filesDir/fonts/download. Only the
     * path is built, no folder is created.
     */
    private static String fontDir(String name) {
        return new File(AppContext.get().getFilesDir(), "fonts" + File.separator + name).getAbsolutePath();
    }
}
