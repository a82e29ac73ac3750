// Stand-in for the absbase library's RippleTextView (not available): a plain TextView.
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RippleTextView extends TextView {

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
