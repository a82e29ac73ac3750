/*
 * The constructor drops both arguments, so every instance looks the same to a receiver.
 */
package com.syneno.event;

/** Asks the album page to reload. The page reloads everything, so position and type are not kept. */
public class AlbumRefreshEvent {

    public AlbumRefreshEvent(int position, int type) {
    }
}
