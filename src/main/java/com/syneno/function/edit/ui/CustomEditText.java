/*
 * An EditText subclass with only the inflation constructor; it adds no behaviour of its own.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text input of TextBarView's input overlay.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
