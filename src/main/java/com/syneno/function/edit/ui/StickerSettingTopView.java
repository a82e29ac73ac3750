/*
 * Shows a given text and makes the line visible, or hides it with GONE so it takes no space.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A line above the collage that the open doodle or sticker setting bar writes its state into.
 */
public class StickerSettingTopView extends TextView {

    public StickerSettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(CharSequence text) {
        setText(text);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
