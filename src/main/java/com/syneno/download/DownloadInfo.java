package com.syneno.download;

public class DownloadInfo {

    private String url;
    private String fileName;
    private String dir;

    /**
     * Argument order is file name, folder, url. There are no setters.
     */
    public DownloadInfo(String fileName, String dir, String url) {
        this.url = url;
        this.fileName = fileName;
        this.dir = dir;
    }

    public String getUrl() {
        return this.url;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getDir() {
        return this.dir;
    }
}
