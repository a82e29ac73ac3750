package com.syneno.download;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单例模式，按下载地址管理下载任务
 */
public class DownloadManager {
    /**
     * Static map keyed by download URL. A later task with the same URL replaces the earlier entry.
     */
    private static Map<String, DownloadTask> tasks = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        if (tasks == null) {
            return;
        }
        // Stored before start() is called.
        tasks.put(task.getUrl(), task);
        task.start();
    }

    public void removeTasks(String... urls) {
        removeTasks(Arrays.asList(urls));
    }

    public void removeTasks(List<String> urlList) {
        if (urlList == null) {
            return;
        }
        if (tasks == null) {
            return;
        }
        for (String key : urlList) {
            // Only forgets the entry; nothing is called on the task itself.
            tasks.remove(key);
        }
    }

    public int getStatus(String url) {

        // An unknown URL reports ERROR, the same value as a failed download.
        int status = DownloadTask.Status.ERROR;

        if (tasks == null) {
            return status;
        }

        DownloadTask task = tasks.get(url);
        if (task != null) {
            status = task.getStatus();
        }

        return status;
    }

    /**
     * The holder class is loaded on first getInstance(), which makes creation lazy and
     * thread-safe.
     */
    private static class Holder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }
}
