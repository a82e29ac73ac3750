/*
 * Shares one main-looper Handler per screen, so runDelayed callbacks run on the UI thread after
 * the delay. isGalleryShown and isAnalyticsEnabled answer false unless a subclass overrides them.
 */
package com.syneno.app;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen.
 */
public class Base2Activity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public boolean isGalleryShown() {
        return false;
    }

    protected boolean isAnalyticsEnabled() {
        return false;
    }
}
