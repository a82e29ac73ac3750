/*
 * Inflates a given layout into itself and wraps the icon in an oval GradientDrawable; the checked
 * flag chooses both that drawable's fill and the label colour. Every setter that touches a colour
 * or the flag calls refresh, so setIcon, setTextColors and setChecked can come in any order.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneno.R;

/**
 * A checkable button of an icon over a label, built from a layout holding image_view and
 * text_view. Checked and normal states differ in the icon's backdrop and the label's colour.
 */
public class CustomTabButton extends FrameLayout {
    private final ImageView iconView;
    private final TextView textView;
    private final GradientDrawable iconBackground = new GradientDrawable();
    private int normalColor;
    private int checkedColor;
    private int normalTextColor;
    private int checkedTextColor;
    private boolean checked;

    public CustomTabButton(Context context, int layoutRes) {
        super(context);
        // attachToRoot true puts the layout's views under this frame, so the lookups below find
        // them; the layout must contain image_view and text_view.
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        iconView = (ImageView) findViewById(R.id.image_view);
        textView = (TextView) findViewById(R.id.text_view);
        iconBackground.setShape(GradientDrawable.OVAL);
        // One drawable is kept and recoloured by refresh, rather than a new backdrop being built
        // for each state change.
        iconView.setBackground(iconBackground);
    }

    /** The icon is drawn in color on a round backdrop of normalColor, or checkedColor when checked. */
    public void setIcon(int iconRes, int color, int checkedColor, int normalColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        iconView.setImageResource(iconRes);
        // The filter tints only the icon image; the backdrop is the view's background and keeps
        // the fill that refresh gives it.
        iconView.setColorFilter(color);
        refresh();
    }

    public void setTextColors(int normalColor, int checkedColor) {
        checkedTextColor = checkedColor;
        normalTextColor = normalColor;
        refresh();
    }

    public void setText(int stringRes) {
        textView.setText(stringRes);
    }

    public void setTextViewVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    /**
     * Until setIcon and setTextColors are called the colours are 0, which is fully transparent.
     */
    private void refresh() {
        iconBackground.setColor(checked ? checkedColor : normalColor);
        textView.setTextColor(checked ? checkedTextColor : normalTextColor);
    }
}
