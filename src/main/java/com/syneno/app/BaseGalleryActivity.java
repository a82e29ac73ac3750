/*
 * Every hook defaults to doing nothing or answering false, 0 or null, so a page overrides only
 * what it handles.
 */
package com.syneno.app;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.syneno.function.gallery.ui.adapter.ListGridAdapter;

/**
 * Despite the name, the base Fragment of the gallery pages. GalleryActivity forwards its buttons,
 * keys and data changes to the current page through these hooks; a page overrides what it handles.
 */
public class BaseGalleryActivity extends Fragment {

    /**
     * With the defaults a page reports 0 items, and getAdapter returns null, so its callers must
     * allow for null.
     */
    public int getItemCount() {
        return 0;
    }

    // true when the page consumed the back button
    public boolean onLongClickView(View view) {
        return false;
    }

    public void onClickView(View view) {
    }

    public void onDoubleClickView(View view) {
    }

    public void onTouchView(View view) {
    }

    public void onRefreshData() {
    }

    public ListGridAdapter getAdapter() {
        return null;
    }

    public void onDataLoaded() {
    }

    /**
     * false by default: the page has not handled the key.
     */
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        return false;
    }

    public void onDataCleared() {
    }
}
