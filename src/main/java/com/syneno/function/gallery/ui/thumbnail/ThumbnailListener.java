/*
 * Callback for an action on a thumbnail at a position.
 */
package com.syneno.function.gallery.ui.thumbnail;

import com.syneno.bean.ThumbnailBean;

public interface ThumbnailListener {
    void onThumbnailAction(ThumbnailBean thumbnailBean, int position);
}
