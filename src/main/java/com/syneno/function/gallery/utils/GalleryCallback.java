/*
 * onStart runs on the caller's thread first, then onFinish or onError follows.
 */
package com.syneno.function.gallery.utils;

/**
 * Progress of a vault file being moved back out (GalleryDirs.recover). Called on the main thread.
 */
public interface GalleryCallback {
    void onStart();

    void onFinish();

    void onError(String msg);
}
