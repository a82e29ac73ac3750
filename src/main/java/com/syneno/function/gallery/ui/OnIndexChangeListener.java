/*
 * Callback reporting that an index was selected or deselected.
 */
package com.syneno.function.gallery.ui;

public interface OnIndexChangeListener {
    void onIndexSelected(int index);
    void onIndexDeselected(int index);
}
