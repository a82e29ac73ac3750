// Stand-in for the absbase library's TimeConfig (not available): timing of the billing prompt.
package com.android.absbase.utils;

public class TimeConfig {

    // the billing prompt shows at most once a day
    public static long getPromptIntervalMillis() {
        return 24L * 60 * 60 * 1000;
    }
}
