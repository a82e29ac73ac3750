/*
 * Only a holder for StickerEditListener: the private constructor keeps the class itself from being
 * created, and the listener is implemented by whatever watches element editing.
 */
package com.syneno.function.sticker.emoji.ui;

/**
 * Holds the listener through which MediaContainerView reports the editing of its elements.
 */
public final class StickerEditView {

    private StickerEditView() {
    }

    public interface StickerEditListener {
        /** A finger started moving, scaling or rotating an element. */
        void onEditStart();

        /** That finger was lifted. */
        void onEditEnd();

        void onButtonAnimShow(boolean buttonAnimShow);

        /** The selected sticker's settings handle was tapped. */
        void onStickerSettingClick();
    }
}
