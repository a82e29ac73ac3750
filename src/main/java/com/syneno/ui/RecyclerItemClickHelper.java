/*
 * One instance is shared by every item view. At click time it asks the RecyclerView for the view's
 * current adapter position, so the reported position stays right after items move, and a view with
 * no position (NO_POSITION) is ignored.
 */
package com.syneno.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Turns clicks on a list's item views into onItemClick(list, view, position, id). The adapter
 * sets it as the click listener of each item view.
 */
public class RecyclerItemClickHelper implements View.OnClickListener {

    private final RecyclerView recyclerView;
    private final RecyclerView.Adapter adapter;
    private OnItemClickListener listener;

    public RecyclerItemClickHelper(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (listener != null && position != RecyclerView.NO_POSITION) {
            // The id comes from the adapter's getItemId, which is RecyclerView.NO_ID unless the
            // adapter overrides it.
            listener.onItemClick(recyclerView, view, position, adapter.getItemId(position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View view, int position, long id);
    }
}
