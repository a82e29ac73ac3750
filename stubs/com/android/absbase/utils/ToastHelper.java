// Stand-in for the absbase library's ToastHelper (not available): a short Toast.
package com.android.absbase.utils;

import android.widget.Toast;

import com.android.absbase.AppContext;

public class ToastHelper {

    public static void show(String text) {
        Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show();
    }
}
