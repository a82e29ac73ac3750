/*
 * Shows a flat list of rows in a RecyclerView. A SectionHeader row is a section title, a List row
 * holds the cells of one grid line, and any other row gets a view type but no binding. Selection
 * is kept on the beans themselves: toggling a header walks the rows below it, select-all sweeps
 * every item and header, and getSelected reads the flags back from the separate items list. Every
 * change calls notifyDataSetChanged, so the whole grid rebinds.
 */
package com.syneno.function.gallery.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syneno.bean.SectionHeader;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryRowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The album grid: the flat list of GalleryActivity.buildSectionedItems, a GalleryRowItem for each
 * section header and each row of cells. Selection lives in the items' selected flags.
 */
public class ListGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_ROW = 2;
    private static final int TYPE_OTHER = 3;

    private final int columnCount;
    private final GalleryRowItem.RowItemListener listener;
    /**
     * Both lists are the caller's own objects, kept as passed. items must hold the same beans as
     * the cells in rows, or getSelected will not see cell toggles.
     */
    private List<Object> rows = new ArrayList<>();
    private List<ThumbnailBean> items = new ArrayList<>();
    private boolean editMode;

    public ListGridAdapter(int columnCount, GalleryRowItem.RowItemListener listener) {
        this.columnCount = columnCount;
        this.listener = listener;
    }

    public void setData(List<Object> rows, List<ThumbnailBean> items) {
        this.rows = rows;
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Headers are set too, so each section's check mark agrees with its items.
     */
    public void setSelectAll(boolean selectAll) {
        for (ThumbnailBean item : items) {
            item.setSelected(selectAll);
        }
        for (Object row : rows) {
            if (row instanceof SectionHeader) {
                ((SectionHeader) row).setChecked(selectAll);
            }
        }
        notifyDataSetChanged();
    }

    public void toggle(ThumbnailBean item) {
        item.setSelected(!item.isSelected());
        notifyDataSetChanged();
    }

    /**
     * Checks or unchecks the header at position and selects its section's items to match.
     */
    public void toggleSection(int position) {
        // position must hold a SectionHeader; any other row throws ClassCastException here.
        SectionHeader header = (SectionHeader) rows.get(position);
        header.setChecked(!header.isChecked());
        // Stops at the next header or at the end. Example: for rows [H0, [a, b], [c], H1, [d]] and
        // position 0, a, b and c take H0's new state and d is left alone.
        for (int i = position + 1; i < rows.size() && !(rows.get(i) instanceof SectionHeader); i++) {
            if (rows.get(i) instanceof List) {
                for (Object cell : (List<?>) rows.get(i)) {
                    if (cell instanceof ThumbnailBean) {
                        ((ThumbnailBean) cell).setSelected(header.isChecked());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<ThumbnailBean> getSelected() {
        ArrayList<ThumbnailBean> selected = new ArrayList<>();
        // Walks items rather than rows, so the result keeps the items list's order.
        for (ThumbnailBean item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        return row instanceof SectionHeader ? TYPE_SEPARATOR : row instanceof List ? TYPE_ROW : TYPE_OTHER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row view; binding decides whether it shows a header or
        // cells.
        GalleryRowItem row = new GalleryRowItem(parent.getContext(), columnCount);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setListener(listener);
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GalleryRowItem row = (GalleryRowItem) holder.itemView;
        Object data = rows.get(position);
        if (data instanceof SectionHeader) {
            row.bindSeparator(TYPE_SEPARATOR, (SectionHeader) data, editMode, position);
        } else if (data instanceof List) {
            row.bindCells(TYPE_ROW, (ArrayList<Object>) data, editMode, position, editMode);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
