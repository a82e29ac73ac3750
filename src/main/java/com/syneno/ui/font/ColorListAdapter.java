/*
 * Binds a list of colour ints to 40dp ColorView swatches. All swatches share one
 * RecyclerItemClickHelper, so a click reaches its listener, which can pass the position and view
 * on to select. Selection is a single index, so checking one swatch and rebinding unchecks the
 * rest.
 */
package com.syneno.ui.font;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syneno.ui.RecyclerItemClickHelper;
import com.syneno.ui.view.ColorView;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour swatches of a colour list; the selected one is drawn checked.
 */
public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Integer> data = new ArrayList<>();
    private RecyclerItemClickHelper clickHelper;
    /**
     * Starts at 0, so the first swatch is drawn checked until setSelection or select changes it.
     */
    private int selection;

    public void setData(ArrayList<Integer> data) {
        // The list is kept by reference, not copied, and every cell is rebound.
        this.data = data;
        notifyDataSetChanged();
    }

    public List<Integer> getData() {
        return data;
    }

    public void setClickHelper(RecyclerItemClickHelper clickHelper) {
        this.clickHelper = clickHelper;
    }

    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    /** Marks the clicked swatch at once and the list on its next bind. */
    public void select(int position, View view) {
        if (view instanceof ColorView) {
            ((ColorView) view).setChecked(true);
        }
        setSelection(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        ColorView view = new ColorView(parent.getContext());
        view.setDimensions((int) (12 * density), (int) (15 * density), (int) (2 * density), (int) (10 * density));
        // 40dp square, e.g. 120px at density 3.0; the setDimensions values above are scaled the
        // same way.
        view.setLayoutParams(new RecyclerView.LayoutParams((int) (40 * density), (int) (40 * density)));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorView view = (ColorView) holder.itemView;
        view.setColor(data.get(position));
        view.setChecked(position == selection);
        view.setOnClickListener(clickHelper);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
