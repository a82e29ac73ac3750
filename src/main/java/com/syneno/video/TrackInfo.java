/*
 * Holds a video file path and its duration in milliseconds in final fields, with no check on
 * either value.
 */
package com.syneno.video;

/**
 * One video of a collage handed to the video merge: its file and its length in milliseconds.
 */
public class TrackInfo {
    public final String path;
    public final long duration;

    public TrackInfo(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }
}
