/*
 * Holds two seek bars stacked vertically, the first for distance and the second for round, which
 * the owner enables and positions together through updateState and setProgress.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The frame panel: spacing and corner sliders.
 */
public class FrameBarView extends LinearLayout {
    private final SeekBar distanceBar;
    private final SeekBar roundBar;

    public FrameBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        distanceBar = new SeekBar(context);
        roundBar = new SeekBar(context);
        addView(distanceBar);
        addView(roundBar);
    }

    /**
     * Each flag enables or disables only its own bar, so one slider can be locked while the other
     * stays usable.
     */
    public void updateState(boolean distanceEnabled, boolean roundEnabled) {
        distanceBar.setEnabled(distanceEnabled);
        roundBar.setEnabled(roundEnabled);
    }

    /**
     * Values go straight to SeekBar.setProgress, which clamps them to each bar's range (0..100
     * unless a max is set).
     */
    public void setProgress(int distance, int round) {
        distanceBar.setProgress(distance);
        roundBar.setProgress(round);
    }
}
