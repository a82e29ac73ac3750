/*
 * Makes the hardware volume keys adjust the music stream for the editor screens, and requires
 * subclasses to supply a loading cover that can be shown and hidden.
 */
package com.syneno.function.edit.ui;

import android.media.AudioManager;
import android.os.Bundle;

import com.syneno.app.Base2Activity;

/**
 * Base of the media editors: the volume keys drive the music stream the editor's videos play on,
 * and the editor shows a loading cover while it works.
 */
public abstract class BaseMediaEditActivity extends Base2Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needInitMusicOnCreate()) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Subclasses return false to skip the setVolumeControlStream call in onCreate.
     */
    protected boolean needInitMusicOnCreate() {
        return true;
    }

    public abstract void showLoadingCover();

    public abstract void hideLoadingCover();
}
