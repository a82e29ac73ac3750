/*
 * Sends a file to a chooser as an ACTION_SEND stream, reaching it through the app's FileProvider
 * Uri with read access granted to the receiving app.
 */
package com.syneno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.android.absbase.AppContext;

import java.io.File;

/** Hands a file to other apps through a share chooser. */
public class MediaOpener {

    /** mode 0 shares an image, 1 a video. */
    public static void openFile(Context context, String path, int mode) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // Any mode but 1 is shared as an image.
        send.setType(mode == 1 ? "video/*" : "image/*");
        send.putExtra(Intent.EXTRA_STREAM, uriOf(new File(path)));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** The content Uri under which other apps may read file (res/xml/file_paths.xml). */
    public static Uri uriOf(File file) {
        // The authority must match the provider declared for the app, and the file must lie under
        // its configured paths, or getUriForFile throws.
        return FileProvider.getUriForFile(AppContext.getContext(), "com.syneno.fileprovider", file);
    }
}
