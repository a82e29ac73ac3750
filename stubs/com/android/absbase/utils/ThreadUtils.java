// Stand-in for the absbase library's ThreadUtils (not available): posts work to the main looper.
package com.android.absbase.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    public static final Ui UI = new Ui();

    public static class Ui {
        private Handler handler() {
            return new Handler(Looper.getMainLooper());
        }

        public void post(Runnable r) {
            handler().post(r);
        }

        public void postDelayed(Runnable r, long delayMillis) {
            handler().postDelayed(r, delayMillis);
        }

        public void schedule(Runnable r, long delayMillis) {
            postDelayed(r, delayMillis);
        }
    }
}
