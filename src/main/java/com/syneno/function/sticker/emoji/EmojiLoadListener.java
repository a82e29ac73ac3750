/*
 * Called on the main thread once EmojiManager has read its emoji set.
 */
package com.syneno.function.sticker.emoji;

public interface EmojiLoadListener {
    void onLoaded();
}
