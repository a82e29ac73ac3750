package com.syneno.function.gallery.ui;

import android.view.View;

/**
 * A click listener that ensures onClick() is only called once in a given period.
 *
 */

public abstract class ThrottledClickListener implements View.OnClickListener {
    private long lastClickTime = 0L; // The system time of the last click

    /**
     * Handles a view click.  See {@link View.OnClickListener#onClick}.
     *
     * @param v The view that was clicked.
     */
    @Override
    public synchronized void onClick(View v) {
        long time = System.currentTimeMillis();

        // Clicks within 500 ms of the last handled click are dropped. Dropped clicks do not
        // restart the timer.
        if (time - lastClickTime >= 500) {
            lastClickTime = time;
            onThrottledClick(v);
        }
    }

    /**
     * Called for a click on {@link #onClick} at least 500 milliseconds after the last handled one.
     */
    public abstract void onThrottledClick(View v);
}
