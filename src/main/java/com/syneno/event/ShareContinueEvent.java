/*
 * The id is final, so receivers can compare it with an id they hold.
 */
package com.syneno.event;

/** Posted when the share with this id has gone on. */
public class ShareContinueEvent {
    private final String shareId;

    public ShareContinueEvent(String shareId) {
        this.shareId = shareId;
    }

    public String getShareId() {
        return shareId;
    }
}
