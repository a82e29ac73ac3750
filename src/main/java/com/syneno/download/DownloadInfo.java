package com.syneno.download;

public class DownloadInfo {

    private String path;
    private String url;
    private String fileName;

    /**
     * Argument order is url, name, path. There are no setters.
     */
    public DownloadInfo(String url, String name, String path) {
        this.path = path;
        this.url = url;
        this.fileName = name;
    }

    public String getPath() {
        return this.path;
    }

    public String getUrl() {
        return this.url;
    }

    public String getFileName() {
        return this.fileName;
    }
}
