// Stand-in for the absbase library's PendingTask (not available): a task run on the main thread after a delay.
package com.android.absbase.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingTask implements Runnable {
    private final long delayMillis;

    public PendingTask(int type) {
        this(0L, type);
    }

    public PendingTask(long delayMillis, int type) {
        this.delayMillis = delayMillis;
    }

    public abstract void run();

    public void execute() {
        new Handler(Looper.getMainLooper()).postDelayed(this, delayMillis);
    }
}
