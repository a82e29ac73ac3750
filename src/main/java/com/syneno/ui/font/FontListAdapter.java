/*
 * Binds EffectBean fonts to FontListItem cells that show each font's name, 72dp wide and as tall
 * as the list. Every cell shares one RecyclerItemClickHelper, and a single selection index decides
 * which cell is in the selected state.
 */
package com.syneno.ui.font;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syneno.function.store.EffectBean;
import com.syneno.ui.RecyclerItemClickHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts of the text bar's font list; the selected one is highlighted.
 */
public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<EffectBean> data = new ArrayList<>();
    private RecyclerItemClickHelper clickHelper;
    /**
     * Starts at 0, so the first font shows as selected until select is called.
     */
    private int selection;

    public void setData(List<EffectBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<EffectBean> getData() {
        return data;
    }

    public void setClickHelper(RecyclerItemClickHelper clickHelper) {
        this.clickHelper = clickHelper;
    }

    /** view, when given, is highlighted at once; the list follows on its next bind. */
    public void select(int position, View view) {
        if (view != null) {
            // Setting the tapped view at once shows the change before the rebind that
            // notifyDataSetChanged schedules.
            view.setSelected(true);
        }
        selection = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        FontListItem item = new FontListItem(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams((int) (72 * density), RecyclerView.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(item) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontListItem item = (FontListItem) holder.itemView;
        item.setName(data.get(position).getName());
        // Rebinding resets every cell's selected state, so only the cell at selection stays on.
        item.setSelected(position == selection);
        item.setOnClickListener(clickHelper);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
