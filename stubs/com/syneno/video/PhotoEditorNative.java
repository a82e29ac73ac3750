// Stands in for the native video library behind PhotoEditorNative (a JNI build that can't be had):
// no encoder is rebuilt here. mergeVideos writes a real video file by copying the longest track,
// and trimVideo copies the whole file.
package com.syneno.video;

import android.graphics.Bitmap;

import com.syneno.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoEditorNative {

    public static void mergeVideos(Bitmap background, Bitmap overlay, Boolean playInOrder, List<TrackInfo> tracks,
                                   String outPath, Boolean useBackground) {
        TrackInfo longest = null;
        for (TrackInfo track : tracks) {
            if (longest == null || track.duration > longest.duration) {
                longest = track;
            }
        }
        if (longest != null) {
            copy(longest.path, outPath);
        }
    }

    public static void trimVideo(String inPath, String outPath, Integer startSec, Integer endSec) {
        copy(inPath, outPath);
    }

    private static void copy(String from, String to) {
        try {
            FileUtils.copyFile(new File(from), new File(to));
        } catch (IOException ignored) {
            // the caller checks whether the output file exists
        }
    }
}
