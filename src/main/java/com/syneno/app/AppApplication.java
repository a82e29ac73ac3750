/*
 * Sets up process-wide state at start: the static instance, AppContext, and okdownload's shared
 * client with 10-second connect and read timeouts. It also keeps one bitmap slot that screens use
 * to pass a picture along.
 */
package com.syneno.app;

import android.app.Application;
import android.graphics.Bitmap;

import com.android.absbase.AppContext;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadUrlConnection;

public class AppApplication extends Application {
    /**
     * null until onCreate has run.
     */
    private static AppApplication instance;
    // okdownload's singleton outlives an Application instance, and it may be set only once
    private static boolean downloadReady;
    private static final int DOWNLOAD_TIMEOUT_MILLIS = 10000;

    private Bitmap cachedBitmap;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // AppContext must be ready first, since Constants calls AppContext.get() when its fields
        // are built.
        AppContext.init(this);
        // okdownload's own ContentProvider is not merged into the manifest
        synchronized (AppApplication.class) {
            // The class lock and flag let only the first onCreate install the client; a later one
            // skips it instead of setting the singleton twice.
            if (!downloadReady) {
                // a stalled store ends in a timeout, which the text bar reports (tips_network_error)
                DownloadUrlConnection.Configuration timeouts = new DownloadUrlConnection.Configuration()
                        .connectTimeout(DOWNLOAD_TIMEOUT_MILLIS).readTimeout(DOWNLOAD_TIMEOUT_MILLIS);
                OkDownload.setSingletonInstance(new OkDownload.Builder(this)
                        .connectionFactory(new DownloadUrlConnection.Factory(timeouts)).build());
                downloadReady = true;
            }
        }
    }

    // the bitmap handed to ShareActivity
    public void setCachedBitmap(Bitmap bitmap) {
        // One slot only: a second call replaces the first bitmap, which stays referenced until
        // then.
        cachedBitmap = bitmap;
    }

    public Bitmap getCachedBitmap() {
        return cachedBitmap;
    }
}
