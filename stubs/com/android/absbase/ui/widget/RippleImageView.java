// Stand-in for the absbase library's RippleImageView (not available): a plain ImageView.
package com.android.absbase.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RippleImageView extends ImageView {

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
