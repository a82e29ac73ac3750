/*
 * Told when the cover view is shown or hidden, once per actual change.
 */
package com.syneno.function.collage.ui;

public interface CollageCoverListener {
    void onCoverStateChanged(boolean shown);
}
