/*
 * Built with all values, or empty and then given a path by exists(), which stores the path even
 * when the file is missing.
 */
package com.syneno.bean;

import java.io.File;

/**
 * A file handed to or returned by the vault: its path, time and album (the length is not kept:
 * nothing reads it). exists(path) keeps the path it checked, so the same object can then be
 * handed on.
 */
public class DownloadResult {
    private long time;
    private String path;
    private String albumPath;

    public DownloadResult() {
    }

    public DownloadResult(long length, long time, String path, String albumPath) {
        this.time = time;
        this.path = path;
        this.albumPath = albumPath;
    }

    /** Records path and tells whether the file exists. */
    public boolean exists(String path) {
        // Stored before the check, so getPath returns this path whether or not the file exists.
        this.path = path;
        return new File(path).exists();
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public String getAlbumPath() {
        return albumPath;
    }
}
