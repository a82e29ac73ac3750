package com.syneno.event;

/** Asks the album page to reload. */
public class AlbumRefreshEvent {
    public final int position;
    public final int type;

    public AlbumRefreshEvent(int position, int type) {
        this.position = position;
        this.type = type;
    }
}
