/*
 * Callback for an action on a gallery cell, with its thumbnail and position.
 */
package com.syneno.function.gallery.ui;

import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryCellItem;

public interface OnCellActionListener {
    void onCellAction(GalleryCellItem item, ThumbnailBean thumbnail, int position);
}
