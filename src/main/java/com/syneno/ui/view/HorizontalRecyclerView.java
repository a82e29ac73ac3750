/*
 * Fixes a left-to-right linear layout manager at construction, so callers only set an adapter.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView laid out in one sideways row.
 */
public class HorizontalRecyclerView extends RecyclerView {

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    }

    /** Shows the item at position without a scroll animation. */
    public void setSelectionNoAni(int position) {
        // Jumps only as far as needed to bring the item on screen; it is not aligned to an edge.
        scrollToPosition(position);
    }
}
