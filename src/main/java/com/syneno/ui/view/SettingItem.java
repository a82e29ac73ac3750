/*
 * Adds nothing to TextView, so a settings row is styled and labelled from its layout attributes
 * alone.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A settings row: its label is the android:text of the layout.
 */
public class SettingItem extends TextView {

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
