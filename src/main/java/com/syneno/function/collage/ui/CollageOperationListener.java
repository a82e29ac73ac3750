/*
 * One request only: close any open pop-up menu.
 */
package com.syneno.function.collage.ui;

/**
 * What the collage's views ask of the screen hosting them (reached through their Context).
 */
public interface CollageOperationListener {
    void hidePopMenu();
}
