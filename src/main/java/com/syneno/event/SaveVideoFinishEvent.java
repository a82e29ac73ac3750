/*
 * Reports whether a video save succeeded and its path; the public fields stay writable after
 * construction.
 */
package com.syneno.event;

public class SaveVideoFinishEvent {
    public boolean success;
    public String path;

    public SaveVideoFinishEvent(boolean success, String path) {
        this.success = success;
        this.path = path;
    }
}
