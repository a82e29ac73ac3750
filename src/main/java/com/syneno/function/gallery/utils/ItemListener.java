/*
 * onStart runs on the calling thread before the copy; onFailure receives the source path and the
 * unchanged request.
 */
package com.syneno.function.gallery.utils;

import com.syneno.bean.DownloadResult;

/**
 * Result of moving a file into the vault (GalleryDirs.encrypt). Called on the main thread.
 */
public interface ItemListener {
    void onStart();

    void onSuccess(DownloadResult result);

    void onFailure(String videoPath, DownloadResult result);
}
