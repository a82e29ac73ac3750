/*
 * Both values are final and set once when the event is made.
 */
package com.syneno.event;

/** Posted by the viewer after an item left the vault: kind 1 deleted, 0 recovered. */
public class PhotoEvent {
    public final int position;
    public final int kind;

    public PhotoEvent(int position, int kind) {
        this.position = position;
        this.kind = kind;
    }
}
