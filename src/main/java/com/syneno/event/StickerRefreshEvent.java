/*
 * Has no constructor; senders fill the public fields after creating it, and unset ones stay 0 or
 * null.
 */
package com.syneno.event;

public class StickerRefreshEvent {
    public int type;
    public String packageName;
    public String gifTitle;
    public int position;
}
