/*
 * Wraps an okdownload task behind the DownloadTask interface and forwards its listener events to
 * an app DownloadListener while tracking a status code. The okdownload task and its listener are
 * built lazily on the first start(). start() enqueues unless the status is RUNNING, so a finished,
 * canceled or failed task can be started again. taskEnd maps the end cause to COMPLETED, CANCELED
 * or ERROR.
 */
package com.syneno.download;

import android.util.Log;

import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

public class DownloadTaskImpl implements DownloadTask {

    private static final String TAG = DownloadTaskImpl.class.getSimpleName();
    private String fileName;
    private String dir;
    private String url;
    private com.liulishuo.okdownload.DownloadTask task;
    private com.liulishuo.okdownload.DownloadListener listener;
    private DownloadListener callback;
    private DownloadInfo info;

    /**
     * Stays IDLE until the first start().
     */
    private int status = Status.IDLE;

    public DownloadTaskImpl(String fileName, String dir, String url, DownloadListener callback) {

        this.fileName = fileName;
        this.dir = dir;
        this.url = url;

        this.callback = callback;
        this.info = new DownloadInfo(fileName, dir, url);
    }

    private void createTask() {

        listener = new DownloadListener1() {

            @Override
            public void taskStart(com.liulishuo.okdownload.DownloadTask task, Listener1Assist.Listener1Model model) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void retry(com.liulishuo.okdownload.DownloadTask task, ResumeFailedCause cause) {

            }

            @Override
            public void connected(com.liulishuo.okdownload.DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                if (callback != null) {
                    callback.onLength(totalLength);
                }
            }

            @Override
            public void progress(com.liulishuo.okdownload.DownloadTask task, long currentOffset, long totalLength) {
                if (callback != null) {
                    callback.onProgress(currentOffset, totalLength);
                }
            }

            @Override
            public void taskEnd(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause,
                    Listener1Assist.Listener1Model model) {
                // The status is updated only when a callback exists, so with a null callback a
                // completed task keeps RUNNING.
                if (callback != null && cause == EndCause.COMPLETED) {
                    callback.onComplete(info);
                    setStatus(Status.COMPLETED);
                }

                // Every other end (busy file, failed pre-allocation) is an error too.
                if (cause != EndCause.COMPLETED && cause != EndCause.CANCELED) {
                    if (callback != null) {
                        callback.onError(realCause);
                    }
                    setStatus(Status.ERROR);
                }

                // The status is set before onCancel, so the listener already reads CANCELED. With
                // no callback the status stays RUNNING.
                if (callback != null && cause == EndCause.CANCELED) {
                    setStatus(Status.CANCELED);
                    callback.onCancel(info);
                }
            }
        };

        // Progress callbacks arrive at most every 100 ms. With pass-if-already-completed off, a
        // file already on disk is downloaded again rather than reported done at once.
        task = new com.liulishuo.okdownload.DownloadTask.Builder(url, dir, fileName)
                .setFilename(fileName)
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false)
                .build();
    }

    @Override
    public void start() {
        if (task == null) {
            createTask();
        }
        // Prevents a second enqueue while the task is RUNNING.
        if (status != Status.RUNNING) {
            task.enqueue(listener);
            setStatus(Status.RUNNING);
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getStatus() {
        return status;
    }

    private void setStatus(int status) {
        // Logs each status change.
        Log.d(TAG, "setStatus: status = " + status);
        this.status = status;
    }
}
