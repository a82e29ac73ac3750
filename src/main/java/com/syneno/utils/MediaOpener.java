package com.syneno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Hands a file to other apps through a share chooser. */
public class MediaOpener {

    /** mode 0 shares an image, 1 a video. */
    public static void openFile(Context context, String path, int mode) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mode == 1 ? "video/*" : "image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
