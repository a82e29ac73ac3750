package com.syneno.function.gallery.ui;

public interface SelectionListener {
    /**
     * Called when multiple-selection mode is turned on or off
     */
    public void onModeChanged(boolean isMultipleSelectionMode);
    /**
     * Called after a selection change with the selection's new size.
     */
    public void onSelectedCountChanged(boolean isVideo, int count);
    public void onFolderToggled(boolean isAdd, int position);
    public void onAllSelected(boolean isAllSelected);
}
