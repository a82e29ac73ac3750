/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.syneno.utils;

import android.widget.Toast;

import com.android.absbase.AppContext;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show();
    }
}
