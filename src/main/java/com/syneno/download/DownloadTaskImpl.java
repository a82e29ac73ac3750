package com.syneno.download;

import android.util.Log;

import com.liulishuo.okdownload.core.J.E_2;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

/**
 * Wraps one download. The underlying task and listener are built on the first start() and reused
 * after that.
 */
public class DownloadTaskImpl implements DownloadTask {

    private static final String TAG = DownloadTaskImpl.class.getSimpleName();
    private String url;
    private String fileName;
    private String path;
    private com.liulishuo.okdownload.T task;
    private com.liulishuo.okdownload.E listener;
    private DownloadListener callback;
    private DownloadInfo info;

    private int status = Status.IDLE;

    public DownloadTaskImpl(String url, String fileName, String path, DownloadListener callback) {

        this.url = url;
        this.fileName = fileName;
        this.path = path;

        this.callback = callback;
        this.info = new DownloadInfo(url, fileName, path);
    }

    private void createTask() {

        listener = new E_2() {

            @Override
            public void E(com.liulishuo.okdownload.T task, com.liulishuo.okdownload.core.J.E.E.l model) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void E(com.liulishuo.okdownload.T task, ResumeFailedCause cause) {

            }

            @Override
            public void E(com.liulishuo.okdownload.T task, int blockIndex, long contentLength, long requestUserAgentHeaderLength) {
                if (callback != null) {
                    callback.onLength(requestUserAgentHeaderLength);
                }
            }

            @Override
            public void E(com.liulishuo.okdownload.T task, long currentOffset, long totalLength) {
                if (callback != null) {
                    callback.onProgress(currentOffset, totalLength);
                }
            }

            @Override
            public void E(com.liulishuo.okdownload.T task, EndCause cause, Exception realCause,
                    com.liulishuo.okdownload.core.J.E.E.l model) {
                // On COMPLETED and ERROR the callback runs before the status change, so
                // getStatus() still returns RUNNING inside onComplete and onError.
                if (callback != null && cause == EndCause.COMPLETED) {
                    callback.onComplete(info);
                    setStatus(Status.COMPLETED);
                }

                if (callback != null && cause == EndCause.ERROR) {
                    callback.onError(realCause);
                    setStatus(Status.ERROR);
                }

                if (callback != null && cause == EndCause.CANCELED) {
                    // The status is set first here, so onCancel already sees CANCELED.
                    setStatus(Status.CANCELED);
                    callback.onCancel(info);
                }
            }
        };

        task = new com.liulishuo.okdownload.T.E(path, fileName, url)
                .E(url)
                .E(100)
                .E(false)
                .E();
    }

    @Override
    public void start() {
        // Built only once; later starts reuse the same task.
        if (task == null) {
            createTask();
        }
        // Calling start() while RUNNING does nothing, so the listener is not attached twice. After
        // an end state, the same task is passed the listener again.
        if (status != Status.RUNNING) {
            task.E(listener);
            setStatus(Status.RUNNING);
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getStatus() {
        return status;
    }

    private void setStatus(int statue) {
        Log.d(TAG, "setStatus: status = " + statue);
        this.status = statue;
    }
}
