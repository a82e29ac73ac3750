/*
 * Stores the chosen position and marks only the child at that position selected, clearing every
 * other child.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The background panel: a row of choices, one of them selected.
 */
public class BackgroundBarView2 extends LinearLayout {
    private int selectedPosition;

    public BackgroundBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An out-of-range position is stored as given and leaves every child unselected.
     */
    public void setSelectedItemPosition(int position) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }
}
