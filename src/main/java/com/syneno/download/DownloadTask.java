package com.syneno.download;

/**
 * getUrl() is the key DownloadManager stores tasks under.
 */
public interface DownloadTask {

    void start();

    int getStatus();

    String getUrl();

    class Status {
        /**
         * DownloadManager also returns ERROR for a URL it has no task for.
         */
        public static int ERROR = -1;
        public static int IDLE = 0;
        public static int RUNNING = 1;
        public static int CANCELED = 2;
        public static int COMPLETED = 3;
        public static int WAITING = 4;
    }
}
