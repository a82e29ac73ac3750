/*
 * Holds a StickerPanelView filled from the EmojiManager's emojis, optionally limited to one set by
 * package name and scrolled to a stored position. setManager and setStickerViewListener must come
 * before init, because init passes the listener to the panel and loads the stickers at once.
 * showPanel collapses or expands the panel and reports the change to the same listener. A tap on
 * the bar while the panel is hidden expands it again.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.syneno.R;
import com.syneno.bean.EmojiBean;
import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.function.sticker.emoji.ui.StickerPanelView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker tab's bar: the emoji panel of the manager's sets, which can be collapsed while the
 * stickers on the collage are edited.
 */
public class EmojiBarView extends LinearLayout {

    private EmojiManager manager;
    private StickerPanelView panel;
    private StickerPanelView.StickerViewListener listener;
    private String packageName;
    /**
     * -1 means no scroll after a refresh.
     */
    private int stickerScrollPosition = -1;

    public EmojiBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setManager(EmojiManager manager) {
        this.manager = manager;
    }

    public void setStickerViewListener(StickerPanelView.StickerViewListener listener) {
        this.listener = listener;
    }

    public void init() {
        panel = new StickerPanelView(getContext());
        // The panel keeps the listener given here; a listener set after init reaches only the
        // callbacks in showPanel.
        panel.setStickerViewListener(listener);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshStickers();
        // A tap on the collapsed bar brings the panel back.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panel.getVisibility() != VISIBLE) {
                    showPanel(true, true);
                }
            }
        });
    }

    /** The set the panel shows; empty shows every set. */
    public void setSelectPackageName(String packageName) {
        // Takes effect at the next refreshStickers.
        this.packageName = packageName;
    }

    public void setStickerAutoScrollPosition(int position) {
        stickerScrollPosition = position;
    }

    // The bundled sets have no GIF stickers, so the bar has no GIF list to title, scroll or refresh.
    public void setGifTitle(String title) {
    }

    public void setGifAutoScrollPosition(int position) {
    }

    public void refreshGifs() {
    }

    public void refreshStickers() {
        // Before init there is no panel, so the call is ignored; init runs one refresh itself.
        if (panel == null) {
            return;
        }
        List<EmojiBean> emojis = new ArrayList<>();
        for (EmojiBean bean : manager.getEmojis()) {
            // A null or empty name matches every emoji; otherwise only an exact package name
            // passes.
            if (TextUtils.isEmpty(packageName) || packageName.equals(bean.getPackageName())) {
                emojis.add(bean);
            }
        }
        panel.setEmojis(emojis);
        // The stored position is reapplied after each refresh until it is set back to a negative
        // value.
        if (stickerScrollPosition >= 0) {
            panel.scrollToPosition(stickerScrollPosition);
        }
    }

    public void showPanel(boolean show, boolean animate) {
        // Visibility is set first, so the panel's final state is the same whether or not it
        // animates.
        panel.setVisibility(show ? VISIBLE : GONE);
        if (animate) {
            panel.startAnimation(AnimationUtils.loadAnimation(getContext(), show ? R.anim.bottom_in : R.anim.bottom_out));
        }
        // The listener hears every call, even one that leaves the visibility unchanged.
        if (listener != null) {
            if (show) {
                listener.onExpand();
            } else {
                listener.onCollapse();
            }
        }
    }

    /** Leaving edit mode drops the mark on the last chosen emoji. */
    public void setEditMode(boolean editMode) {
        if (!editMode) {
            // -1 clears the mark; entering edit mode leaves the panel as it is.
            panel.setSelection(-1);
        }
    }
}
