// Stand-in for the absbase library's AppContext (not available): holds the application Context.
package com.android.absbase;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
