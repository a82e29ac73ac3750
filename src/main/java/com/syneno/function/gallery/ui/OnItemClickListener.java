/*
 * Callback for a click identified by section and position within it.
 */
package com.syneno.function.gallery.ui;

public interface OnItemClickListener {
    void onItemClick(int section, int position);
}
