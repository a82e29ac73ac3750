/*
 * Maps a thumbnail's item to its file in GalleryDirs' directory, named by FileNameUtils from the
 * item's path, and passes that path to GalleryDirs.download.
 */
package com.syneno.function.thumbnail;

import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.utils.FileNameUtils;

import java.io.File;

/**
 * Asks the vault for the plain copy a thumbnail is drawn from.
 */
public class ThumbnailLoader {

    /**
     * The request is the path of the item's hidden file.
     */
    public static String createRequest(ThumbnailBean bean) {
        // Only builds the path; nothing is read or checked here.
        return new File(GalleryDirs.INSTANCE.getDir(), FileNameUtils.toFileName(bean.getPath())).getPath();
    }

    public static void request(String hiddenPath) {
        GalleryDirs.INSTANCE.download(hiddenPath, null);
    }
}
