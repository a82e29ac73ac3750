/*
 * Callbacks for one download: start, total length, progress, then cancel, error or completion.
 */
package com.syneno.download;

public interface DownloadListener {

    void onStart();

    void onLength(long length);

    void onProgress(long progress, long length);

    void onCancel(DownloadInfo downloadInfo);

    void onError(Exception exception);

    void onComplete(DownloadInfo downloadInfo);

}
