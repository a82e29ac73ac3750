/*
 * Every lifecycle method is empty, so init and release need no pairing. showAd ignores placement
 * and runs the task at once on the caller's thread; a null task does nothing.
 */
package com.syneno.ads;

import com.android.absbase.utils.PendingTask;

/**
 * Stand-in for the interstitial ad SDK, which is not available: no ad is ever loaded or shown,
 * and showAd runs the pending task at once.
 */
public class InterstitialAdHelper {

    public InterstitialAdHelper() {
    }

    public void init() {
    }

    public void release() {
    }

    public void setEntrance(int entrance) {
    }

    public void showAd(PendingTask task, String placement) {
        if (task != null) {
            task.execute();
        }
    }

    public void onActivityFinish(Object activity) {
    }
}
