// Stand-in for the absbase library's RippleButton (not available): a plain TextView.
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RippleButton extends TextView {

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
