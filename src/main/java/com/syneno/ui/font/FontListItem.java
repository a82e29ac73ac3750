/*
 * Builds a font list cell in code: a white name centred over the whole cell, with a 24dp progress
 * ring centred on top of it and hidden until a download reports progress. setSelected tints the
 * background, and setProgress switches the ring and the name colour together.
 */
package com.syneno.ui.font;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syneno.ui.view.CircleProgressView;

/**
 * One font of the font list: its name, with a download ring while it downloads.
 */
public class FontListItem extends FrameLayout {

    private final TextView nameView;
    private final CircleProgressView progressView;

    public FontListItem(Context context) {
        super(context);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextColor(Color.WHITE);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = new CircleProgressView(context, null);
        progressView.setVisibility(GONE);
        // 24dp converted to pixels and truncated; e.g. at density 2.0 the ring is 48 px square.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(progressView, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Translucent white marks the selected font; unselected cells show the parent through.
        setBackgroundColor(selected ? 0x55FFFFFF : Color.TRANSPARENT);
    }

    /** 0..99 shows the ring, 100 hides it, -1 hides it and marks the font failed. */
    public void setProgress(int progress) {
        progressView.setVisibility(progress >= 0 && progress < 100 ? VISIBLE : GONE);
        // Clamped so the failure value -1 never reaches the ring, which is hidden then anyway.
        progressView.setProgress(Math.max(progress, 0));
        // Any value but -1, 100 included, turns the name back to white, so a new download clears
        // the red; other negatives hide the ring and keep white.
        nameView.setTextColor(progress == -1 ? Color.RED : Color.WHITE);
    }
}
