/*
 * Builds an edit item that draws an emoji image centred on a point, sized by the emoji bean's
 * width and height, with type code 1. The RectF constructor only passes on the rect's centre.
 */
package com.syneno.bean;

import android.graphics.RectF;

import com.syneno.function.edit.EditItem;
import com.syneno.function.sticker.emoji.EmojiManager;

public class EmojiSticker extends EditItem {

    private EmojiBean emoji;

    public EmojiSticker(RectF stickerRectF, EmojiBean emojiBean) {
        this(stickerRectF.centerX(), stickerRectF.centerY(), emojiBean);
    }

    public EmojiSticker(float centerX, float centerY, EmojiBean emojiBean) {

        super(EmojiManager.getInstance().getImage(emojiBean), emojiBean.getWidth(), emojiBean.getHeight());

        this.emoji = emojiBean;

        // width >> 1 halves the width by integer shift, so width 64 at centerX 100 gives left 68
        // and right 132.
        bounds.left = centerX - (width >> 1);
        bounds.top = centerY - (height >> 1);
        bounds.right = bounds.left + width;
        bounds.bottom = bounds.top + height;
        // The starting bounds are kept in originalBounds before refresh() runs.
        originalBounds.set(bounds);

        refresh();

    }

    @Override
    public int getType() {
        return 1;
    }

    public EmojiBean getEmoji() {
        return emoji;
    }
}
