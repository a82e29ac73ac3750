/*
 * Runs DownloadTaskImpl through DownloadManager against a local FontStoreServer and records the
 * listener callbacks in fields. It checks a full download of a font zip and a failure against a
 * stopped server.
 */
package com.syneno.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syneno.store.server.FontStoreServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private FontStoreServer store;
    /**
     * Callback names in arrival order; length and lastProgress keep only the latest values.
     */
    private final List<String> events = new ArrayList<>();
    private long length;
    private long lastProgress;
    private DownloadInfo completed;

    private final DownloadListener listener = new DownloadListener() {
        public void onStart() {
            events.add("start");
        }

        public void onLength(long l) {
            length = l;
        }

        public void onProgress(long progress, long total) {
            lastProgress = progress;
        }

        public void onCancel(DownloadInfo info) {
            events.add("cancel");
        }

        public void onError(Exception e) {
            events.add("error " + e.getClass().getSimpleName());
        }

        public void onComplete(DownloadInfo info) {
            completed = info;
            events.add("complete");
        }
    };

    @Before
    public void setUp() throws Exception {
        // the host's disk: okdownload checks the free space before writing
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // Each test gets a fresh server that serves the catalogue and the font folder; tearDown
        // stops it.
        store = new FontStoreServer(0, FontStoreServer.CATALOGUE, FontStoreServer.FONT_DIR);
        store.start();
    }

    @After
    public void tearDown() {
        store.stop();
    }

    static void awaitEnd(DownloadTask task) throws InterruptedException {
        // Polls for at most 500 rounds of 20 ms, about ten seconds, and stops as soon as the
        // status leaves RUNNING. Running out of rounds fails nothing here, so the caller's status
        // assertions catch a hang.
        for (int i = 0; i < 500 && task.getStatus() == DownloadTask.Status.RUNNING; i++) {
            // Runs the work queued on the main looper each round, so callbacks posted there reach
            // the listener.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private DownloadTaskImpl start(String url, File dir) {
        DownloadTaskImpl task = new DownloadTaskImpl("font.zip", dir.getPath(), url, listener);
        DownloadManager.getInstance().addTask(task);
        // DownloadManager looks up status by URL, so each test uses a different URL and folder.
        assertEquals(DownloadTask.Status.RUNNING, DownloadManager.getInstance().getStatus(url));
        return task;
    }

    @Test
    public void fontPackageDownloadCompletes() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ok");
        String url = store.getUrl() + "fonts/DejaVuSans-Bold.zip";
        awaitEnd(start(url, dir));

        assertEquals(DownloadTask.Status.COMPLETED, DownloadManager.getInstance().getStatus(url));
        assertEquals("[start, complete]", events.toString());
        File file = new File(dir, "font.zip");
        // The announced length equals the size of the written file, and the last progress equals
        // that length, so progress reached the total.
        assertEquals(file.length(), length);
        assertEquals(length, lastProgress);
        assertEquals(dir.getPath() + File.separator + "font.zip",
                completed.getDir() + File.separator + completed.getFileName());
        try (ZipFile zip = new ZipFile(file)) {
            assertNotNull(zip.getEntry("com.syneno.font.sansbold.ttf"));
        }
    }

    @Test
    public void storeDownEndsInError() throws Exception {
        // The URL is taken first, then the server is stopped so that the connection is refused.
        String url = store.getUrl() + "fonts/DejaVuSerif-Bold.zip";
        store.stop();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "down");
        awaitEnd(start(url, dir));

        assertEquals(DownloadTask.Status.ERROR, DownloadManager.getInstance().getStatus(url));
        // Only the last event is checked: the error from the refused connection.
        assertEquals("error ConnectException", events.get(events.size() - 1));
        assertFalse(new File(dir, "font.zip").exists());
    }
}
