package com.syneno.app;

import android.app.Application;
import android.graphics.Bitmap;

import com.android.absbase.AppContext;
import com.liulishuo.okdownload.OkDownload;

public class AppApplication extends Application {
    private static AppApplication instance;
    // okdownload's singleton outlives an Application instance, and it may be set only once
    private static boolean downloadReady;

    private Bitmap cachedBitmap;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        // okdownload's own ContentProvider is not merged into the manifest
        synchronized (AppApplication.class) {
            if (!downloadReady) {
                OkDownload.setSingletonInstance(new OkDownload.Builder(this).build());
                downloadReady = true;
            }
        }
    }

    // the bitmap handed to ShareActivity
    public void setCachedBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }
}
