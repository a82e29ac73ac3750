/*
 * onStart runs on the calling thread; onSuccess gets the restored copy's size, time and path.
 */
package com.syneno.function.gallery.utils;

import com.syneno.bean.DownloadResult;

/**
 * Result of restoring a plain copy from a vault file. Called on the main thread.
 */
public interface LoadCallback {
    void onStart();

    void onSuccess(DownloadResult result);

    void onFailure(String msg);
}
