/*
 * Tabs are built only in setData, so setItemLayoutId and setDividerVisibility take effect at the
 * next setData, while the highlight flag is read at each setChecked. setData replaces every child
 * view and the icon list, putting a divider before every tab but the first and giving each tab an
 * equal share of the width. A click checks its tab through setChecked, then reports the position
 * and item to the listener.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syneno.R;

import java.util.ArrayList;

/**
 * A row of icon tabs, each inflated from the item layout (an ImageView tab_icon over a TextView
 * tab_word), with thin dividers between them. The checked tab's icon can be tinted with the accent
 * colour.
 */
public class BottomTabView extends LinearLayout {

    private int itemLayoutId;
    private boolean imageViewHighlight;
    private int dividerVisibility = VISIBLE;
    private OnTabClickListener listener;
    /**
     * Replaced by reference in setData; click handlers read the item through this field.
     */
    private ArrayList<TabItem> data = new ArrayList<>();
    /**
     * Icons in tab order, so an index here is the tab's position in data; dividers are not in it.
     */
    private final ArrayList<ImageView> icons = new ArrayList<>();

    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setItemLayoutId(int layoutId) {
        this.itemLayoutId = layoutId;
    }

    public void setImageViewHighlight(boolean highlight) {
        this.imageViewHighlight = highlight;
    }

    public void setDividerVisibility(int visibility) {
        this.dividerVisibility = visibility;
    }

    public void setOnItemClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<TabItem> data) {
        this.data = data;
        removeAllViews();
        icons.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.size(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(0x33FFFFFF);
                divider.setVisibility(dividerVisibility);
                // The width is the density truncated to an int, one dp: 1 px at density 1.5, 3 px
                // at 3.0.
                addView(divider, new LayoutParams((int) getResources().getDisplayMetrics().density, LayoutParams.MATCH_PARENT));
            }
            // A final copy so each click handler keeps its own tab index.
            final int position = i;
            View item = inflater.inflate(itemLayoutId, this, false);
            ImageView icon = (ImageView) item.findViewById(R.id.tab_icon);
            icon.setImageResource(data.get(i).drawableRes);
            ((TextView) item.findViewById(R.id.tab_word)).setText(data.get(i).wordRes);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab is checked before the listener runs, so the listener sees the new
                    // state.
                    setChecked(position);
                    if (listener != null) {
                        listener.onTabClick(position, BottomTabView.this.data.get(position));
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among tabs; dividers keep their fixed
            // width.
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            icons.add(icon);
        }
    }

    /**
     * A position outside the list unchecks every icon and clears every tint.
     */
    public void setChecked(int position) {
        for (int i = 0; i < icons.size(); i++) {
            ImageView icon = icons.get(i);
            icon.setSelected(i == position);
            // Only the checked icon is tinted, and only with highlighting on; every other icon
            // loses its filter, so an earlier tint never lingers.
            if (imageViewHighlight && i == position) {
                icon.setColorFilter(getResources().getColor(R.color.accent_color));
            } else {
                icon.clearColorFilter();
            }
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position, TabItem data);
    }

    public static class TabItem {
        private final int drawableRes;
        private final int wordRes;

        public TabItem(int drawableRes, int wordRes) {
            this.drawableRes = drawableRes;
            this.wordRes = wordRes;
        }
    }
}
