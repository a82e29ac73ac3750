/*
 * Shows the emoji list in a horizontal grid of two rows, each cell a 56dp square ImageView of the
 * emoji's drawable. The selection index lives in the view, and every change rebinds all cells,
 * which repaints the translucent highlight. A tap selects its cell and then reports the bean to
 * StickerViewListener.
 */
package com.syneno.function.sticker.emoji.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syneno.bean.EmojiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-row, sideways-scrolling grid of emojis. Tapping one reports it to the listener and marks
 * it chosen.
 */
public class StickerPanelView extends RecyclerView {

    private List<EmojiBean> emojis = new ArrayList<>();
    private StickerViewListener listener;
    /**
     * Adapter position of the highlighted cell; -1, the start value, highlights none.
     */
    private int selection = -1;

    public StickerPanelView(Context context) {
        super(context);
        setLayoutManager(new GridLayoutManager(context, 2, HORIZONTAL, false));
        setAdapter(new EmojiAdapter());
    }

    public void setStickerViewListener(StickerViewListener listener) {
        this.listener = listener;
    }

    public void setEmojis(List<EmojiBean> emojis) {
        this.emojis = emojis;
        // Rebinds every cell; the list is held as given, so later changes to it show only after
        // the next rebind.
        getAdapter().notifyDataSetChanged();
    }

    /** -1 marks none. */
    public void setSelection(int position) {
        selection = position;
        getAdapter().notifyDataSetChanged();
    }

    private class EmojiAdapter extends Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // 56dp in pixels, e.g. 168 on a density-3.0 screen.
            int size = (int) (56 * parent.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final EmojiBean bean = emojis.get(position);
            ImageView view = (ImageView) holder.itemView;
            view.setImageResource(bean.getResId());
            view.setBackgroundColor(position == selection ? 0x55FFFFFF : Color.TRANSPARENT);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time because the bound one can be stale after
                    // moves; it can be NO_POSITION (-1), which clears the highlight.
                    setSelection(holder.getAdapterPosition());
                    if (listener != null) {
                        listener.onEmojiSelected(bean);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }
    }

    /**
     * Only onEmojiSelected is called from this class.
     */
    public interface StickerViewListener {
        void onExpand();

        void onCollapse();

        void onEmojiSelected(EmojiBean bean);

        void onDismiss();
    }
}
