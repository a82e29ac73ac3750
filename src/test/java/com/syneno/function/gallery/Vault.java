/*
 * Shared steps for album-page tests under Robolectric. launch grants storage and camera
 * permissions, marks the app unlocked and builds GalleryActivity, then idle runs the main looper
 * so work from other threads can post back. add writes a small PNG through picture and stores its
 * thumbnail record under the bare file name. It then makes sure the album exists, asks GalleryDirs
 * to encrypt the file, and waits until the original is gone. item forces a fixed layout on a
 * RecyclerView so its view holders exist, and cells builds on it to collect the grid's visible
 * cells.
 */
package com.syneno.function.gallery;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.syneno.R;
import com.syneno.app.AppPrefs;
import com.syneno.bean.DownloadResult;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.function.gallery.utils.SharedPrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

// The album page tests' steps: the vault's files, and the page as the launcher opens it.
class Vault {
    /**
     * Milliseconds in one day, for timestamps a whole number of days apart.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static GalleryActivity launch(Intent intent) {
        // Permissions are granted before the activity is built, so its setup already sees them as
        // held.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The unlocked flag is set before setup, so the page opens without the passcode panel in
        // front.
        AppPrefs.INSTANCE.setUnlocked(true);
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class,
                intent != null ? intent : new Intent(app(), GalleryActivity.class)).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // Eight rounds of 50 ms looper time with real 15 ms sleeps, about 400 ms in all, so work
        // finished on other threads in real time still gets its main-thread posts run.
        for (int i = 0; i < 8; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(15);
            } catch (InterruptedException ignored) {
            }
        }
    }

    // a file of the user's, moved into the vault as the import does it
    static File add(String album, String name, int type, long time) throws Exception {
        // The file is written first, because its path and length feed both the record and the
        // encrypt request.
        File file = picture(name);
        ThumbnailBean bean = new ThumbnailBean();
        bean.setTitle(file.getPath());
        bean.setUri(Uri.fromFile(file));
        bean.setTimestamp(time);
        bean.setHeight(type);
        // The record is keyed by the bare name, so two files with the same name in different
        // folders share one record.
        SharedPrefsHelper.putObject(app(), name, GalleryDirs.INSTANCE.toLocalThumbnail(bean));
        // An album is only created when it is missing, so several adds into one album reuse it.
        if (!GalleryDirs.INSTANCE.hasAlbum(album)) {
            GalleryDirs.INSTANCE.createAlbum(album);
        }
        GalleryDirs.INSTANCE.encrypt(new DownloadResult(file.length(), time, file.getPath(), album), null);
        // The import counts as done once the original file no longer exists, and each pass runs
        // one idle cycle until then.
        while (file.exists()) {
            idle();
        }
        return file;
    }

    static File picture(String name) throws Exception {
        File file = new File(app().getExternalFilesDir(null), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 4x4 PNG, so code that decodes the file gets a valid image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static View item(GalleryActivity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // Measuring and laying out at 1080x1920 makes the list bind its holders;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // the next call would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // the grid's shown cells in order
    static List<GalleryCellItem> cells(GalleryActivity a) {
        List<GalleryCellItem> cells = new ArrayList<>();
        // The parent of item 0's view is the list itself; each of its children is a row whose
        // GalleryCellItem children are the cells, and cells that are not VISIBLE are left out.
        ViewGroup list = (ViewGroup) item(a, R.id.item_list, 0).getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j) instanceof GalleryCellItem && row.getChildAt(j).getVisibility() == View.VISIBLE) {
                    cells.add((GalleryCellItem) row.getChildAt(j));
                }
            }
        }
        return cells;
    }
}
