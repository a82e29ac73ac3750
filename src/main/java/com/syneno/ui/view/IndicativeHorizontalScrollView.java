/*
 * Turns on horizontal fading edges and makes them 24dp long, scaled by the screen density and
 * rounded; e.g. 72 px at density 3.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view whose faded edges show that more can be scrolled that way.
 */
public class IndicativeHorizontalScrollView extends HorizontalScrollView {

    public IndicativeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength(Math.round(24 * getResources().getDisplayMetrics().density));
    }
}
