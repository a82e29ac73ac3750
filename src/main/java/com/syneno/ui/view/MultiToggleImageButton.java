/*
 * Tints its image with the colour of the current state; resource ids are resolved once into
 * colours, which the state indexes.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A button that shows one of several states as a colour; its owner sets the state on click.
 */
public class MultiToggleImageButton extends ImageView {

    /**
     * Empty until setStateColors runs, so setStateColors must come before any setState.
     */
    private int[] stateColors = new int[0];
    private int state;

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colour resource ids, one per state. */
    public void setStateColors(int[] colorResIds) {
        stateColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            stateColors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        // Reapplies the stored state so the button takes on the new colours; that state must be a
        // valid index into the new array.
        setState(state);
    }

    public void setState(int state) {
        this.state = state;
        setColorFilter(stateColors[state]);
    }
}
